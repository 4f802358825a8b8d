/*
 * Converts between iBATIS timestamp columns and java.time LocalDateTime, with no time zone
 * attached in either direction.
 */
package com.ellebex.toro.common.integration.persistence.ibatis;

import com.ibatis.sqlmap.client.extensions.ParameterSetter;
import com.ibatis.sqlmap.client.extensions.ResultGetter;
import com.ibatis.sqlmap.client.extensions.TypeHandlerCallback;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.LocalDateTime;

public class LocalDateTimeTypeHandlerCallback implements TypeHandlerCallback {
    @Override
    public Object getResult(final ResultGetter resultGetter) throws SQLException {
        // A null getter or a null column reads as null.
        if (resultGetter == null || resultGetter.getTimestamp() == null) {
            return null;
        }
        final Timestamp timestamp = resultGetter.getTimestamp();
        // toLocalDateTime keeps the timestamp's wall-clock fields and attaches no zone.
        return timestamp != null ? timestamp.toLocalDateTime() : null;
    }

    @Override
    public void setParameter(final ParameterSetter setter, final Object value) throws SQLException {
        final LocalDateTime date = (LocalDateTime) value;
        // Timestamp.valueOf reads the date's fields as local time in the JVM default zone, and
        // throws on a null value.
        setter.setTimestamp(Timestamp.valueOf(date));
    }

    @Override
    public Object valueOf(final String value) {
        // Gives null for any string, so literal values are not converted.
        return null;
    }
}
