/*
 * Finds the setter command that writes an imported field value onto an entity import bean, keyed
 * by field name. The constructor registers a single entry, "entity.name", so getCommand returns
 * null for any other key.
 */
package de.braretix.onx.migration.business.mapper;

import de.braretix.onx.migration.business.mapper.commands.DBEntityImportCommand;
import de.braretix.onx.migration.business.mapper.commands.SetCommand;
import de.braretix.onx.migration.business.mapper.commands.SetCommands;
import de.braretix.onx.migration.shared.server.model.EntityImportBean;
import de.braretix.onx.migration.shared.server.model.LDAPEntityImportModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EntityFieldsMapper<T> {
	
	
	static final Logger LOG = LoggerFactory.getLogger(EntityFieldsMapper.class);
	
	
	private final Map<String, SetCommand<LDAPEntityImportModel<T>>> _commandMap = new HashMap<>();
	
	
	@CheckForNull
	public SetCommand<LDAPEntityImportModel<T>> getCommand(@Nonnull final String entityField)
	{
		return _commandMap.get(entityField);
	}
	
	
	public EntityFieldsMapper()
	{
		_commandMap.put("entity.name", new DBEntityImportCommand<T>() {
			@Override
			protected void setValue(final EntityImportBean<T> object, final List<Object> values, final ParameterAccessor parameterAccess) {
				// The name is written without a save-value predicate check, so it is replaced by
				// whatever getSingleString returns.
				object.setName(SetCommands.getSingleString(values));
			}
		});

	}
}
