/*
 * Maps PersonRole values to and from VARCHAR columns for iBATIS. A write stores the role's name, a
 * read from a result set looks the role up with getPersonRoleByName, and parsing a plain string
 * uses PersonRole.valueOf.
 */
package de.braretix.onx.authorization.integration.persistence.ibatis;

import com.ibatis.sqlmap.client.extensions.ParameterSetter;
import com.ibatis.sqlmap.client.extensions.ResultGetter;

import de.braretix.onx.authorization.business.PersonRole;
import de.braretix.onx.common.integration.persistence.ibatis.AbstractTypeHandlerCallback;

import java.sql.SQLException;
import java.sql.Types;

public class PersonRoleTypeHandlerCallback  extends AbstractTypeHandlerCallback<PersonRole>
{

    protected PersonRoleTypeHandlerCallback()
    {
        super(PersonRole.class, Types.VARCHAR);
    }

    @Override
    protected void setValue(ParameterSetter setter, PersonRole parameter) throws SQLException
    {
        setter.setString(parameter.getName());
    }

    @Override
    protected PersonRole parseValue(String value)
    {
        // Unlike getValue, this uses valueOf rather than getPersonRoleByName, so the string has to
        // be accepted by valueOf.
        return PersonRole.valueOf(value);
    }

    @Override
    protected PersonRole getValue(ResultGetter getter) throws SQLException
    {
        return PersonRole.getPersonRoleByName(getter.getString());
    }
}
