/*
 * Immutable record of one conversation: its id, type, tenant, optional custom title, last message
 * date, and the current and deleted sets of participants and user groups. It joins the container
 * item model by implementing Item, and it offers visitor double dispatch through accept. Function
 * constants pull the id or a participant set out of a conversation for use in collection
 * transforms. Identity rests on the id alone: equals and hashCode ignore every other field. Two
 * snapshots of the same conversation with different participants therefore compare equal and
 * collapse into one entry in a set or map.
 */
package de.braretix.onx.message.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.container.shared.server.model.ItemVisitor;
import de.braretix.onx.message.shared.model.ConversationId;
import de.braretix.onx.message.shared.model.ConversationType;
import de.braretix.onx.usergroup.model.UserGroupId;
import de.braretix.onx.util.shared.NullPermeableFunction;

import java.io.Serializable;
import java.util.Arrays;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;

@ParametersAreNonnullByDefault
public class Conversation implements Serializable, Item<ConversationId> {

    /**
     * Each of the three function constants does its work in applySafe, which reads one getter of
     * the given conversation.
     */
    public static final NullPermeableFunction<Conversation, ConversationId> TO_ID = new NullPermeableFunction<Conversation, ConversationId>() {

        @Override
        protected ConversationId applySafe(Conversation input) {
            return input.getId();
        }
    };

    public static final NullPermeableFunction<Conversation, ImmutableSet<PersonId>> TO_PARTICIPANTS = new NullPermeableFunction<Conversation, ImmutableSet<PersonId>>() {

        @Override
        protected ImmutableSet<PersonId> applySafe(Conversation conversation) {
            return conversation.getParticipants();
        }
    };

    public static final NullPermeableFunction<Conversation, ImmutableSet<PersonId>> TO_DELETED_PARTICIPANTS = new NullPermeableFunction<Conversation, ImmutableSet<PersonId>>() {

        @Override
        protected ImmutableSet<PersonId> applySafe(Conversation conversation) {
            return conversation.getDeletedParticipants();
        }
    };

    private static final long serialVersionUID = 1L;

    private final ConversationId _id;

    private final ConversationType _type;

    private final ImmutableSet<PersonId> _participants;

    private final ImmutableSet<PersonId> _deletedParticipants;

    private final ImmutableSet<UserGroupId> _userGroups;

    private final ImmutableSet<UserGroupId> _deletedUserGroups;

    private final TenantId _tenantId;

    private final String _customTitle;

    private final DateTime _lastMessageDate;

    /**
     * Stores every argument as given, without null checks. The sets are Guava ImmutableSets, so
     * callers cannot change them afterwards, and no copy is taken.
     */
    public Conversation(ConversationId id, ConversationType type, ImmutableSet<PersonId> participants,
            ImmutableSet<PersonId> deletedParticipants, ImmutableSet<UserGroupId> userGroups,
            ImmutableSet<UserGroupId> deletedUserGroups,
            TenantId tenantId,
            @Nullable String customTitle,
            DateTime lastMessageDate) {
        _id = id;
        _type = type;
        _participants = participants;
        _deletedParticipants = deletedParticipants;
        _userGroups = userGroups;
        _deletedUserGroups = deletedUserGroups;
        _tenantId = tenantId;
        _customTitle = customTitle;
        _lastMessageDate = lastMessageDate;
    }

    @Override
    public ConversationId getId() {
        return _id;
    }

    @Nonnull
    public ConversationType getType() {
        return _type;
    }

    @Nonnull
    public ImmutableSet<PersonId> getParticipants() {
        return _participants;
    }

    @Nonnull
    public ImmutableSet<PersonId> getDeletedParticipants() {
        return _deletedParticipants;
    }

    @Nonnull
    public ImmutableSet<UserGroupId> getUserGroups() {
        return _userGroups;
    }

    @Nonnull
    public ImmutableSet<UserGroupId> getDeletedUserGroups() {
        return _deletedUserGroups;
    }

    @Nonnull
    public TenantId getTenantId() {
        return _tenantId;
    }

    @CheckForNull
    public String getCustomTitle() {
        return _customTitle;
    }

    @Nonnull
    public DateTime getLastMessageDate() {
        return _lastMessageDate;
    }

    /**
     * Lists the fields that define identity. Both hashCode and equals use this array, which keeps
     * them consistent; only the id is included.
     */
    @Nonnull
    private Object[] hashObjects() {
        return new Object[] { _id };
    }

    /**
     * Arrays.hashCode over a one-element array gives 31 plus the id's hash; for example, an id
     * hashing to 7 gives 38.
     */
    @Override
    public int hashCode() {
        return Arrays.hashCode(hashObjects());
    }

    /**
     * Uses instanceof, so a subclass instance with the same id also compares equal.
     */
    @Override
    public boolean equals(Object obj) {
        return (this == obj)
                || ((obj instanceof Conversation)
                        && Arrays.equals(hashObjects(), Conversation.class.cast(obj).hashObjects()));
    }

    /**
     * Prints only the sizes of the four sets, not their members, so the output stays short however
     * many members a conversation has.
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("id", _id)
            .add("type", _type)
            .add("participants", _participants.size())
            .add("deletedParticipants", _deletedParticipants.size())
            .add("userGroups", _userGroups.size())
            .add("deletedUserGroups", _deletedUserGroups.size())
            .add("tenantId", _tenantId)
            .add("customTitle", _customTitle)
            .add("lastMessageDate", _lastMessageDate)
            .toString();
    }

    /**
     * Always returns null. Callers going through Item must handle a null parent id here and a null
     * module type below.
     */
    @Override
    public GlobalId getParentId() {
        return null;
    }

    @Override
    public ComponentType getModuleType() {
        return null;
    }

    /**
     * Double dispatch: calls the visitor overload for this class and returns whatever that
     * overload produces.
     */
    @Override
    public <T> T accept(ItemVisitor<T> v) {
        return v.visit(this);
    }
}
