/*
 * Holds one mail body twice, as plain text and as HTML, both required.
 */
package de.braretix.onx.mail.business.model;

import javax.annotation.Nonnull;

public interface TextAndHtmlMailModel {

    @Nonnull
    String getText();
    @Nonnull
    String getHtml();
}
