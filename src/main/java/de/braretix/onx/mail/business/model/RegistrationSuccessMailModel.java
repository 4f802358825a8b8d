/*
 * Mail model sent after registration, carrying the password reset path, the platform name and a
 * name.
 */
package de.braretix.onx.mail.business.model;

import javax.annotation.Nonnull;

@MailTemplatePath("registration/registrationsuccessmail.ftl")
public interface RegistrationSuccessMailModel extends DefaultMetroMailModel {

    @Nonnull
    String getResetPasswordPath();

    @Nonnull
    String getPlatformName();

    @Nonnull
    String getName();
}
