/*
 * Converts between iBATIS timestamp columns and Joda DateTime, going through epoch milliseconds in
 * both directions.
 */
package com.ellebex.toro.common.integration.persistence.ibatis;

import com.ibatis.sqlmap.client.extensions.ParameterSetter;
import com.ibatis.sqlmap.client.extensions.ResultGetter;
import com.ibatis.sqlmap.client.extensions.TypeHandlerCallback;

import java.sql.SQLException;
import java.sql.Timestamp;

import org.joda.time.DateTime;

public class DateTimeTypeHandlerCallback implements TypeHandlerCallback {
    @Override
    public Object getResult(final ResultGetter resultGetter) throws SQLException {
        // A null getter or a null column reads as null rather than as a DateTime.
        if (resultGetter == null || resultGetter.getTimestamp() == null) {
            return null;
        }
        final Timestamp timestamp = resultGetter.getTimestamp();
        // The DateTime is built from the millisecond instant, so it carries the JVM's default time
        // zone.
        return timestamp != null ? new DateTime(timestamp.getTime()) : null;
    }

    @Override
    public void setParameter(final ParameterSetter setter, final Object value) throws SQLException {
        final DateTime date = (DateTime) value;
        // Only the instant is written; the DateTime's zone is dropped. A null value is not
        // accepted.
        setter.setTimestamp(new Timestamp(date.getMillis()));
    }

    @Override
    public Object valueOf(final String value) {
        // Gives null for any string, so literal values are not converted.
        return null;
    }
}
