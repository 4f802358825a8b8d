/*
 * Builds internal links and URL strings for items and for ids across modules. LinkType picks the
 * form of each string: URL, path or fragment. Item links come in relative and absolute forms, and
 * both need an authorization context with locale. Helper methods convert between absolute URLs and
 * paths, make relative URLs absolute, and add the host or the host with context path; the variants
 * that take a subdomain target a tenant's host. All parameters are non-null by default, and only
 * the profile URL methods accept null input or may return null.
 */
package de.braretix.onx.common.business;

import de.braretix.onx.album.shared.model.AlbumId;
import de.braretix.onx.album.shared.model.AlbumImageId;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithLocale;
import de.braretix.onx.common.shared.model.JCMediaContentId;
import de.braretix.onx.common.shared.model.Link;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.document.shared.model.DocumentId;
import de.braretix.onx.drive.business.model.DriveDocumentItem;
import de.braretix.onx.drive.shared.model.DriveDocumentId;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.survey.shared.model.SurveyId;
import de.braretix.onx.videolink.shared.model.VideolinkId;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageId;

import java.net.MalformedURLException;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface InternalLinkService {

    /**
     * Passed to each getter to choose which form of address string it returns.
     */
    public static enum LinkType {

        URL, PATH, FRAGMENT;
    }

    @Nonnull
    Link linkToItem(Item< ?> item, AuthorizationCheckContextWithLocale authorizationContext);

    /**
     * Same as linkToItem, but gives an absolute link.
     */
    @Nonnull
    Link linkToItemAbsolute(Item< ?> item, AuthorizationCheckContextWithLocale authorizationContext);

    @Nonnull
    String makeURL(String absoluteUrl);

    /**
     * Absolute URL of the given path (e.g. "/chat/") on the host of the tenant with the given
     * subdomain.
     */
    @Nonnull
    String makeURL(String path, String subdomain);

    @Nonnull
    String makePath(String absoluteUrl);

    @Nonnull
    String getImageUrl(AlbumImageId id, LinkType linkType);

    @Nonnull
    String getAlbumUrl(AlbumId id, LinkType linkType);

    /**
     * The id may be null and so may the result, so callers must check before using the URL.
     */
    @CheckForNull
    String getProfileUrl(@Nullable PersonId id, LinkType linkType);

    @CheckForNull
    String getProfileUrl(@Nullable DBPerson id, LinkType linkType);

    @Nonnull
    String getEntityUrl(EntityId id, LinkType linkType);

    @Nonnull
    String getDocumentUrl(DocumentId id, LinkType linkType);

    @Nonnull
    String getVideoUrl(VideolinkId id, LinkType linkType);

    @Nonnull
    String getUrlForMicroblogEntry(WorkstreamMessageId id, LinkType linkType);

    @Nonnull
    String getSurveyUrl(SurveyId id, LinkType linkType);

    /**
     * The only method here that declares MalformedURLException; makeAbsolute below declares no
     * checked exception.
     */
    @Nonnull
    String makeRelativeUrlAbsolute(String relativeUrl) throws MalformedURLException;

    @Nonnull
    String getWorkstreamAttachmentUrl(WorkstreamMessageId messageId, JCMediaContentId mediaContentId);

    @Nonnull
    String makeAbsolute(String relativeUrl);

    @Nonnull
    String addHost(String relativeUrl);

    /**
     * Like addHost, but on the host of the tenant with the given subdomain (a blank subdomain gives the system
     * host): protocol, host and context path in front of the relative URL.
     */
    @Nonnull
    String addHostWithContextPath(String relativeUrl, @Nullable String subdomain);

    @Nonnull
    String getDriveDocumentUrl(DriveDocumentId id, LinkType linkType);

    /**
     * Overload for an already loaded item instead of an id.
     */
    @Nonnull
    String getDriveDocumentUrl(DriveDocumentItem item, LinkType linkType);

    /**
     * Points at the comments of a drive document, in the form chosen by LinkType.
     */
    @Nonnull
    String getDriveDocumentCommentsUrl(DriveDocumentItem item, LinkType linkType);
}
