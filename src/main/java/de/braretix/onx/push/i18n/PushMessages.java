/*
 * Server-only dynamic message dictionary, read under the key prefix "Push/Messages/". It supplies
 * default texts for push message labels, and each method fills {0} with the given type
 * description.
 */
package de.braretix.onx.push.i18n;

import de.braretix.gwt.i18n.dynamic.client.DynamicI18n;
import de.braretix.onx.common.business.I18nService;
import de.braretix.onx.common.shared.property.marker.DynamicPropertyMessages;
import de.braretix.propeye.property.Properties;

import javax.annotation.Nonnull;

/**
 * Push dynamic properties.
 */
@Properties.KeyPrefix("Push/Messages/")
@DynamicI18n.DynamicI18nDictionaryName("PushMessages")
@I18nService.ServerOnly
public interface PushMessages extends DynamicPropertyMessages {

    /**
     * With the default text, newImage("PNG") returns "Image: PNG".
     */
    @Properties.DefaultValue("Image: {0}")
    @Nonnull
    String newImage(String typeDescription);

    @Properties.DefaultValue("Document: {0}")
    @Nonnull
    String newDocument(String typeDescription);
}
