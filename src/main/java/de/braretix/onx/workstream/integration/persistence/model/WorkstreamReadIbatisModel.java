/*
 * Carries one row telling when a person read an item; iBatis fills it through the setters and
 * callers read it back through the getters. It holds no logic besides toString.
 */
package de.braretix.onx.workstream.integration.persistence.model;

import com.google.common.base.MoreObjects;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.ItemId;

import javax.annotation.Nonnull;

import org.joda.time.DateTime;

/**
 * Model class filled by iBatis with the read date of an item by a person.
 */
public class WorkstreamReadIbatisModel {

    private ItemId _itemId;
    private PersonId _personId;
    private DateTime _readDate;

    @Nonnull
    public ItemId getItemId() {
        return _itemId;
    }

    @Nonnull
    public PersonId getPersonId() {
        return _personId;
    }

    @Nonnull
    public DateTime getReadDate() {
        return _readDate;
    }

    public void setItemId(@Nonnull final ItemId itemId) {
        _itemId = itemId;
    }

    public void setPersonId(@Nonnull final PersonId personId) {
        _personId = personId;
    }

    public void setReadDate(@Nonnull final DateTime readDate) {
        _readDate = readDate;
    }

    /**
     * Lists all three fields by name for log output.
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("itemId", _itemId)
                .add("personId", _personId).add("readDate", _readDate)
                .toString();
    }

}
