/*
 * Records and looks up when a person read an item, using statements from a builder obtained for
 * "WorkstreamRead". Marking an item read updates first and inserts only when no row changed;
 * lookups and deletes hand their input collections to the builder's partition calls.
 */
package de.braretix.onx.workstream.integration.persistence.ibatis;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableTable;
import com.google.common.collect.SetMultimap;

import de.braretix.onx.common.integration.persistence.DAOException;
import de.braretix.onx.common.integration.persistence.StatementBuilderFactory;
import de.braretix.onx.common.integration.persistence.ibatis.IbatisStatementBuilder;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.workstream.integration.persistence.WorkstreamReadDAO;

import java.util.Set;

import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class IbatisWorkstreamReadDAO implements WorkstreamReadDAO {

    private final IbatisStatementBuilder _ibatisBuilder;

    @ParametersAreNonnullByDefault
    @Autowired
    public IbatisWorkstreamReadDAO(final StatementBuilderFactory statementBuilderFactory) {
        _ibatisBuilder = statementBuilderFactory.ibatisStatementBuilder("WorkstreamRead");
    }

    @Override
    @SuppressWarnings("unchecked")
    public void markRead(final PersonId personId, final ItemId itemId,
            final DateTime readDate) {
        final ImmutableMap<String, ?> data = ImmutableMap.of("personId", personId,
                "itemId", itemId, "readDate", readDate);
        // An update count of zero or less means no row exists yet for this person and item, so one
        // must be inserted.
        final int updated = _ibatisBuilder.<Integer>update("updateMarkRead").param(data).intValue();
        if (updated <= 0) {
            try {
                // If the insert fails, the code assumes a row has appeared since the update and
                // repeats the update instead of letting the exception propagate.
                _ibatisBuilder.insert("insertMarkRead").param(data);
            } catch (final DAOException e) {
                // Duplicate exception
                _ibatisBuilder.update("updateMarkRead").param(data);
            }
        }
    }

    @Override
    public ImmutableTable<PersonId, ItemId, DateTime> getByPersonsAndItems(
            final SetMultimap<? extends PersonId, ? extends ItemId> personsAndItems) {
        // Each multimap entry is one person–item pair. Result rows become a table keyed by the
        // personId and itemId columns, with readDate as the cell value.
        return _ibatisBuilder.select("getByPersonsAndItems").partition(
                personsAndItems.entries()).asTable("personId", "itemId", "readDate");
    }

    @Override
    public void deleteReadEntries(final Set<PersonId> personIds,
            final Set<? extends ItemId> itemIds) {
        // Persons and items are deleted by two independent statements, not matched as pairs. Every
        // row for any given person goes, as does every row for any given item.
        _ibatisBuilder.delete("deleteByPersons").partition(personIds);
        _ibatisBuilder.delete("deleteByItems").partition(itemIds);
    }
}
