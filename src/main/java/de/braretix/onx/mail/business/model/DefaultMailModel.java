/*
 * Base mail fields: a non-null subject and the receiver the mail is addressed to.
 */
package de.braretix.onx.mail.business.model;

import javax.annotation.Nonnull;

public interface DefaultMailModel {

    @Nonnull
    String getSubject();

    @Nonnull
    MailReceiver getReceiver();
}
