/*
 * Mail model for an accepted join request. It carries a required entity plus the sender's display
 * name and person id, on top of the shared mail fields.
 */
package de.braretix.onx.mail.business.model;

import de.braretix.onx.common.shared.model.PersonId;

import javax.annotation.Nonnull;

@MailTemplatePath("joinrequestaccepted/joinrequestaccepted.ftl")
public interface EntityJoinRequestAcceptedMailModel extends EntityMailModel.HasEntityMailModel, DefaultMetroMailModel {

    @Nonnull
    String getSenderName();

    @Nonnull
    PersonId getSenderId();
}
