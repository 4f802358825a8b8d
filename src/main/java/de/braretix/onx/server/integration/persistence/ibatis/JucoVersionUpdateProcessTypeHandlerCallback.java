/*
 * Maps JucoVersionUpdateProcess enum values to and from database columns by constant name; the
 * by-name base class does the conversion work.
 */
package de.braretix.onx.server.integration.persistence.ibatis;

import de.braretix.onx.common.integration.persistence.ibatis.AbstractEnumByNameTypeHandlerCallback;
import de.braretix.onx.server.model.JucoVersionUpdateProcess;

public class JucoVersionUpdateProcessTypeHandlerCallback extends AbstractEnumByNameTypeHandlerCallback<JucoVersionUpdateProcess> {

  public JucoVersionUpdateProcessTypeHandlerCallback() {
    super(JucoVersionUpdateProcess.class);
  }

}
