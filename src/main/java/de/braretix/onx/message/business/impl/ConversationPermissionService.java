/*
 * Publishes conversation permission data through Kafka producers of the permission client. Each
 * conversation gets a permission item whose parent is its tenant, and a manager role that is
 * replaced by one role per participant profile and per user group. Calls for a single conversation
 * go through executePermissionInstruction, which blocks until the published offsets are confirmed
 * and logs failures instead of rethrowing them. Republishing pages through all conversations,
 * first for items and then for roles.
 */
package de.braretix.onx.message.business.impl;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Streams;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.ItemType;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.message.business.MessageReadDataService;
import de.braretix.onx.message.model.Conversation;
import de.braretix.onx.message.shared.model.ConversationId;
import de.braretix.onx.usergroup.model.UserGroupId;
import de.braretix.permission.client.kafka.MultiRoleAssignmentProducer;
import de.braretix.permission.client.kafka.PermissionItemProducer;
import de.braretix.permission.client.kafka.WaitForOffsetException;
import de.braretix.permission.client.kafka.WaitForOffsets;
import de.braretix.permission.client.model.Role;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;
import java.util.stream.Stream;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("conversationPermissionService")
@ParametersAreNonnullByDefault
public class ConversationPermissionService {

    private static final Logger LOG = LoggerFactory.getLogger(ConversationPermissionService.class);
    /**
     * Both republish loops advance their offset by this amount and stop on an empty page.
     */
    private static final int CONVERSATION_FETCH_SIZE = 100;

    @Autowired
    private MultiRoleAssignmentProducer _multiRoleAssignmentProducer;

    @Autowired
    private PermissionItemProducer _itemProducer;

    @Autowired
    private MessageReadDataService _messageReadDataService;

    public void addPermissionItemForNewConversation(final ConversationId conversationId, final TenantId tenantId) {
        executePermissionInstruction(
            () -> _itemProducer.publishItem(conversationId.asString(), Optional.of(tenantId.asString()/* parent id is tenant */)));
    }

    /**
     * Maps the conversation's manager role to the full current list of member roles. For example,
     * 2 participants and 1 user group give a list of 3 roles.
     */
    public void publishPermissionsForConversation(final ConversationId conversationId,
        final ImmutableSet<PersonId> currentParticipants, final ImmutableSet<UserGroupId> currentUserGroups) {
        final Role conversationManagerRole = Role.manager(conversationId.asString());
        final ImmutableList<Role> allRoles = getAllRoles(currentParticipants, currentUserGroups);
        final Map<Role, List<Role>> roleReplacements = Map.of(conversationManagerRole, allRoles);
        executePermissionInstruction(() -> _multiRoleAssignmentProducer.publishRoleReplacements(roleReplacements));
    }

    @Nonnull
    private ImmutableList<Role> getAllRoles(final ImmutableSet<PersonId> currentParticipants, final ImmutableSet<UserGroupId> currentUserGroups) {
        // Participant profile roles come first, followed by user group roles.
        return Streams.concat(currentParticipants.stream().map(participant -> Role.profileRole(participant.idAsLongValue())),
            currentUserGroups.stream().map(userGroup -> Role.userGroupRole(userGroup.getId())))
            .collect(ImmutableList.toImmutableList());
    }

    public void deletePermissionsForDeletedConversation(final ConversationId conversationId) {
        publishPermissionsForConversation(conversationId, ImmutableSet.of(), ImmutableSet.of()); //empty list removes all role replacements
    }

    /**
     * The cleanup service calls this after each conversation's deletion transaction.
     */
    public void deletePermissionItemForDeletedConversation(final ConversationId conversationId) {
        executePermissionInstruction(() -> _itemProducer.publishDeletedItem(conversationId.asString()));
    }

    public void republishPermissionsForConversations() {
        LOG.debug("Republishing permission items for conversations");
        republishItems();
        LOG.debug("Republishing role replacements for conversations");
        republishRoles();
    }

    private void republishRoles() {
        _multiRoleAssignmentProducer.republishForItemRoles(ItemType.CONVERSATION.name(), ImmutableSet.of("MANAGER"), () -> {
            int offset = 0;
            ImmutableMap<ConversationId, TenantId> fetchResults;
            // The loop ends only after a page comes back empty. For example, 250 conversations
            // need fetches at offsets 0, 100, 200 and 300, and the last one is empty.
            do {
                fetchResults = _messageReadDataService.getAllConversations(offset, CONVERSATION_FETCH_SIZE);
                offset += CONVERSATION_FETCH_SIZE;
                // N + 1
                for (final ConversationId conversationId : fetchResults.keySet()) {
                    // A conversation that this lookup does not return produces no role publish.
                    final ImmutableMap<ConversationId, Conversation> conversations =
                        _messageReadDataService.getConversationsByIds(ImmutableSet.of(conversationId));
                    conversations.values().forEach(conversation -> {
                        final Role conversationManagerRole = Role.manager(conversationId.asString());
                        final ImmutableList<Role> allRoles =
                            getAllRoles(conversation.getParticipants(), conversation.getUserGroups());
                        final Map<Role, List<Role>> roleReplacements = Map.of(conversationManagerRole, allRoles);
                        // This publish does not go through executePermissionInstruction, so
                        // nothing waits for offsets here.
                        _multiRoleAssignmentProducer.publishRoleReplacements(roleReplacements);
                    });
                }
            } while (!fetchResults.isEmpty());
        });
    }

    private void republishItems() {
        _itemProducer.republish(ItemType.CONVERSATION.name(), () -> {
            int offset = 0;
            ImmutableMap<ConversationId, TenantId> fetchResults;
            do {
                fetchResults = _messageReadDataService.getAllConversations(offset, CONVERSATION_FETCH_SIZE);
                offset += CONVERSATION_FETCH_SIZE;
                // Each item is published with its tenant id as the parent, in the same way as
                // addPermissionItemForNewConversation.
                fetchResults.forEach((key, value) -> _itemProducer.publishItem(key.asString(),
                    Optional.of(value.asString()/* parent id is tenant */)));
            } while (!fetchResults.isEmpty());
        });
    }

    private void executePermissionInstruction(final Supplier<WaitForOffsets> instruction) {
        try {
            // The publish runs inside the try through instruction.get(). A WaitForOffsetException
            // is logged and swallowed, so callers carry on, while any other exception propagates.
            new WaitForOffsets(Stream.of(instruction.get())).waitForOffsets();
        } catch (final WaitForOffsetException ex) {
            LOG.error("An error occurred while waiting for response from permission service", ex);
        }
    }

}
