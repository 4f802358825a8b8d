/*
 * Converts between iBATIS timestamp columns and the application's DateWithoutTimezone type,
 * passing the timestamp as read and writing back its getTime value.
 */
package com.ellebex.toro.common.integration.persistence.ibatis;

import com.ellebex.toro.common.shared.model.DateWithoutTimezone;
import com.ibatis.sqlmap.client.extensions.ParameterSetter;
import com.ibatis.sqlmap.client.extensions.ResultGetter;
import com.ibatis.sqlmap.client.extensions.TypeHandlerCallback;

import java.sql.SQLException;
import java.sql.Timestamp;

public class DateWithoutTimezoneTypeHandlerCallback implements TypeHandlerCallback {
    @Override
    public Object getResult(final ResultGetter resultGetter) throws SQLException {
        // A null getter or a null column reads as null.
        if (resultGetter == null || resultGetter.getTimestamp() == null) {
            return null;
        }
        final Timestamp timestamp = resultGetter.getTimestamp();
        // The Timestamp is handed to DateWithoutTimezone's constructor as read.
        return new DateWithoutTimezone(timestamp);
    }

    @Override
    public void setParameter(final ParameterSetter setter, final Object value) throws SQLException {
        final DateWithoutTimezone date = (DateWithoutTimezone) value;
        // getTime becomes the new Timestamp's millisecond value, so a null value is not accepted.
        setter.setTimestamp(new Timestamp(date.getTime()));
    }

    @Override
    public Object valueOf(final String value) {
        // Gives null for any string, so literal values are not converted.
        return null;
    }
}
