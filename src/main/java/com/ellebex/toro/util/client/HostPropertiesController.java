/*
 * GWT RPC contract for fetching the host properties bean; URL is the path that client proxies are
 * pointed at.
 */
package com.ellebex.toro.util.client;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

import de.braretix.onx.common.shared.model.HostPropertiesBean;

@RemoteServiceRelativePath(HostPropertiesController.URL)
public interface HostPropertiesController extends RemoteService {
	public final static String URL = "/host";

	HostPropertiesBean getHostPropertiesBean();
}
