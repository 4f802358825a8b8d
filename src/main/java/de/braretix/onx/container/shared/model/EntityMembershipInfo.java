/*
 * Mutable bean holding one person's membership in an entity together with the entity's state when
 * it was read: the entity info, the membership period, the person's roles, a participant count and
 * closed and past flags. Values are filled through setters and read back through getters, with no
 * validation or link between fields, so callers decide consistency, for example whether the end
 * date lies after the start date. Both dates pass through Dates.clone on the way in and on the way
 * out.
 */
package de.braretix.onx.container.shared.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.util.Dates;

import java.io.Serializable;
import java.util.Date;

import javax.annotation.Nonnull;

/** Information for an {@link EntityMembership}. */
public class EntityMembershipInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private EntityInfo _entityInfo;
    private Date _startAt;
    private Date _endAt;
    private ImmutableSet<EntityMemberRole> _memberRoles = ImmutableSet.of();
    private PersonId _personId;
    private int _currentParticipantCount;
    private boolean _closed;
    private boolean _inThePast;

    public EntityInfo getEntityInfo() {
        return _entityInfo;
    }

    public void setEntityInfo(EntityInfo entityInfo) {
        _entityInfo = entityInfo;
    }

    @Nonnull
    public ImmutableSet<EntityMemberRole> getMemberRoles() {
        return _memberRoles;
    }

    public void setMemberRoles(@Nonnull final ImmutableSet<EntityMemberRole> memberRoles) {
        _memberRoles = memberRoles;
    }

    public PersonId getPersonId() {
        return _personId;
    }

    public void setPersonId(final PersonId personId) {
        _personId = personId;
    }

    public int getCurrentParticipantCount() {
        return _currentParticipantCount;
    }

    public void setCurrentParticipantCount(final int currentParticipantCount) {
        _currentParticipantCount = currentParticipantCount;
    }

    public boolean isClosed() {
        return _closed;
    }

    public void setClosed(final boolean closed) {
        _closed = closed;
    }

    public void setInThePast(final boolean inThePast) {
        _inThePast = inThePast;
    }

    public boolean isInThePast() {
        return _inThePast;
    }

    /**
     * Returns the result of Dates.clone on the stored value rather than the field itself;
     * setStartAt, getEndAt and setEndAt follow the same pattern.
     */
    public Date getStartAt() {
        return Dates.clone(_startAt);
    }

    public void setStartAt(final Date startAt) {
        this._startAt = Dates.clone(startAt);
    }

    public Date getEndAt() {
        return Dates.clone(_endAt);
    }

    public void setEndAt(final Date endAt) {
        this._endAt = Dates.clone(endAt);
    }

    @Override
    public String toString() {
        // Prints the stored date fields directly, not through Dates.clone.
        return MoreObjects.toStringHelper(this)
                .add("entityInfo", _entityInfo)
                .add("startAt", _startAt)
                .add("endAt", _endAt)
                .add("memberRoles", _memberRoles)
                .add("personId", _personId)
                .add("currentParticipantCount", _currentParticipantCount)
                .add("closed", _closed)
                .add("inThePast", _inThePast)
                .toString();
    }

}
