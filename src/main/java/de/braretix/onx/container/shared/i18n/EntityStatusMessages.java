/*
 * Dynamic i18n dictionary for entity status texts, its keys prefixed with PREFIX and looked up
 * under DICTIONARY_NAME, both constants being referenced by the annotations.
 */
package de.braretix.onx.container.shared.i18n;

import de.braretix.gwt.i18n.dynamic.client.DynamicI18n.DynamicI18nDictionaryName;
import de.braretix.onx.common.shared.property.marker.DynamicPropertyMessages;
import de.braretix.propeye.property.Properties.DefaultValue;
import de.braretix.propeye.property.Properties.KeyPrefix;

import javax.annotation.Nonnull;

@KeyPrefix(EntityStatusMessages.PREFIX)
@DynamicI18nDictionaryName(EntityStatusMessages.DICTIONARY_NAME)
public interface EntityStatusMessages extends DynamicPropertyMessages {

    String DICTIONARY_NAME ="EntityStatusMessages";
    String PREFIX = "Entity/Status/";

    /**
     * The default text is just the argument, so without a translation the status name comes back
     * unchanged.
     */
    @DefaultValue("{0}")
    @Nonnull
    String name(@Nonnull String name);

}
