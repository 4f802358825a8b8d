/*
 * Mail model for a password reset mail, carrying the reset path, the platform name and the boolean
 * isShowInActiveText.
 */
package de.braretix.onx.mail.business.model;

import javax.annotation.Nonnull;

@MailTemplatePath("passwordforgotten/passwordforgotten.ftl")
public interface PasswordForgottenMailModel extends DefaultMetroMailModel {

    @Nonnull
    String getResetPasswordPath();

    @Nonnull
    String getPlatformName();

    boolean isShowInActiveText();
}
