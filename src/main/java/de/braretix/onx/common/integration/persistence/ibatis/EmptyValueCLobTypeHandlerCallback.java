/*
 * Reads and writes String values through a CLOB column. Reading streams the clob's characters into
 * a string and passes it through the inherited parseValue; writing hands null or empty strings to
 * the base class and otherwise creates a new clob on the statement's connection, binds it and then
 * fills it. Stream IOExceptions are rethrown as SQLException, and the reader or writer is closed
 * quietly whether or not an error occurs.
 */
package de.braretix.onx.common.integration.persistence.ibatis;

import com.ibatis.sqlmap.client.extensions.ParameterSetter;
import com.ibatis.sqlmap.client.extensions.ResultGetter;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.sql.Clob;
import java.sql.SQLException;
import java.sql.Types;

import org.apache.commons.io.IOUtils;

public class EmptyValueCLobTypeHandlerCallback extends AbstractEmptyValueStringTypeHandlerCallback {

    public EmptyValueCLobTypeHandlerCallback() {
        super(String.class, Types.CLOB);
    }

    @Override
    protected String getValue(ResultGetter getter) throws SQLException {
        final Clob clob = getter.getClob();
        // A SQL NULL clob returns null directly, without going through parseValue.
        if (clob == null) {
            return null;
        }
        final Reader reader = clob.getCharacterStream();
        try {
            return parseValue(IOUtils.toString(reader));
        } catch (final IOException exception) {
            throw new SQLException(exception);
        } finally {
            IOUtils.closeQuietly(reader);
        }
    }

    @Override
    protected void setValue(ParameterSetter setter, String parameter) throws SQLException {
        if ((parameter == null) || (parameter.length() == 0)) {
            super.setValue(setter, parameter);
        } else {
            // non-empty values are written through a clob created on the statement's connection
            final Clob clob = setter.getPreparedStatement().getConnection().createClob();
            setter.setClob(clob);
            // Clob positions start at 1, so writing begins at the first character.
            final Writer writer = clob.setCharacterStream(1);
            try {
                writer.append(parameter);
            } catch (final IOException exception) {
                throw new SQLException(exception);
            } finally {
                IOUtils.closeQuietly(writer);
            }
        }
    }

}
