/*
 * Reacts to server events and sends mails for them. Its one handler receives waiting-list removal
 * events through a Guava @Subscribe method. It sends a new-participant mail only when the person's
 * new roles include attending and both the entity and the person can still be loaded.
 * @AllowConcurrentEvents lets the event bus call the handler from several threads at once; the
 * handler changes no fields.
 */
package de.braretix.onx.mail.business.impl;

import com.google.common.eventbus.AllowConcurrentEvents;
import com.google.common.eventbus.Subscribe;

import de.braretix.onx.common.business.events.ServerEventHandler;
import de.braretix.onx.container.business.EntityService;
import de.braretix.onx.container.business.events.EntityMemberRemovedFromWaitinglistEvent;
import de.braretix.onx.container.shared.model.EntityMemberRole;
import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.mail.business.EntityNewParticipantFromWaitlistMailService;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.model.DBPerson;

import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * Receives server notifications as a {@link ServerEventHandler} and dispatches mails for them.
 * 
 * The handler methods are {@link Subscribe} annotated.
 */
@Service
@Lazy(false)
@ParametersAreNonnullByDefault
public class EventTriggeredMailDispatcherService implements ServerEventHandler{

	private static final Logger LOG = LoggerFactory.getLogger(EventTriggeredMailDispatcherService.class);

	private final EntityService _entityService;
	private final PersonService _personService;
	private final EntityNewParticipantFromWaitlistMailService _entityNewParticipantFromWaitlistMailService;

	@Autowired
	public EventTriggeredMailDispatcherService(final EntityService entityService, 
			final PersonService personService, 
			final EntityNewParticipantFromWaitlistMailService entityNewParticipantFromWaitlistMailService
			) {

		_entityService = entityService;
		_personService = personService;
		_entityNewParticipantFromWaitlistMailService = entityNewParticipantFromWaitlistMailService;

	}

    /**
     * Handling of the event EntityMemberRemovedFromWaitinglistEvent. Sends a new participant mail
     * when the person removed from the waiting list is now attending.
     */
	@Subscribe
	@AllowConcurrentEvents
    public void onEntityMemberRemovedFromWaitinglistEvent(final EntityMemberRemovedFromWaitinglistEvent memberRemovedFromWaitingListEvent){

    	// The role check comes first, so events for people who were not accepted cause no database
    	// reads.
    	if (!memberRemovedFromWaitingListEvent.getNewMemberRoles().contains(EntityMemberRole.EVENT_IS_ATTENDING)){
    		// only send an email when the person was accepted
    		return;
    	}

    	// Either lookup can return null if the entity or the person no longer exists when the
    	// event is handled. In that case the handler returns without sending a mail and without
    	// logging.
    	final DBEntity entity = _entityService.getById(memberRemovedFromWaitingListEvent.getEntityId());
    	final DBPerson participant = _personService.getPersonById(memberRemovedFromWaitingListEvent.getPersonId());

    	if (entity == null || participant == null){
    		return;
    	}else {
    		_entityNewParticipantFromWaitlistMailService.sendNewParticipantFromWaitlistMail(entity, participant);
    	}

    }



}
