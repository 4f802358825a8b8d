/*
 * Holds a chat system user's password and its optional expiry date. iBATIS fills it through the
 * setters, and toString hides the password itself.
 */
package de.braretix.onx.chat.integration.persistence.ibatis.model;

import com.google.common.base.MoreObjects;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;

@ParametersAreNonnullByDefault
public class ExpiringChatSystemUserPasswordIbatisModel {

  private String _password;
  private DateTime _validUntil;

  @Nonnull
  public String getPassword() {
    return _password;
  }

  public void setPassword(String password) {
    _password = password;
  }

  @CheckForNull
  public DateTime getValidUntil() {
    return _validUntil;
  }

  public void setValidUntil(@Nullable DateTime validUntil) {
    _validUntil = validUntil;
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
                      .add("password", _password != null ? "<password>" : null)
                      .add("validUntil", _validUntil)
                      .toString();
  }
}
