/*
 * Mail model that pairs an activation link with the default mail fields and an entity that may be
 * absent.
 */
package de.braretix.onx.mail.business.model;

import javax.annotation.Nonnull;

@MailTemplatePath("activationlinkmail/activationlinkmail.ftl")
public interface ActivationLinkMailModel extends DefaultMetroMailModel, EntityMailModel.HasOptionalEntityMailModel {

    @Nonnull
    String getActivationLink();
}
