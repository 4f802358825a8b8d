/*
 * Registers AppId with iBatis as a string id by passing its class to the shared base handler,
 * overriding nothing.
 */
package de.braretix.onx.appswitcher.integration.persistence.ibatis;

import de.braretix.onx.appswitcher.shared.model.AppId;
import de.braretix.onx.common.integration.persistence.ibatis.AbstractStringIdTypeHandlerCallback;

/**
 * Type handler for {@link AppId}
 */
public class AppIdTypeHandlerCallback extends AbstractStringIdTypeHandlerCallback<AppId> {

  public AppIdTypeHandlerCallback() {
    super(AppId.class);
  }
}
