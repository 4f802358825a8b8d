/*
 * Reads a CHAR column as a string and passes it, possibly null, through the inherited parseValue,
 * with no clob streaming.
 */
package de.braretix.onx.common.integration.persistence.ibatis;

import com.ibatis.sqlmap.client.extensions.ResultGetter;

import java.sql.SQLException;
import java.sql.Types;

public class EmptyValueStringTypeHandlerCallback extends AbstractEmptyValueStringTypeHandlerCallback {

    public EmptyValueStringTypeHandlerCallback() {
        super(String.class, Types.CHAR);
    }

    @Override
    protected String getValue(final ResultGetter getter) throws SQLException {
        return parseValue(getter.getString());
    }

}
