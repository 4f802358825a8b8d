/*
 * Display names for dynamic attributes, looked up under keys that start with PREFIX in the
 * dictionary named by the annotation.
 */
package de.braretix.onx.common.shared.model.attributes;

import de.braretix.gwt.i18n.dynamic.client.DynamicI18n;
import de.braretix.onx.common.shared.property.marker.DynamicPropertyMessages;
import de.braretix.propeye.property.Properties;

import javax.annotation.Nonnull;

@Properties.KeyPrefix(DynamicEntityAttributesMessages.PREFIX)
@DynamicI18n.DynamicI18nDictionaryName("DynamicEntityAttributes")
public interface DynamicEntityAttributesMessages extends DynamicPropertyMessages {

    public static final String PREFIX = "Entity/Attributes/";

    /**
     * With no translation, the default pattern {0} shows the given attribute id.
     */
    @Nonnull
    @Properties.DefaultValue("{0}")
    String name(@Nonnull DynamicAttributeId attributeId);

}
