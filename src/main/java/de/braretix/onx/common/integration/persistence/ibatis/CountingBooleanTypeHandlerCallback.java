/*
 * Maps Boolean to a BIGINT column as a count: any nonzero number reads as true, and writing binds
 * 1 for TRUE and 0 for FALSE or null.
 */
package de.braretix.onx.common.integration.persistence.ibatis;

import com.ibatis.sqlmap.client.extensions.ParameterSetter;
import com.ibatis.sqlmap.client.extensions.ResultGetter;

import java.sql.SQLException;
import java.sql.Types;

public class CountingBooleanTypeHandlerCallback extends AbstractTypeHandlerCallback<Boolean> {

    public CountingBooleanTypeHandlerCallback() {
        super(Boolean.class, Types.BIGINT);
    }

    @Override
    protected Boolean parseValue(String value) {
        // Long.parseLong throws NumberFormatException for null or non-numeric text; "3" and "-1"
        // both give true.
        return Long.parseLong(value) != 0;
    }

    @Override
    protected Boolean getValue(ResultGetter getter) throws SQLException {
        return getter.getLong() != 0;
    }

    @Override
    protected void setValue(ParameterSetter setter, Boolean parameter) throws SQLException {
        setter.setInt(Boolean.TRUE.equals(parameter) ? 1 : 0);
    }

}
