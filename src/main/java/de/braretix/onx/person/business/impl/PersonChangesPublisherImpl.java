/*
 * Publishes person data to Kafka and to the permission service when Guava EventBus events report a
 * person change, and can republish every person on demand. Most handlers reload the person by id,
 * send a JSON snapshot keyed by person id, then publish the person's active state as a permission
 * item. User edits send the event's data and skip the permission step, while deletions publish a
 * deleted item instead. Without a Kafka producer the handlers do nothing and ready reports false,
 * yet publishAllPersons still republishes to the permission service.
 */
package de.braretix.onx.person.business.impl;

import com.ellebex.toro.common.shared.util.ImageSize;
import com.ellebex.toro.common.shared.util.ImageType;
import com.ellebex.toro.common.shared.util.ImageUrlUtil;
import com.google.common.eventbus.AllowConcurrentEvents;
import com.google.common.eventbus.Subscribe;

import de.braretix.onx.common.business.InternalLinkService;
import de.braretix.onx.common.business.events.ServerEventHandler;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.ItemType;
import de.braretix.onx.events.PersonActivatedEvent;
import de.braretix.onx.events.PersonBlockedStatusChangedEvent;
import de.braretix.onx.events.PersonDeactivatedEvent;
import de.braretix.onx.events.PersonDeletedEvent;
import de.braretix.onx.person.business.PersonChangesPublisher;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.business.events.PersonDataChangedEventByImport;
import de.braretix.onx.person.business.events.PersonDataChangedEventByUser;
import de.braretix.onx.person.integration.persistence.PersonDAO;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.permission.client.kafka.PermissionItemProducer;

import java.util.Optional;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.kafka.clients.producer.Callback;
import org.apache.kafka.clients.producer.Producer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;
import org.springframework.util.StopWatch;

@Service
@ParametersAreNonnullByDefault
public class PersonChangesPublisherImpl implements ServerEventHandler, PersonChangesPublisher {

    private static final Logger LOG = LoggerFactory.getLogger(PersonChangesPublisherImpl.class);

    /**
     * Records are keyed by person id, so under Kafka's default partitioning all updates for one
     * person land in one partition in send order.
     */
    private static final String TOPIC_NAME = "just.persons";

    /**
     * Kafka calls this when a send completes; only failures are logged, because send itself does
     * not wait.
     */
    private static final Callback LOG_ERROR_CALLBACK = (metadata, exception) -> {
        if (exception != null) {
            LOG.error("Could not publish PersonDataChangedEvent", exception);
        }
    };

    /**
     * May be null; every path that sends to Kafka checks it before use.
     */
    @Nullable
    private final Producer<String, String> _producer;
    private final PersonDAO _personDAO;
    private final InternalLinkService _internalLinkService;
    private final PersonService _personService;
    private final PermissionItemProducer _permissionItemProducer;

    @Autowired
    public PersonChangesPublisherImpl(
            @Nullable @Qualifier("KAFKA_STRING_PRODUCER") Producer<String, String> producer,
            PersonDAO personDAO,
            InternalLinkService internalLinkService,
            PersonService personService,
            PermissionItemProducer permissionItemProducer) {
        _producer = producer;
        _personDAO = personDAO;
        _internalLinkService = internalLinkService;
        _personService = personService;
        _permissionItemProducer = permissionItemProducer;
    }

    /**
     * AllowConcurrentEvents lets the event bus call these handlers from several threads at once.
     */
    @Subscribe
    @AllowConcurrentEvents
    public void onPersonBlockedOrUnblocked(PersonBlockedStatusChangedEvent event) {
        sendPersonData(event.getPersonId());
    }

    @Subscribe
    @AllowConcurrentEvents
    public void onPersonActivated(PersonActivatedEvent event) {
        sendPersonData(event.getPersonId());
    }

    @Subscribe
    @AllowConcurrentEvents
    public void onPersonDeactivated(PersonDeactivatedEvent event) {
        sendPersonData(event.getPersonId());
    }

    @Subscribe
    @AllowConcurrentEvents
    public void onPersonChangedByUser(PersonDataChangedEventByUser event) {
        // Sends the event's new data as it is, without reloading, and unlike the id-based handlers
        // publishes nothing to the permission service.
        sendPersonData(event.getNewData());
    }

    @Subscribe
    @AllowConcurrentEvents
    public void onPersonChangedByImport(PersonDataChangedEventByImport event) {
        sendPersonData(event.getPersonId());
    }

    @Subscribe
    @AllowConcurrentEvents
    public void onPersonDeleted(PersonDeletedEvent event) {
        if(_producer == null) {
            return;
        }

        // The person is loaded again after the delete event. If it still loads, its data goes out
        // as stored, followed by a deleted permission item; if not, nothing is sent.
        DBPerson person = _personService.getPersonById(event.getPersonId());
        if (person != null) {
            sendPersonData(person);
            publishDeletedPersonToPermission(person.getId());
        }
    }

    private void sendPersonData(DBPerson person) {
        if (_producer == null) {
            return;
        }

        JSONObject json = new JSONObject();
        try {
            json.put("id", person.getId().toString());
            json.put("fullName", person.getFullName());
            json.put("email", person.getEmail());
            json.put("firstName", person.getFirstName());
            json.put("lastName", person.getLastName());
            json.put("title", person.getTitle());
            json.put("additionalTitle", person.getAdditionalTitle());
            json.put("deleted", person.isDeleted());
            json.put("active", person.isActive());
            json.put("blocked", person.isBlocked());
            // The image URL is the server prefix, the original-size user image path, then the
            // person's image or a default.
            json.put("imageUrl", ImageUrlUtil.appendServer(ImageUrlUtil.getImagePath(ImageSize.ORIGINAL, ImageType.USER_IMAGE)
                    + ImageUrlUtil.imageOrDefault(person.getImage())));
            json.put("profileHash", _internalLinkService.getProfileUrl(person, InternalLinkService.LinkType.PATH));

            // Fire and forget: send returns at once and errors reach only the callback log.
            _producer.send(new ProducerRecord<>(TOPIC_NAME, person.getId().toString(), json.toString()), LOG_ERROR_CALLBACK);
        } catch (JSONException e) {
            LOG.error("Could not publish PersonDataChangedEvent", e);
        }
    }

    private void sendPersonData(PersonId personId) {
        if(_producer == null) {
            return;
        }

        DBPerson person = _personService.getPersonById(personId);
        if (person != null) {
            sendPersonData(person);
            publishPersonToPermission(personId, person.isActive());
        }
    }

    @Override
    public void publishAllPersons() {
        StopWatch watch = new StopWatch("publish all persons");
        watch.start("publishing persons to kafka");

        // forAllPersons hands each person to the DBPerson overload and returns how many it
        // visited; that overload skips Kafka when no producer exists.
        int count = _personDAO.forAllPersons(this::sendPersonData);
        // Runs after the Kafka pass, whether or not a producer exists.
        republishAllPersonsToPermission();

        watch.stop();
        LOG.debug("finished processing " + count + " persons.");
        LOG.debug(watch.prettyPrint());
    }

    @Override
    public boolean ready() {
        return this._producer != null;
    }

    /**
     * Example: an active person is published with a single null entry, an inactive one with
     * DEACTIVATED; the Optional argument is always empty.
     */
    private void publishPersonToPermission(PersonId personId, boolean active) {
        _permissionItemProducer.publishItem(
                personId.asProfileId().asString(),
                Optional.empty(),
                new String[]{active ? null : "DEACTIVATED"});
    }

    private void publishDeletedPersonToPermission(PersonId personId) {
        _permissionItemProducer.publishDeletedItem(personId.asProfileId().asString());
    }

    private void republishAllPersonsToPermission() {
        // The supplier walks every person again and publishes each one's active state under the
        // PROFILE item type.
        _permissionItemProducer.republish(
                ItemType.PROFILE.name(),
                () -> _personDAO.forAllPersons(
                        person -> publishPersonToPermission(person.getId(), person.isActive())
                )
        );
    }
}
