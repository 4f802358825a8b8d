package de.braretix.onx.mail.business.model;

import com.google.common.collect.ImmutableList;

import javax.annotation.Nonnull;

/**
 * The list is immutable and keeps insertion order when rendered.
 */
public interface FooterMailModel {

    @Nonnull
    String getPlatformName();

    @Nonnull
    ImmutableList<UnsubscribeLinkModel> getUnsubscriptionLinks();

    interface HasFooterMailModel {

        @Nonnull
        FooterMailModel getFooter();
    }
}
