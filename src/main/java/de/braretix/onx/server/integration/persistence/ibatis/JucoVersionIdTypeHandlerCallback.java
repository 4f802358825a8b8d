/*
 * Lets iBATIS convert JucoVersionId values to and from long database columns; the class literal
 * tells the base class which id type to build.
 */
package de.braretix.onx.server.integration.persistence.ibatis;

import de.braretix.onx.common.integration.persistence.ibatis.AbstractLongIdTypeHandlerCallback;
import de.braretix.onx.server.model.JucoVersionId;

/**
 * TypeHandlerCallback that handles conversions from/to {@link JucoVersionId}.
 */
public class JucoVersionIdTypeHandlerCallback extends AbstractLongIdTypeHandlerCallback<JucoVersionId> {

  public JucoVersionIdTypeHandlerCallback() {
    super(JucoVersionId.class);
  }
}
