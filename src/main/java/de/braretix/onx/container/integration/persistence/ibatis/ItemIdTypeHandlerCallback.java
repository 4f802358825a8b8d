/*
 * Maps ItemId values to and from VARCHAR columns for iBatis. Values are written as the string from
 * asString, and both the string and result-column paths read them back with ItemId.parse, so the
 * two forms must match for a value to round-trip.
 */
package de.braretix.onx.container.integration.persistence.ibatis;

import com.ibatis.sqlmap.client.extensions.ParameterSetter;
import com.ibatis.sqlmap.client.extensions.ResultGetter;

import de.braretix.onx.common.integration.persistence.ibatis.AbstractTypeHandlerCallback;
import de.braretix.onx.container.shared.model.ItemId;

import java.sql.SQLException;
import java.sql.Types;

public class ItemIdTypeHandlerCallback extends AbstractTypeHandlerCallback<ItemId> {

    public ItemIdTypeHandlerCallback() {
        // Registers ItemId with VARCHAR as the JDBC type used by the base class.
        super(ItemId.class, Types.VARCHAR);
    }

    @Override
    protected void setValue(final ParameterSetter setter, final ItemId value) throws SQLException {
        setter.setString(value.asString());
    }

    @Override
    protected ItemId parseValue(final String value) {
        return ItemId.parse(value);
    }

    @Override
    protected ItemId getValue(final ResultGetter getter) throws SQLException {
        return ItemId.parse(getter.getString());
    }

}
