/*
 * Holds one audit record with final fields: which entry it is, which user (if any) called which
 * method, when, with what named string parameters, and what result string came back. The
 * constructor sets all six fields once and the getters return them; there are no setters. The
 * timestamp is the only field that passes through Dates.clone, both when stored and on every read.
 */
package de.braretix.onx.auditing.server.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableMap;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.util.Dates;

import java.util.Date;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * This represents one audit entry.
 */
public class AuditingEntry {

    private final AuditingEntryId _id;
    /// The user who called the method. May be null.
    private final PersonId _userId;
    private final Date _timestamp;
    private final String _calledMethod;
    /**
     * Parameter names mapped to string values; Guava's ImmutableMap cannot be changed, so
     * getParameterMap hands out this same map.
     */
    private final ImmutableMap<String, String> _parameterMap;
    private final String _result;

    /**
     * Creates an auditingEntry
     */
    public AuditingEntry(@Nonnull final AuditingEntryId id, @Nullable final PersonId userId,
                         @Nonnull final Date timestamp, @Nonnull final String calledMethod, @Nonnull final ImmutableMap<String, String> parameterMap,
                         @Nonnull final String result) {
        _id = id;
        _userId = userId;
        _timestamp = Dates.clone(timestamp);
        _calledMethod = calledMethod;
        _parameterMap = parameterMap;
        _result = result;
    }

    @Nonnull
    public AuditingEntryId getId() {
        return _id;
    }

    /**
     * The user that called the method.
     * May be null.
     */
    @CheckForNull
    public PersonId getUserId() {
        return _userId;
    }

    @Nonnull
    public Date getTimestamp() {
        return Dates.clone(_timestamp);
    }

    @Nonnull
    public String getCalledMethod() {
        return _calledMethod;
    }

    @Nonnull
    public ImmutableMap<String, String> getParameterMap() {
        return _parameterMap;
    }

    @Nonnull
    public String getResult() {
        return _result;
    }

    @Override
    public String toString() {
        // Prints all six fields, showing the user as null when absent; the timestamp is read from
        // the field directly, without Dates.clone.
        return MoreObjects.toStringHelper(this).add("id", _id).add("userId", _userId).add("timestamp", _timestamp).add("calledMethod", _calledMethod).add("parameterMap", _parameterMap).add("result", _result).toString();
    }

}
