/*
 * Enumerates fixed static web resources, each pairing a group name with a resource type that
 * callers read back through the WebResource getters.
 */
package de.braretix.onx.design.shared.model;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public enum StaticWebResource implements WebResource {
    JUCO_MAIN_CSS("juco", WebResourceType.CSS),
    LIBRARIES_JS("libraries", WebResourceType.JS);

    /**
     * Set once per constant by the constructor and never reassigned, so both getters always return
     * the values given in the constant list.
     */
    private final String _groupName;
    private final WebResourceType _type;

    StaticWebResource(String groupName, WebResourceType type) {
        _groupName = groupName;
        _type = type;
    }

    @Override
    public String getGroupName() {
        return _groupName;
    }

    @Override
    public WebResourceType getType() {
        return _type;
    }
}
