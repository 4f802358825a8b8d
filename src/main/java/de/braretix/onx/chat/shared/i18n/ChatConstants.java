package de.braretix.onx.chat.shared.i18n;

import de.braretix.gwt.i18n.dynamic.client.DynamicI18n;
import de.braretix.onx.common.shared.property.marker.DynamicPropertyConstants;
import de.braretix.propeye.property.Properties;

/**
 * Dynamic constants.
 */
@Properties.KeyPrefix("Chat/Constants/")
@DynamicI18n.DynamicI18nDictionaryName("ChatConstants")
public interface ChatConstants extends DynamicPropertyConstants {

	/**
	 * Filter type label chat.
	 */
	@Properties.DefaultValue("Chat")
	String filterTypeLabelChat();

	/**
	 * Filter type label chats.
	 */
	@Properties.DefaultValue("Chats")
	String filterTypeLabelChats();

	/**
	 * All Chats
	 */
	@Properties.DefaultValue("All Chats")
	String allChats();

	/**
	 * Chat
	 */
	@Properties.DefaultValue("Chat")
	String chat();
}
