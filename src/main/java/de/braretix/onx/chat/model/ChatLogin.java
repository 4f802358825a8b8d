/*
 * Turns a login string into the chat user type and person id it encodes. A ChatLogin is built only
 * through parse, and only when the person id part parses.
 */
package de.braretix.onx.chat.model;

import com.google.common.base.MoreObjects;

import de.braretix.onx.chat.shared.model.ChatUserType;
import de.braretix.onx.common.shared.model.PersonId;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

public final class ChatLogin {

  private final ChatUserType _type;
  private final PersonId _personId;

  private ChatLogin(final @Nonnull PersonId personId, final @Nonnull ChatUserType type) {
    _personId = personId;
    _type = type;
  }

  @CheckForNull
  public static ChatLogin parse(final @Nonnull String login) {
    // The type is determined from the whole login first, because its prefix length decides where
    // the person id starts.
    final ChatUserType type = ChatUserType.getType(login);
    // The characters after the type's prefix are handed to PersonId.parse. For a prefix of length
    // 3, the parse starts at index 3.
    final PersonId personId = PersonId.parse(login.substring(type.getPrefix().length()));
    // A failed person id parse yields null rather than an exception, so callers have to check the
    // result.
    return personId == null ? null : new ChatLogin(personId, type);
  }

  @Nonnull
  public ChatUserType getType() {
    return _type;
  }

  @Nonnull
  public PersonId getPersonId() {
    return _personId;
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
                      .add("type", _type)
                      .add("personId", _personId)
                      .toString();
  }

}
