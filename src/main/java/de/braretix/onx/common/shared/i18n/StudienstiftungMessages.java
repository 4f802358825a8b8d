package de.braretix.onx.common.shared.i18n;

import de.braretix.gwt.i18n.dynamic.client.DynamicI18n;
import de.braretix.onx.common.shared.property.marker.DynamicPropertyMessages;
import de.braretix.propeye.property.Properties;

import javax.annotation.Nonnull;

/**
 * Every key is read under the KeyPrefix path and served through the dynamic dictionary named here.
 * DefaultValue holds the English text for the key.
 */
@Properties.KeyPrefix("/Studienstiftung/Messages/")
@DynamicI18n.DynamicI18nDictionaryName("StudienstiftungMessages")
public interface StudienstiftungMessages extends
        DynamicPropertyMessages {
    /**
     * The email address you provided does not match any address known in our database. Please contact the support team.
     */
    @Properties.DefaultValue("The email address you provided does not match any address known in our database. Please contact the support team.")
    @Nonnull
    String unknownAccount();
}
