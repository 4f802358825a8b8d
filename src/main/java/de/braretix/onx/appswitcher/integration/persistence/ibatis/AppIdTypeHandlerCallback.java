/*
 * Registers AppId with the shared string-id type handler so iBATIS maps AppId values through their
 * string ids.
 */
package de.braretix.onx.appswitcher.integration.persistence.ibatis;

import de.braretix.onx.app.model.AppId;
import de.braretix.onx.common.integration.persistence.ibatis.AbstractStringIdTypeHandlerCallback;

public class AppIdTypeHandlerCallback extends AbstractStringIdTypeHandlerCallback<AppId> {
  public AppIdTypeHandlerCallback() {
    super(AppId.class);
  }
}
