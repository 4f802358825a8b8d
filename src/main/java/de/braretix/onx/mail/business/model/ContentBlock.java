/*
 * One content section of a mail, given as a headline plus an HTML body.
 */
package de.braretix.onx.mail.business.model;

import javax.annotation.Nonnull;

public interface ContentBlock {

    @Nonnull
    String getHeadline();

    @Nonnull
    String getHtmlContent();
}
