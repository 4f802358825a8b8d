/*
 * Labels for selection options, looked up in the SelectOptions dictionary; with no translation,
 * the {0} default shows the option string itself.
 */
package de.braretix.onx.common.shared.model.attributes;

import de.braretix.gwt.i18n.dynamic.client.DynamicI18n;
import de.braretix.onx.common.shared.property.marker.DynamicPropertyMessages;
import de.braretix.propeye.property.Properties;

import javax.annotation.Nonnull;

@DynamicI18n.DynamicI18nDictionaryName("SelectOptions")
public interface SelectOptionMessage extends DynamicPropertyMessages {

    @Properties.DefaultValue("{0}")
    @Nonnull
    String name(@Nonnull String option);

}
