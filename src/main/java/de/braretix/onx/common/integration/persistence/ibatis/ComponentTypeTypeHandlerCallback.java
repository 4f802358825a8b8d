/*
 * Converts ComponentType values to and from a VARCHAR column: writing binds the type's SQL string,
 * and both reading a result and parsing a string go through parseComponentType. parseComponentType
 * splits the text at a '#' into two parts for ComponentTypes.valueOf.
 */
package de.braretix.onx.common.integration.persistence.ibatis;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Strings;
import com.ibatis.sqlmap.client.extensions.ParameterSetter;
import com.ibatis.sqlmap.client.extensions.ResultGetter;

import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.common.shared.model.component.ComponentTypes;

import java.sql.SQLException;
import java.sql.Types;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class ComponentTypeTypeHandlerCallback extends AbstractTypeHandlerCallback<ComponentType> {

    public ComponentTypeTypeHandlerCallback() {
        super(ComponentType.class, Types.VARCHAR);
    }

    @Override
    protected void setValue(ParameterSetter setter, ComponentType parameter) throws SQLException {
        setter.setString(componentTypeToString(parameter));

    }

    @VisibleForTesting
    @Nonnull
    static String componentTypeToString(@Nonnull ComponentType parameter) {
        return parameter.getSqlString();
    }

    @Override
    protected ComponentType parseValue(String s) {
        return parseComponentType(s);
    }

    @CheckForNull
    @VisibleForTesting
    static ComponentType parseComponentType(@Nullable String s) {

        // Null or empty input yields null, so ComponentTypes.valueOf is never called for it.
        if (Strings.isNullOrEmpty(s)) {
            return null;
        }

        // Only the first '#' splits: "a#b#c" passes "a" and "b#c", "a#" passes "a" and "", and
        // text without '#' passes the whole string and null.
        final int splitAt = s.indexOf('#');

        if (splitAt < 0) {
            return ComponentTypes.valueOf(s, null);
        } else {
            return ComponentTypes.valueOf(s.substring(0, splitAt), s.substring(splitAt + 1));
        }
    }

    @Override
    protected ComponentType getValue(ResultGetter getter) throws SQLException {
        return parseComponentType(getter.getString());
    }

}
