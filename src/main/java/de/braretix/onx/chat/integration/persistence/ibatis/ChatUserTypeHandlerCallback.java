/*
 * Lets iBATIS read and write ChatUserType columns by enum constant name, handing the enum class to
 * the shared by-name base so it can resolve names back to constants.
 */
package de.braretix.onx.chat.integration.persistence.ibatis;

import de.braretix.onx.chat.shared.model.ChatUserType;
import de.braretix.onx.common.integration.persistence.ibatis.AbstractEnumByNameTypeHandlerCallback;

public class ChatUserTypeHandlerCallback extends AbstractEnumByNameTypeHandlerCallback<ChatUserType> {
  public ChatUserTypeHandlerCallback() {
    super(ChatUserType.class);
  }
}
