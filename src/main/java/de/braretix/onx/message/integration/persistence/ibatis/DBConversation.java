/*
 * Represents one stored conversation as a mutable bean with its id, type, tenant, optional title,
 * creation time and the times of its latest message. It is created through the protected
 * no-argument constructor and filled via setters. The static TO_ID function lets rows be mapped to
 * their conversation ids.
 */
package de.braretix.onx.message.integration.persistence.ibatis;

import com.google.common.base.MoreObjects;

import de.braretix.onx.common.shared.util.Dates;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.message.shared.model.ConversationId;
import de.braretix.onx.message.shared.model.ConversationType;
import de.braretix.onx.util.shared.NullPermeableFunction;

import java.util.Date;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;

@ParametersAreNonnullByDefault
public class DBConversation {

    /**
     * Shared stateless instance; applySafe simply returns the row's id, and any handling of null
     * input around that call belongs to NullPermeableFunction.
     */
    public static final NullPermeableFunction<DBConversation, ConversationId> TO_ID = new NullPermeableFunction<DBConversation, ConversationId>() {
        @Override
        protected ConversationId applySafe(final DBConversation input) {
            return input.getId();
        }
    };

    private ConversationId _id;
    private ConversationType _type;
    /**
     * The creation time is a mutable java.util.Date, unlike the Joda DateTime fields, and both its
     * getter and setter route the value through Dates.clone instead of returning or keeping the
     * caller's reference as is.
     */
    private Date _createDate;
    private String _title;
    private TenantId _tenantId;
    private DateTime _lastMessageDate;
    private DateTime _lastMessageUpdate;

    @Deprecated
    protected DBConversation() {}

    @Nonnull
    public ConversationId getId() {
        return _id;
    }

    public void setId(final ConversationId id) {
        _id = id;
    }

    @Nonnull
    public ConversationType getType() {
        return _type;
    }

    public void setType(final ConversationType type) {
        _type = type;
    }

    @Nonnull
    public Date getCreateDate() {
        return Dates.clone(_createDate);
    }

    public void setCreateDate(final Date createDate) {
        _createDate = Dates.clone(createDate);
    }

    @CheckForNull
    public String getTitle() {
        return _title;
    }

    public void setTitle(final @Nullable String title) {
        _title = title;
    }

    @Nonnull
    public TenantId getTenantId() {
        return _tenantId;
    }

    public void setTenantId(final TenantId tenantId) {
        _tenantId = tenantId;
    }

    @Nonnull
    public DateTime getLastMessageDate() {
        return _lastMessageDate;
    }

    public void setLastMessageDate(final DateTime lastMessageDate) {
        _lastMessageDate = lastMessageDate;
    }

    @Nonnull
    public DateTime getLastMessageUpdate() {
        return _lastMessageUpdate;
    }

    public void setLastMessageUpdate(final DateTime lastMessageUpdate) {
        _lastMessageUpdate = lastMessageUpdate;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("id", _id).add("type", _type).add("title", _title).add("tenantId", _tenantId)
          .add("createDate", _createDate).add("lastMessageDate", _lastMessageDate).add("lastMessageUpdate", _lastMessageUpdate)
          .toString();
    }
}
