/*
 * Maps Color to and from a string column for iBATIS. Reads build a Color from the column text,
 * writes store the color's style string, and valueOf builds a Color from a literal.
 */
package com.ellebex.toro.common.integration.persistence.ibatis;

import com.ellebex.toro.common.shared.model.Color;
import com.ibatis.sqlmap.client.extensions.ParameterSetter;
import com.ibatis.sqlmap.client.extensions.ResultGetter;
import com.ibatis.sqlmap.client.extensions.TypeHandlerCallback;

import java.sql.SQLException;

public class ColorTypeHandler implements TypeHandlerCallback {
    @Override
    public Object getResult(final ResultGetter resultGetter) throws SQLException {
        // A null getter or a null column gives null instead of a Color.
        if (resultGetter == null || resultGetter.getString() == null) {
            return null;
        }
        return new Color(resultGetter.getString());
    }

    @Override
    public void setParameter(final ParameterSetter setter, final Object value) throws SQLException {
        // Expects a non-null Color. The style string written here is what the read path later
        // passes to the Color constructor.
        final Color color = (Color) value;
        setter.setString(color.getStyleString());
    }

    @Override
    public Object valueOf(final String value) {
        return new Color(value);
    }
}
