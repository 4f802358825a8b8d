/*
 * Implements the stored-search-filter contract as a Spring service on top of an iBATIS statement
 * builder bound to the SearchFilter namespace. Each method names one mapped statement and hands
 * over its argument, either under a parameter name or as the sole parameter object. The SQL itself
 * lives in the mapping for that namespace.
 */
package de.braretix.onx.searchnew.integration.persistence.ibatis;

import com.google.common.collect.ImmutableList;

import de.braretix.onx.common.integration.persistence.StatementBuilderFactory;
import de.braretix.onx.common.integration.persistence.ibatis.IbatisStatementBuilder;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.searchnew.business.model.DBStoredSearchFilter;
import de.braretix.onx.searchnew.business.model.StoredSearchFilterId;
import de.braretix.onx.searchnew.integration.persistence.SearchFilterDAO;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class IbatisSearchFilterDAO implements SearchFilterDAO {

	private final IbatisStatementBuilder _ibatisBuilder;

	@Autowired
	public IbatisSearchFilterDAO(StatementBuilderFactory statementBuilderFactory) {
		// The namespace string must match the SQL map that defines every statement name used in
		// this class.
		_ibatisBuilder = statementBuilderFactory.ibatisStatementBuilder("SearchFilter");
	}

	@Override
	public ImmutableList<DBStoredSearchFilter> getStoredSearchFilterByPersonId(PersonId ownerId) {
		// The person id is bound under the key personId, so the mapped query must reference it by
		// that name.
		return _ibatisBuilder.select("getStoredSearchFilterByPersonId")
				.param("personId", ownerId)
				.asList();
	}

	@Override
	public void insertStoredSearchFilter(DBStoredSearchFilter standardFilter) {
		// The whole filter object is the parameter, so the mapped insert reads its columns from
		// the filter's properties.
		_ibatisBuilder.insert("insertStoredSearchFilter")
				.param(standardFilter);
	}

	@Override
	public void deleteStoredSearchFilter(StoredSearchFilterId id) {
		_ibatisBuilder.delete("deleteStoredSearchFilter")
				.param(id);
	}

	@Override
	public void deleteStoredSearchFilterByPersonId(PersonId personId) {
		_ibatisBuilder.delete("deleteStoredSearchFilterByPersonId")
				.param(personId);
	}

	@Override
	public DBStoredSearchFilter getStoredSearchFilterById(StoredSearchFilterId id) {
		// The explicit type argument fixes the element type that singleObject returns.
		return _ibatisBuilder.<DBStoredSearchFilter>select("getStoredSearchFilterById")
				.param(id)
				.singleObject();
	}

}
