/*
 * Adds and removes persons on the waitlists of entities, and reads who waits where, through
 * statements in the "EntityWaitlist." namespace run with the injected SqlMapClient. Every method
 * returns early on an empty id set, so no statement is issued for it, and id sets are turned into
 * iBatis lists with IbatisDAOUtil.toIbatisList. The methods are independent and share only the
 * final client field.
 */
package de.braretix.onx.container.integration.persistence.ibatis;

import com.ellebex.toro.common.integration.persistence.ibatis.IbatisDAOUtil;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.Maps;
import com.ibatis.sqlmap.client.SqlMapClient;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.integration.persistence.EntityWaitlistDAO;
import de.braretix.onx.container.shared.model.EntityId;

import java.util.HashMap;
import java.util.Set;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

/**
 * Implements the persistence methods for the participant waitlist entity {@code EntityWaitlistDAO} using iBatis.
 */
@Service
public class IbatisEntityWaitlistDAO implements EntityWaitlistDAO {
    private static final String NAMESPACE = "EntityWaitlist.";

    private final SqlMapClient _sqlMapper;

    @Autowired
    @ParametersAreNonnullByDefault
    public IbatisEntityWaitlistDAO(@Qualifier("sqlMapClient") final SqlMapClient sqlMapper) {
        _sqlMapper = sqlMapper;
    }

    @Override
    public void addToWaitlist(final Set<EntityId> entityIds, final PersonId personId) {
        // An empty set means no rows to insert, so the statement is skipped.
        if (entityIds.isEmpty()) {
            return;
        }
        // A HashMap accepts a null personId, while the ImmutableMap used by the removal methods
        // throws on one.
        final HashMap<String, Object> params = Maps.newHashMap();
        params.put("entities", IbatisDAOUtil.toIbatisList(entityIds));
        params.put("personId", personId);
        IbatisDAOUtil.wrappedInsert(_sqlMapper, NAMESPACE + "addToWaitlist", params);
    }

    @Override
    public void removeFromWaitlist(final Set<EntityId> entityIds, final PersonId personId) {
        if (entityIds.isEmpty()) {
            return;
        }
        // ImmutableMap.of throws NullPointerException on a null personId before the delete runs.
        final ImmutableMap<String, Object> params = ImmutableMap.<String, Object>of(
                "entities", IbatisDAOUtil.toIbatisList(entityIds), "personId", personId);
        IbatisDAOUtil.wrappedDelete(_sqlMapper, NAMESPACE + "removeFromWaitlist", params);
    }

    /**
     * Overload for the reverse case: several persons leave one entity's waitlist, using a separate
     * statement keyed by "persons".
     */
    @Override
    public void removeFromWaitlist(final Set<PersonId> personIds, final EntityId entityId) {
        if (personIds.isEmpty()) {
            return;
        }
        final ImmutableMap<String, Object> params = ImmutableMap.<String, Object>of(
                "persons", IbatisDAOUtil.toIbatisList(personIds), "entityId", entityId);
        IbatisDAOUtil.wrappedDelete(_sqlMapper, NAMESPACE + "removePersonsFromWaitlist", params);
    }

    @Override
    public ImmutableSetMultimap<EntityId, PersonId> getParticipantsFromWaitlist(final Set<EntityId> entityIds) {
        if (entityIds.isEmpty()) {
            return ImmutableSetMultimap.of();
        }

        // Rows map the entity_id column to the person_id column; a set multimap drops duplicate
        // pairs.
        return IbatisDAOUtil.wrappedQueryForSetMultiMap(_sqlMapper,
                NAMESPACE + "getParticipantsFromWaitlist",
                "entity_id",
                "person_id",
                IbatisDAOUtil.toIbatisList(entityIds));
    }

}
