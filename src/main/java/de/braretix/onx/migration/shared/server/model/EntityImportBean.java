package de.braretix.onx.migration.shared.server.model;

import com.ellebex.toro.common.shared.model.DateWithoutTimezone;
import com.google.common.base.MoreObjects;

import de.braretix.onx.common.shared.model.TimeZone;
import de.braretix.onx.container.shared.model.EntityId;

/**
 * Importable Entity
 */
public class EntityImportBean<T> {

    /**
     * A mutable bean. Every field is null until its setter runs, and no setter validates its
     * input. Nothing checks that startAt comes before endAt. T is the type of the external id,
     * chosen by the importer.
     */
    private EntityId _entityId;
    private String _name;
    private DateWithoutTimezone _startAt;
    private DateWithoutTimezone _endAt;
    private TimeZone _timeZone;
    private String _location;
    private String _ownerEmail;
    private T _externalId;

    /**
     * @param entityId
     *            the entityId to set
     */
    public void setEntityId(EntityId entityId) {
        _entityId = entityId;
    }

    /**
     * @return the entityId
     */
    public EntityId getEntityId() {
        return _entityId;
    }

    public void setOwnerEmail(String ownerEmail) {
        _ownerEmail = ownerEmail;
    }

    public String getOwnerEmail() {
        return _ownerEmail;
    }

    /**
     * @param externalId
     *            the externalId to set
     */
    public void setExternalId(T externalId) {
        _externalId = externalId;
    }

    /**
     * @return the externalId
     */
    public T getExternalId() {
        return _externalId;
    }

    /**
     * @param name
     *            the name to set
     */
    public void setName(String name) {
        _name = name;
    }

    /**
     * @return the name
     */
    public String getName() {
        return _name;
    }

    /**
     * @param startAt
     *            the startAt to set
     */
    public void setStartAt(DateWithoutTimezone startAt) {
        _startAt = startAt;
    }

    /**
     * @return the startAt
     */
    public DateWithoutTimezone getStartAt() {
        return _startAt;
    }

    /**
     * @param endAt
     *            the endAt to set
     */
    public void setEndAt(DateWithoutTimezone endAt) {
        _endAt = endAt;
    }

    /**
     * @return the endAt
     */
    public DateWithoutTimezone getEndAt() {
        return _endAt;
    }

    /**
     * @param timeZone
     *             the timeZone to set
     */
    public void setTimeZone(TimeZone timeZone) {
        _timeZone = timeZone;
    }

    /**
     * @return the timeZone
     */
    public TimeZone getTimeZone() {
        return _timeZone;
    }

    /**
     * @param location
     *             the location to set
     */
    public void setLocation(String location) {
        _location = location;
    }

    /**
     * @return the location
     */
    public String getLocation() {
        return _location;
    }

    /**
     * Unlike the model toString methods, which log sizes, this prints every value in full,
     * including the owner email.
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("entityId", _entityId)
            .add("name", _name)
            .add("startAt", _startAt)
            .add("endAt", _endAt)
            .add("timeZone", _timeZone)
            .add("location", _location)
            .add("ownerEmail", _ownerEmail)
            .add("externalId", _externalId)
            .toString();
    }
}
