package de.braretix.onx.push.integration.persistence.ibatis;

import de.braretix.onx.common.integration.persistence.ibatis.AbstractEnumByNameTypeHandlerCallback;
import de.braretix.onx.push.shared.model.PushAppName;

/**
 * IBatis type handler callback for the {@link PushAppName} enum.
 */
public class PushAppNameTypeHandlerCallback extends AbstractEnumByNameTypeHandlerCallback<PushAppName> {

    public PushAppNameTypeHandlerCallback() {
        // Maps PushAppName through the by-name enum base class, so renaming a constant affects
        // values already stored.
        super(PushAppName.class);
    }
}
