/*
 * Provides three search settings, a feature store name, a model store name and a service endpoint
 * URL, any of which may be null.
 */
package de.braretix.onx.zookeeper;

import javax.annotation.CheckForNull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface LTRSearchConfiguration {

    @CheckForNull
    public String getJustSearchUpcomingFeatureStoreName();

    @CheckForNull
    public String getJustSearchModelStoreName();

    @CheckForNull
    public String getJustSearchLtrServiceEndpointUrl();
}
