/*
 * Async GWT twin of the host properties RPC; the bean or the failure arrives through the callback.
 */
package com.ellebex.toro.util.client;

import com.google.gwt.user.client.rpc.AsyncCallback;

import de.braretix.onx.common.shared.model.HostPropertiesBean;

import javax.annotation.Nonnull;

public interface HostPropertiesControllerAsync {

    void getHostPropertiesBean(@Nonnull AsyncCallback<HostPropertiesBean> callback);

}
