/*
 * Declares the translatable building blocks shared by account e-mails: notification footer lines,
 * and labels for address confirmation and password reset. Each method returns the text for one
 * key, and only emailNotificationInformation takes an argument, the domain name that fills its {0}
 * slot.
 */
package de.braretix.onx.mail.i18n;

import de.braretix.gwt.i18n.dynamic.client.DynamicI18n;
import de.braretix.onx.common.shared.property.marker.DynamicPropertyMessages;
import de.braretix.propeye.property.Properties;
import de.braretix.propeye.property.Properties.DefaultValue;

import javax.annotation.Nonnull;

@Properties.KeyPrefix(EmailConstants.EMAIL_CONSTANTS_PREFIX)
@DynamicI18n.DynamicI18nDictionaryName("EmailConstants")
public interface EmailConstants extends DynamicPropertyMessages {
  /**
   * Kept as a constant so the KeyPrefix annotation on the interface can reference it, which keeps
   * the annotation and any code using the prefix on the same string.
   */
  public static final String EMAIL_CONSTANTS_PREFIX = "Email/Constants/";

  /**
   * The domain name replaces {0}, so passing a domain D yields "You receive this message since you
   * are registered on D.".
   */
  @DefaultValue("You receive this message since you are registered on {0}.")
  @Nonnull
  String emailNotificationInformation(@Nonnull final String domainName);

  @DefaultValue("Modify e-mail notification settings")
  @Nonnull
  String modifyEmailNotificationSettings();

  @DefaultValue("")
  @Nonnull
  String customFooter();

  @DefaultValue("You have selected a new email address, which need to be confirmed.")
  @Nonnull
  String youHaveNewMail();

  @DefaultValue("Confirm new email address")
  @Nonnull
  String confirmNewEmail();

  @DefaultValue("You can login, after you confirmed your email address")
  @Nonnull
  String toLoginConfirmEmail();

  @DefaultValue("Confirm email address")
  @Nonnull
  String confirmEmail();

  @DefaultValue("Forgot your password?")
  @Nonnull
  String resetPasswordSubject();

  @DefaultValue("Choose new password")
  @Nonnull
  String chooseNewPassword();
}
