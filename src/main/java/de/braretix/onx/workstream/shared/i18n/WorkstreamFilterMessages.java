/*
 * Formats a workstream filter's display name under a key prefix that is exposed as a constant.
 */
package de.braretix.onx.workstream.shared.i18n;

import de.braretix.gwt.i18n.dynamic.client.DynamicI18n;
import de.braretix.onx.common.shared.property.marker.DynamicPropertyMessages;
import de.braretix.propeye.property.Properties;

import javax.annotation.Nonnull;

@Properties.KeyPrefix(WorkstreamFilterMessages.WORKSTREAM_FILTER_MESSAGES_PREFIX)
@DynamicI18n.DynamicI18nDictionaryName("WorkstreamFilterMessages")
public interface WorkstreamFilterMessages extends DynamicPropertyMessages {

    public static final String WORKSTREAM_FILTER_MESSAGES_PREFIX = "Workstream/Messages/Filters/";

    /**
     * With the default pattern the argument comes back unchanged: "Team" gives "Team".
     */
    @Properties.DefaultValue("{0}")
    @Nonnull
    String filterName(String workstreamName);
}
