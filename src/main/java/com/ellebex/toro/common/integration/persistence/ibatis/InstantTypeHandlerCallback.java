/*
 * Converts between Instant and Timestamp in both directions: column values are read, parameters
 * are bound, and text values are parsed. A null becomes null in every direction.
 */
package com.ellebex.toro.common.integration.persistence.ibatis;

import com.ibatis.sqlmap.client.extensions.ParameterSetter;
import com.ibatis.sqlmap.client.extensions.ResultGetter;
import com.ibatis.sqlmap.client.extensions.TypeHandlerCallback;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.Instant;

/**
 * Maps java.time.Instant to and from a TIMESTAMP column.
 */
public class InstantTypeHandlerCallback implements TypeHandlerCallback {
    @Override
    public Object getResult(final ResultGetter resultGetter) throws SQLException {
        final Timestamp timestamp = resultGetter.getTimestamp();
        // Timestamp.toInstant keeps the fractional seconds down to nanoseconds.
        return timestamp != null ? timestamp.toInstant() : null;
    }

    @Override
    public void setParameter(final ParameterSetter setter, final Object value) throws SQLException {
        // The value is cast to Instant, so any other parameter type throws a ClassCastException.
        setter.setTimestamp(value != null ? Timestamp.from((Instant) value) : null);
    }

    @Override
    public Object valueOf(final String value) {
        // Instant.parse accepts only the ISO-8601 UTC instant form ending in "Z"; other text
        // throws a DateTimeParseException.
        return value != null ? Instant.parse(value) : null;
    }
}
