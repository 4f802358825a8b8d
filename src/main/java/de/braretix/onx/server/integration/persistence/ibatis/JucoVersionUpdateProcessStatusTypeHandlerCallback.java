/*
 * Stores JucoVersionUpdateProcessStatus values in VARCHAR columns as the exact enum constant name
 * and rebuilds them with valueOf on reads and on parsed strings.
 */
package de.braretix.onx.server.integration.persistence.ibatis;

import com.ibatis.sqlmap.client.extensions.ParameterSetter;
import com.ibatis.sqlmap.client.extensions.ResultGetter;

import de.braretix.onx.common.integration.persistence.ibatis.AbstractTypeHandlerCallback;
import de.braretix.onx.server.model.JucoVersionUpdateProcessStatus;

import java.sql.SQLException;
import java.sql.Types;

public class JucoVersionUpdateProcessStatusTypeHandlerCallback extends AbstractTypeHandlerCallback<JucoVersionUpdateProcessStatus> {

  public JucoVersionUpdateProcessStatusTypeHandlerCallback() {
    super(JucoVersionUpdateProcessStatus.class, Types.VARCHAR);
  }

  @Override
  protected void setValue(ParameterSetter setter, JucoVersionUpdateProcessStatus parameter) throws SQLException {
    // Writes name(), which keeps the stored text in step with valueOf on the way back.
    setter.setString(parameter.name());
  }

  @Override
  protected JucoVersionUpdateProcessStatus parseValue(String value) {
    // valueOf throws IllegalArgumentException when the string matches no constant; spelling and
    // case must match exactly.
    return JucoVersionUpdateProcessStatus.valueOf(value);
  }

  @Override
  protected JucoVersionUpdateProcessStatus getValue(ResultGetter getter) throws SQLException {
    final String value = getter.getString();
    // A SQL NULL column becomes a null status, because valueOf(null) would throw
    // NullPointerException.
    if (value == null)
      return null;
    return JucoVersionUpdateProcessStatus.valueOf(value);
  }
}
