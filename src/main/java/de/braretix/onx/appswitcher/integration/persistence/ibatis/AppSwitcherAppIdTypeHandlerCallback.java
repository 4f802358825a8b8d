package de.braretix.onx.appswitcher.integration.persistence.ibatis;

import de.braretix.onx.appswitcher.shared.model.AppId;
import de.braretix.onx.common.integration.persistence.ibatis.AbstractStringIdTypeHandlerCallback;

/**
 * Type handler for the app switcher's {@link AppId}, stored as its string id.
 */
public class AppSwitcherAppIdTypeHandlerCallback extends AbstractStringIdTypeHandlerCallback<AppId> {
  public AppSwitcherAppIdTypeHandlerCallback() {
    super(AppId.class);
  }
}
