/*
 * Declares server-only translatable text, with keys under the "Conversation/Messages/" prefix in
 * the "ConversationMessages" dictionary.
 */
package de.braretix.onx.message.i18n;

import de.braretix.gwt.i18n.dynamic.client.DynamicI18n;
import de.braretix.onx.common.business.I18nService;
import de.braretix.onx.common.shared.property.marker.DynamicPropertyMessages;
import de.braretix.propeye.property.Properties;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@Properties.KeyPrefix("Conversation/Messages/")
@DynamicI18n.DynamicI18nDictionaryName("ConversationMessages")
@I18nService.ServerOnly
@ParametersAreNonnullByDefault
public interface ConversationMessages extends DynamicPropertyMessages {

    /**
     * "Deleted user" is the default text whenever no other value is stored for this key.
     */
    @Properties.DefaultValue("Deleted user")
    @Nonnull
    String conversationTitleJustMe();

}
