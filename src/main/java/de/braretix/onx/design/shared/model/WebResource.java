package de.braretix.onx.design.shared.model;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * A web resource served through a resource group: its group name and whether it is CSS or
 * JavaScript. Travels through GWT RPC as key of the resource URI maps.
 */
public interface WebResource extends IsSerializable {

    /**
     * Kind of content a resource group delivers.
     */
    enum WebResourceType {
        CSS,
        JS;
    }

    /**
     * Name of the resource group, e.g. "juco" or "theme-12".
     */
    String getGroupName();

    WebResourceType getType();
}
