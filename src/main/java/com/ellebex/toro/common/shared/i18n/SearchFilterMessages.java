package com.ellebex.toro.common.shared.i18n;

import de.braretix.gwt.i18n.dynamic.client.DynamicI18n;
import de.braretix.onx.common.shared.property.marker.DynamicPropertyMessages;
import de.braretix.propeye.property.Properties;

/**
 * Texts of the filters of the search text box. They are translated per filter: the filter name is put in front of
 * the keys (see I18nServiceImpl). The texts are read by the client from the host page dictionary; no text is
 * declared here yet.
 */
@Properties.KeyPrefix("Search/Filter/Messages/")
@DynamicI18n.DynamicI18nDictionaryName("SearchFilterMessages")
public interface SearchFilterMessages extends DynamicPropertyMessages {

}
