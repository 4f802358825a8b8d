/*
 * Mail model listing a person's stored profile. It holds the receiver, person id, names, email, an
 * optional external id, a URL and the profile fields as a string map. It extends no other
 * interface, so it declares its receiver itself and has no subject getter.
 */
package de.braretix.onx.mail.business.model;

import de.braretix.onx.common.shared.model.PersonId;

import java.util.Map;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

@MailTemplatePath("profile/profiledata_body.ftl")
public interface ProfileDataMailModel {

    @Nonnull
    MailReceiver getReceiver();

    @Nonnull
    PersonId getPersonId();

    @Nonnull
    String getFirstname();

    @Nonnull
    String getLastname();

    @Nonnull
    String getEmail();

    @CheckForNull
    String getExternalId();

    @Nonnull
    String getUrl();

    @Nonnull
    Map<String, String> getProfileData();
}
