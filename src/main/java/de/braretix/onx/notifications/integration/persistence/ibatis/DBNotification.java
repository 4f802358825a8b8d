/*
 * Holds one stored notification row as a mutable bean that ibatis fills through its setters and
 * that the rest of the code reads through the IBaseNotification getters. The scalar fields
 * correspond one-to-one to the values ibatis sets, while the attributes arrive as a list of
 * DBNotificationAttribute entries. That list is exposed both as-is and as a key-to-value map that
 * getAttributes builds on each call. Both date fields pass through Dates.clone on every read and
 * write.
 */
package de.braretix.onx.notifications.integration.persistence.ibatis;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.util.Dates;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.notifications.business.NotificationAttribute;
import de.braretix.onx.notifications.business.model.IBaseNotification;
import de.braretix.onx.notifications.integration.persistence.DBNotificationAttribute;
import de.braretix.onx.notifications.shared.model.NotificationId;
import de.braretix.onx.notifications.shared.model.NotificationStateType;
import de.braretix.onx.notifications.shared.model.NotificationType;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Internal POJO for ibatis to represent a stored notification.
 */
public class DBNotification implements IBaseNotification {

    private NotificationId _id;
    private NotificationType _type;
    private NotificationStateType _state;
    private PersonId _originatorId;
    private PersonId _receiverId;
    private EntityId _entityId;
    private EntityType _entityType;
    private ItemId _subjectId;
    private Date _createDate;
    private Date _modifyDate;
    /**
     * Starts as an empty list rather than null, so getAttributes and getAttributeList work on rows
     * without attributes; setAttributeList only ever replaces it with a non-null list.
     */
    private ArrayList<DBNotificationAttribute> _attributeList = Lists.newArrayList();

    @Override
    public NotificationId getId() {
        return _id;
    }

    public void setId(@Nonnull final NotificationId notificationId) {
        _id = notificationId;
    }

    @Override
    public NotificationType getType() {
        return _type;
    }

    public void setType(@Nonnull final NotificationType type) {
        _type = type;
    }

    @Override
    public NotificationStateType getState() {
        return _state;
    }

    public void setState(@Nonnull final NotificationStateType state) {
        _state = state;
    }

    @Override
    public PersonId getOriginatorId() {
        return _originatorId;
    }

    public void setOriginatorId(@Nonnull final PersonId originatorId) {
        _originatorId = originatorId;
    }

    @Override
    public PersonId getReceiverId() {
        return _receiverId;
    }

    public void setReceiverId(@Nonnull final PersonId receiverId) {
        _receiverId = receiverId;
    }

    @Override
    public EntityId getEntityId() {
        return _entityId;
    }

    /**
     * Entity id, entity type and subject id are the only setters marked nullable, so a row may
     * carry no linked entity or subject while the other identifying fields are expected to be set.
     */
    public void setEntityId(@Nullable final EntityId entityId) {
        _entityId = entityId;
    }

    @Override
    public EntityType getEntityType() {
        return _entityType;
    }

    public void setEntityType(@Nullable final EntityType entityType) {
        _entityType = entityType;
    }

    @Override
    public ItemId getSubjectId() {
        return _subjectId;
    }

    public void setSubjectId(@Nullable final ItemId subjectId) {
        _subjectId = subjectId;
    }

    @Override
    public Date getCreateDate() {
        return Dates.clone(_createDate);
    }

    public void setCreateDate(@Nonnull final Date createDate) {
        _createDate = Dates.clone(createDate);
    }

    @Override
    public Date getModifyDate() {
        return Dates.clone(_modifyDate);
    }

    public void setModifyDate(@Nonnull final Date modifyDate) {
        _modifyDate = Dates.clone(modifyDate);
    }

    @Override
    public ImmutableMap<NotificationAttribute, String> getAttributes() {
        // Returns early for an empty list, skipping the index and copy steps below.
        if (_attributeList.isEmpty()) {
            return ImmutableMap.of();
        }
        // uniqueIndex keys each entry by TO_KEY, transformValues maps each entry to TO_VALUE as a
        // live view, and copyOf turns that view into a fixed map. For example entries (A,"x") and
        // (B,"y") give {A=x, B=y}, while a second A entry makes uniqueIndex throw
        // IllegalArgumentException; a null key or null value also makes the call fail.
        return ImmutableMap.copyOf(Maps.transformValues(
                Maps.uniqueIndex(_attributeList, DBNotificationAttribute.TO_KEY), DBNotificationAttribute.TO_VALUE));
    }

    public void setAttributeList(@Nullable final List<DBNotificationAttribute> attributes) {
        // A null argument is ignored, leaving the current list in place rather than clearing it.
        if (attributes != null) {
            // keep an own copy, independent of the given list
            _attributeList = Lists.newArrayList(attributes);
        }
    }

    @Nonnull
    public List<DBNotificationAttribute> getAttributeList() {
        // Returns the live internal list, not a copy, so changes made through it show up in later
        // getAttributes results.
        return _attributeList;
    }

    @Override
    public String toString() {
        // Prints the raw date fields directly rather than going through the Dates.clone getters.
        return MoreObjects.toStringHelper(this)
                .add("id", _id)
                .add("type", _type)
                .add("state", _state)
                .add("originatorId", _originatorId)
                .add("receiverId", _receiverId)
                .add("entityId", _entityId)
                .add("entityType", _entityType)
                .add("subjectId", _subjectId)
                .add("createDate", _createDate)
                .add("modifyDate", _modifyDate)
                .add("attributeList", _attributeList)
                .toString();
    }

}
