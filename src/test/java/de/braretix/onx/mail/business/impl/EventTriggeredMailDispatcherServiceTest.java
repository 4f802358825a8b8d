/*
 * Moves a second person of the admin's tenant through an entity's waiting list. The person asks to
 * attend while the participant limit is 0 and is put on the waiting list. The limit is then saved
 * as -1, and the test waits for the promotion mail in GreenMail and checks that the stored status
 * is now attending. The helper saves each limit through the entity service with the admin's
 * authorization context. It rebuilds the full base data from the stored entity, so the limit is
 * the only value that changes.
 */
package de.braretix.onx.mail.business.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;

import de.braretix.GreenMailInbox;
import de.braretix.TestUsers.TestUser;
import de.braretix.connect.api.SocialApiTest;
import de.braretix.onx.authorization.business.AuthorizationContextProvider;
import de.braretix.onx.common.shared.model.attributes.DynamicAttributeEditModel;
import de.braretix.onx.container.business.EntityService;
import de.braretix.onx.container.shared.model.EntityBaseData;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.container.shared.model.db.DBPrivacyType;
import de.braretix.onx.container.shared.server.model.EntityItem;

import java.time.Duration;
import java.util.UUID;

import org.awaitility.Awaitility;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

/**
 * A person on the waiting list of an entity (the entity editor's base data set its
 * participant limit to 0) becomes a participant when the editor lifts the limit, and is mailed so
 * (read from GreenMail).
 */
class EventTriggeredMailDispatcherServiceTest extends SocialApiTest {

    @Autowired
    private EntityService _entities;

    @Autowired
    private AuthorizationContextProvider _authorizationContexts;

    @Autowired
    @Qualifier("JCEventBusThreadPool")
    private ThreadPoolTaskExecutor _eventHandlers;

    @Test
    void aParticipantFromTheWaitingListIsMailed() throws Exception {
        final TestUser admin = _users.create();
        final TestUser colleague = _users.createIn(admin.tenantId());
        final String name = "Event " + UUID.randomUUID();
        // The random name is in the mail subject, so mails left in the inbox by other runs cannot
        // match.
        final String group = createGroup(admin, name);
        final EntityId entityId = EntityId.parse(group);
        // the handlers of the creation's events, which read the entity, are done before its limit changes
        Awaitility.await().atMost(Duration.ofSeconds(30)).until(() -> _eventHandlers.getActiveCount() == 0 && _eventHandlers.getQueueSize() == 0);
        saveParticipantLimit(admin, entityId, 0);

        final String member = "/api/v1/entity/" + group + "/members/" + colleague.profileId();
        // With the limit at 0, the attend request is answered with the waiting-list status instead
        // of ATTENDING.
        assertEquals("ON_WAITINGLIST", ok(send(colleague, "PUT", member, "{\"entityMemberStatus\":{\"eventStatus\":\"ATTENDING\"}}"))
            .get("entityMemberStatus").get("eventStatus").asString());

        saveParticipantLimit(admin, entityId, -1);
        // The promotion mail is sent asynchronously, so this polls the inbox for up to 30 seconds
        // until a mail with the expected subject appears.
        final GreenMailInbox.Mail mail = Awaitility.await().atMost(Duration.ofSeconds(30)).until(() -> FluentIterable.from(GreenMailInbox.read(colleague.email()))
            .firstMatch(m -> m.subject().equals("You are now participant of " + name)).orNull(), m -> m != null);
        assertTrue(mail.text().contains("you moved from the waiting list to the participants of " + name), mail.text());
        // Reading the status back shows that the promotion was stored, not only mailed.
        assertEquals("ATTENDING", ok(send(colleague, "GET", member, null)).get("entityMemberStatus").get("eventStatus").asString());
    }

    /** Saves the base data as the entity editor's RPC service (entityEdit saveBaseData) does, with another limit. */
    private void saveParticipantLimit(final TestUser admin, final EntityId entityId, final int limit) {
        // The entity is loaded fresh on each call, so the saved base data starts from its current
        // stored state.
        final DBEntity entity = _entities.getByIdNotNull(entityId);
        // The current selections for five privacy types are read and passed back unchanged, so
        // saving the limit leaves the entity's privacy as it was.
        final ImmutableSetMultimap<DBPrivacyType, String> privacy = _entities.getPrivacySelectedAuthorityNames(new EntityItem(entity),
            ImmutableSet.of(DBPrivacyType.VISIBILITY, DBPrivacyType.JOINING, DBPrivacyType.JOIN_REQUEST, DBPrivacyType.MODIFY_TITLE,
                DBPrivacyType.ENTITY_EDIT));
        entity.setParticipantLimit(limit);
        // The dynamic attributes and the tenant name are also taken from the stored entity, so the
        // save changes nothing but the participant limit.
        _entities.updateEntityBaseData(_authorizationContexts.getAuthorizationContext(admin.profileId().asPersonId(), admin.tenantId(), null),
            new EntityBaseData(entity, privacy.get(DBPrivacyType.VISIBILITY), privacy.get(DBPrivacyType.JOINING),
                privacy.get(DBPrivacyType.JOIN_REQUEST), privacy.get(DBPrivacyType.MODIFY_TITLE), privacy.get(DBPrivacyType.ENTITY_EDIT),
                FluentIterable.from(entity.getDynamicAttributes()).transform(DynamicAttributeEditModel.FROM_ENTITY_DYNAMIC_ATTRIBUTE).toList(),
                _entities.getTenantName(entity.getTenantId())), true);
    }
}
