/*
 * Tracks entity waitlists and works out how many participant slots each entity still has open.
 * Adding, removing and reading waitlist members go straight through to the waitlist DAO. Slot
 * counting compares each entity's participant limit with a participant count that the entity DAO
 * fetches in one batch. The single-entity overloads wrap the entity in a one-entry map and reuse
 * that batch path, and the id overload first loads the entity through the entity service.
 */
package de.braretix.onx.container.business.impl;

import com.google.common.base.Function;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.Maps;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.util.Numbers;
import de.braretix.onx.container.business.EntityService;
import de.braretix.onx.container.business.EventWaitlistService;
import de.braretix.onx.container.integration.persistence.EntityDAO;
import de.braretix.onx.container.integration.persistence.EntityWaitlistDAO;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.db.DBEntity;

import java.util.Map;
import java.util.Set;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@ParametersAreNonnullByDefault
@Service ( "eventWaitlistService" )
public class EventWaitlistServiceImpl implements EventWaitlistService
{
    private final EntityWaitlistDAO _entityWaitlistDAO;
    private final EntityDAO         _entityDAO;
    private final EntityService     _entityService;

    @Autowired
    public EventWaitlistServiceImpl ( final EntityDAO entityDAO, final EntityWaitlistDAO entityWaitlistDAO,
            EntityService entityService )
    {
        this._entityWaitlistDAO = entityWaitlistDAO;
        this._entityDAO = entityDAO;
        this._entityService = entityService;
    }

    @Override
    public void addToWaitlist ( final Set<EntityId> entities, final PersonId personId )
    {
        this._entityWaitlistDAO.addToWaitlist( entities, personId );
    }

    @Override
    public void removeFromWaitlist ( final Set<EntityId> entities, final PersonId personId )
    {
        this._entityWaitlistDAO.removeFromWaitlist( entities, personId );
    }

    @Override
    public int getFreeEntityParticipantSlots ( final DBEntity entity )
    {
        // Wraps the entity in a one-entry map so it follows the same limit rules as the batch
        // method, then reads back the value stored under the same id.
        return Numbers.intValue(
                getFreeEntityParticipantSlots( ImmutableMap.of( entity.getId(), entity ) ).get(
                        entity.getId() ) );
    }

    @Override
    public int getFreeEntityParticipantSlots ( final EntityId entityId )
    {
        DBEntity entity = this._entityService.getById( entityId );
        return getFreeEntityParticipantSlots( entity );

    }

    @Override
    public ImmutableMap<EntityId, Integer> getFreeEntityParticipantSlots ( final Map<EntityId, DBEntity> entities )
    {
        // Counts for all keys are fetched in one call before the transform, so the function below
        // only reads from this map.
        final Map<EntityId, Integer> participantsCounts = this._entityDAO
                .getParticipantsCount( entities.keySet() );
        // Maps.transformValues returns a lazy view, so copyOf runs the function once per entry
        // here, keeping the input's keys.
        return ImmutableMap.copyOf( Maps.transformValues( entities, new Function<DBEntity, Integer>() {
            @Override
            public Integer apply ( final DBEntity input )
            {
                // An entry whose entity is null gets -1.
                if ( input == null )
                {
                    return Integer.valueOf( -1 );
                }
                final int participantLimit = input.getParticipantLimit();
                // A negative limit is returned as it is, so a limit of -1 yields -1 rather than a
                // slot count.
                if ( participantLimit < 0 )
                {
                    return Integer.valueOf( participantLimit );
                }
                // A limit of zero yields zero slots without looking up a count.
                if ( participantLimit == 0 )
                {
                    return Integer.valueOf( 0 );
                }
                // An id with no entry in the count map is read with 0 as the default.
                int participantCount = Numbers
                        .intValue( participantsCounts.get( input.getId() ),
                                0 );
                // Free slots are clamped at zero. For example, a limit of 10 with 7 participants
                // gives 3, and a limit of 10 with 12 participants gives 0, not -2.
                return Integer.valueOf( Math.max( participantLimit - participantCount,
                        0 ) );
            }
        } ) );
    }

    @Override
    public ImmutableSetMultimap<EntityId, PersonId> getParticipantsFromWaitlist ( final Set<EntityId> entityIds )
    {
        return this._entityWaitlistDAO.getParticipantsFromWaitlist( entityIds );
    }
}
