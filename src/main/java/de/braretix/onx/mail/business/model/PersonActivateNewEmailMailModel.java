/*
 * Mail model for confirming a changed email address, carrying the activation URL and the new
 * address. It redeclares getHeader to return a HeaderMailModel.
 */
package de.braretix.onx.mail.business.model;

import javax.annotation.Nonnull;

@MailTemplatePath("personactivatenewemail/personactivatenewemail.ftl")
public interface PersonActivateNewEmailMailModel extends DefaultMetroMailModel {

    @Nonnull
    String getActivationUrl();

    @Nonnull
    String getNewEmailAddress();

    @Override
    HeaderMailModel getHeader();
}
