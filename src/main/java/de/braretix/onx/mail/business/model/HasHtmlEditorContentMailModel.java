/*
 * Mixin for mail models that expose content blocks; the wildcard lets implementers return a list
 * of any ContentBlock subtype.
 */
package de.braretix.onx.mail.business.model;

import java.util.List;

import javax.annotation.Nonnull;

public interface HasHtmlEditorContentMailModel {

    @Nonnull
    List<? extends ContentBlock> getContents();
}
