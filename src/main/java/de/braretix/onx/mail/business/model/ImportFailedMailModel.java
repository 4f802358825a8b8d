/*
 * Mail model reporting a failed import, with its error text and the end date already formatted as
 * a string.
 */
package de.braretix.onx.mail.business.model;

import javax.annotation.Nonnull;

@MailTemplatePath("importresultmail/importfailed.ftl")
public interface ImportFailedMailModel extends DefaultMetroMailModel {

    @Nonnull
    String getError();

    @Nonnull
    String getEndDate();
}
