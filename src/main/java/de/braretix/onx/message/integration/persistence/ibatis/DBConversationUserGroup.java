/*
 * Holds one row linking a conversation to a user group, with its create and modify timestamps and
 * two deletion flags, as a mutable bean where every field has a getter and a setter. An instance
 * is built either by the full constructor or by the protected no-argument constructor followed by
 * setters. TO_CONVERSATION_ID lets a collection of these rows be mapped to their conversation ids.
 */
package de.braretix.onx.message.integration.persistence.ibatis;

import com.google.common.base.MoreObjects;

import de.braretix.onx.message.shared.model.ConversationId;
import de.braretix.onx.usergroup.model.UserGroupId;
import de.braretix.onx.util.shared.NullPermeableFunction;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;

@ParametersAreNonnullByDefault
public class DBConversationUserGroup {

    /**
     * Extracts the conversation id from a row; the applySafe override only delegates to
     * getConversationId.
     */
    public static final NullPermeableFunction<DBConversationUserGroup, ConversationId> TO_CONVERSATION_ID =
            new NullPermeableFunction<DBConversationUserGroup, ConversationId>() {

                @Override
                protected ConversationId applySafe(final DBConversationUserGroup input) {
                    return input.getConversationId();
                }

            };

    private ConversationId _conversationId;

    private UserGroupId _userGroupId;

    private DateTime _createDate;

    private DateTime _modifyDate;

    /**
     * Both flags start false; the initializers run for either constructor, so a row built through
     * the no-argument constructor reads as not deleted until setDeleted is called.
     */
    private boolean _deleted = false;

    /**
     * Independent of _deleted: no code here keeps the two flags consistent, so a row may have this
     * set while _deleted is false.
     */
    private boolean _deletedWithConversation = false;

    @Deprecated
    protected DBConversationUserGroup() {
        // Intentionally empty
    }

    /**
     * Stores each argument as given with no null check; nothing requires createDate to precede
     * modifyDate.
     */
    public DBConversationUserGroup(@Nonnull final ConversationId conversationId,
            @Nonnull final UserGroupId userGroupId, @Nonnull final DateTime createDate,
            @Nonnull final DateTime modifyDate, boolean deleted, boolean deletedWithConversation) {
        _conversationId = conversationId;
        _userGroupId = userGroupId;
        _createDate = createDate;
        _modifyDate = modifyDate;
        _deleted = deleted;
        _deletedWithConversation = deletedWithConversation;
    }

    @Nonnull
    public ConversationId getConversationId() {
        return _conversationId;
    }

    public void setConversationId(@Nonnull final ConversationId conversationId) {
        _conversationId = conversationId;
    }

    @Nonnull
    public UserGroupId getUserGroupId() {
        return _userGroupId;
    }

    public void setUserGroupId(@Nonnull final UserGroupId userGroupId) {
        _userGroupId = userGroupId;
    }

    @Nonnull
    public DateTime getCreateDate() {
        return _createDate;
    }

    public void setCreateDate(@Nonnull final DateTime createDate) {
        _createDate = createDate;
    }

    @Nonnull
    public DateTime getModifyDate() {
        return _modifyDate;
    }

    public void setModifyDate(@Nonnull final DateTime modifyDate) {
        _modifyDate = modifyDate;
    }

    public boolean isDeleted() {
        return _deleted;
    }

    public void setDeleted(final boolean deleted) {
        _deleted = deleted;
    }

    public boolean isDeletedWithConversation() {
        return _deletedWithConversation;
    }

    public void setDeletedWithConversation(final boolean deletedWithConversation) {
        _deletedWithConversation = deletedWithConversation;
    }

    @Override
    public String toString() {
        // Lists all six fields by name, null ones included, which is useful when logging rows.
        return MoreObjects.toStringHelper(this)
                .add("conversationId", _conversationId)
                .add("userGroupId", _userGroupId)
                .add("createDate", _createDate)
                .add("modifyDate", _modifyDate)
                .add("deleted", _deleted)
                .add("deletedWithConversation", _deletedWithConversation)
                .toString();
    }

}
