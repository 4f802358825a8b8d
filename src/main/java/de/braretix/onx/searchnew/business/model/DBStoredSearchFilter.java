/*
 * A mutable bean that holds one person's named, stored search filter as a filter string together
 * with its creation time. The public constructor leaves the id null, so getId returns null until
 * setId is called, even though it is annotated as non-null.
 */
package de.braretix.onx.searchnew.business.model;

import com.google.common.base.MoreObjects;

import de.braretix.onx.common.shared.model.PersonId;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;

@ParametersAreNonnullByDefault
public class DBStoredSearchFilter {

    /**
     * Stays null until setId is called.
     */
    private StoredSearchFilterId _id;

    // user for the stored search filter
    private PersonId _personId;

    // name of the stored search filter
    private String _name;

    /**
     * The filter is kept as one opaque string; this class never parses it.
     */
    private String _filter;

    private DateTime _createDate;

    /**
     * Leaves every field null, including the person, the name and the creation date.
     */
    @Deprecated
    protected DBStoredSearchFilter() {
    }

    public DBStoredSearchFilter(PersonId personId, String name, String filter, DateTime createDate) {
        _personId = personId;
        _name = name;
        _filter = filter;
        _createDate = createDate;
    }

    @Nonnull
    public StoredSearchFilterId getId() {
        return _id;
    }

    public void setId(StoredSearchFilterId id) {
        _id = id;
    }

    @Nonnull
    public PersonId getPersonId() {
        return _personId;
    }

    public void setPersonId(PersonId personId) {
        _personId = personId;
    }

    @Nonnull
    public String getName() {
        return _name;
    }

    public void setName(String name) {
        _name = name;
    }

    @Nonnull
    public String getFilter() {
        return _filter;
    }

    public void setFilter(String filter) {
        _filter = filter;
    }

    @Nonnull
    public DateTime getCreateDate() {
        return _createDate;
    }

    public void setCreateDate(DateTime createDate) {
        _createDate = createDate;
    }

    /**
     * The output labels the name as "sentFrom" and the filter as "message", so log lines show
     * those keys and not the field names.
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("id", _id).add("personId", _personId).add("sentFrom", _name).add("message", _filter)
                .add("createDate", _createDate).toString();
    }
}
