/*
 * Exposes drive documents over REST. Two token-gated endpoints under /unauthorized return a
 * document's content or a thumbnail built from internal drive API URLs. An authorized endpoint
 * creates a document access token and returns a download URL carrying it, and two more endpoints
 * list a parent's file documents through search or fetch one document by id. The unauthorized
 * endpoints accept a token and validate it against the requested document with the document
 * service before building any internal URL. Proxied responses keep only the content length,
 * disposition and type headers of the underlying resource.
 */
package de.braretix.connect.api.document.controller;

import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;

import de.braretix.api.connect.common.exception.NoSuchElementApiException;
import de.braretix.connect.api.common.exception.mvc.ApiViewException;
import de.braretix.connect.api.common.exception.mvc.IllegalArgumentApiViewException;
import de.braretix.connect.api.common.exception.mvc.PermissionDeniedApiViewException;
import de.braretix.connect.api.common.model.ThumbnailSize;
import de.braretix.connect.api.document.converter.DocumentTeaserConverterFactory;
import de.braretix.connect.api.document.model.Document;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.authorization.business.SearchAuthorizationCheckContext;
import de.braretix.onx.authorization.common.AuthorizedContext;
import de.braretix.onx.chat.model.ResourceWithHeaders;
import de.braretix.onx.common.rest.StringLiteral;
import de.braretix.onx.common.server.model.URLResourceWithHeaders;
import de.braretix.onx.common.service.UrlService;
import de.braretix.onx.common.shared.model.action.StaticAction;
import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.document.business.DocumentService;
import de.braretix.onx.document.server.model.DocumentAccessTokenId;
import de.braretix.onx.drive.business.DriveDocumentItemService;
import de.braretix.onx.drive.business.model.DriveDocumentItem;
import de.braretix.onx.drive.business.model.DriveDocumentPublicity;
import de.braretix.onx.drive.shared.model.DriveDocumentId;
import de.braretix.onx.searchnew.business.SearchService;
import de.braretix.onx.searchnew.shared.model.DriveDocumentSearchResultBadgeModel;
import de.braretix.onx.searchnew.shared.model.FederatedSearchResultEntry;
import de.braretix.onx.searchnew.shared.model.SearchContext;
import de.braretix.onx.searchnew.shared.model.SearchContextModel;
import de.braretix.onx.searchnew.shared.model.SearchFacetContainsParameters;
import de.braretix.onx.searchnew.shared.model.SearchFacetParameters;
import de.braretix.onx.searchnew.shared.model.SearchResult;
import de.braretix.onx.searchnew.shared.model.SortType;
import de.braretix.onx.searchnew.shared.model.StaticFilterType;
import de.braretix.onx.searchnew.shared.model.StaticSearchFacet;
import de.braretix.onx.thumbor.business.ThumborService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.Authorization;

import java.net.MalformedURLException;
import java.util.Locale;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.io.Resource;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("${api.root}/v1/document")
@Api(tags = "Document")
@ParametersAreNonnullByDefault
public class DocumentController {

    private static final String DOCUMENT_ID_PATH_VARIABLE = "documentId";

    private static final String PARENT_ID_PATH_VARIABLE = "parentId";

    public static final String DOCUMENT_DOWNLOAD = "download";

    public static final String DOCUMENT_THUMBNAIL = "thumbnail";

    /**
     * Names are lower-cased once here, and the header filter lower-cases incoming names before the
     * lookup. Matching is therefore case-insensitive: "CONTENT-TYPE" is kept, while headers such
     * as Set-Cookie are dropped.
     */
    private static final ImmutableSet<String> DOWNLOAD_HEADERS =
            ImmutableSet.of("Content-Length".toLowerCase(Locale.ENGLISH),
                    "Content-Disposition".toLowerCase(Locale.ENGLISH),
                    "Content-Type".toLowerCase(Locale.ENGLISH));

    private final DocumentService _documentService;

    private final DriveDocumentItemService _driveDocumentService;

    private final DocumentTeaserConverterFactory _converterFactory;

    private final UrlService _urlService;

    private final SearchService _searchService;

    private final ThumborService _thumborService;

    /**
     * Base URL prepended to the download path for the content endpoint.
     */
    @Value("${just-drive.internalApi.url}")
    private String _internalDriveApiUrl;

    /**
     * Base URL prepended to the same download path when building the thumbnail source.
     */
    @Value("${just-drive.internalApi.host.url}")
    private String _internalDriveApiHostUrl;


    /**
     * Services arrive through the constructor, while the two URL fields are injected afterwards.
     * The URL fields are therefore still null inside this constructor.
     */
    @Autowired
    public DocumentController(final DocumentService documentService,
            final DriveDocumentItemService driveDocumentService, DocumentTeaserConverterFactory converterFactory,
            UrlService urlservice, SearchService searchService, ThumborService thumborService) {
        _documentService = documentService;
        _driveDocumentService = driveDocumentService;
        _converterFactory = converterFactory;
        _urlService = urlservice;
        _searchService = searchService;
        _thumborService = thumborService;
    }

    /**
     * The inline parameter has no default, so it is required, and a request without it is rejected
     * before this method runs.
     */
    @RequestMapping(
            value = "/unauthorized/download/{documentId}",
            method = RequestMethod.GET,
            produces = "*/*")
    @Nonnull
    @ApiOperation(
            value = "Get attachment within a conversation by it's document id",
            authorizations = { @io.swagger.annotations.Authorization(value = "oauth2") })
    public ResponseEntity<Resource> getAttachmentUnauthorized(
            @PathVariable(DOCUMENT_ID_PATH_VARIABLE) final DriveDocumentId documentId,
            @RequestParam(value = "token") final String token,
            @RequestParam(value = "inline") final boolean inline) throws ApiViewException {
        final DocumentAccessTokenId accessToken = new DocumentAccessTokenId(token);
        // The token must be valid for this specific document; a token issued for another document
        // is refused before any internal URL is built.
        if (!_documentService.isDocumentAccessTokenValid(accessToken, documentId)) {
            throw new PermissionDeniedApiViewException(
                    "The provided document access token " + token + " is invalid for document " + documentId);
        }

        final String documentDownloadUrl = getDocumentDownloadUrl(documentId);
        final ResourceWithHeaders attachmentResource = new DriveDocumentResource(documentDownloadUrl);

        // Only the whitelisted headers are copied from the resource into the response.
        final MultiValueMap<String, String> headers = createHeadersFromResource(attachmentResource);
        if (inline) {
            // The set call replaces every copied Content-Disposition value, for example
            // "attachment; filename=a.pdf", with a bare "inline". Any filename is dropped in the
            // process.
            headers.set("Content-Disposition", "inline");
        }

        return new ResponseEntity<>(attachmentResource, headers, HttpStatus.OK);
    }

    @RequestMapping(
            value = "/unauthorized/{documentId}/thumbnail",
            method = RequestMethod.GET,
            produces = "*/*")
    @Nonnull
    @ApiOperation(value = "Get a thumbnail for drive document, if available",
            authorizations = { @io.swagger.annotations.Authorization(value = "oauth2") })
    public ResponseEntity<Resource> getThumbnail(
            @PathVariable(DOCUMENT_ID_PATH_VARIABLE) final DriveDocumentId documentId,
            @RequestParam(value = "token") final String token) throws ApiViewException {
        final DocumentAccessTokenId accessToken = new DocumentAccessTokenId(token);
        if (!_documentService.isDocumentAccessTokenValid(accessToken, documentId)) {
            throw new PermissionDeniedApiViewException(
                    "The provided document access token " + token + " is invalid for document " + documentId);
        }

        // Looks up the single requested id among public documents and picks its entry from the
        // returned map. An unknown id yields null and is reported as not found.
        final DriveDocumentItem document =
                _driveDocumentService.getByIds(DriveDocumentPublicity.PUBLIC, ImmutableSet.of(documentId))
                        .get(documentId);
        if (document == null) {
            throw new NoSuchElementApiException();
        }
        final String documentDownloadUrlForThumbnail = getDocumentDownloadUrlForThumbnail(documentId);

        // The mime type is passed along so the thumbnail service can decide whether a thumbnail
        // can be made for this type of file.
        return getThumbnailResource(documentDownloadUrlForThumbnail, document.getMimeType());
    }

    private @Nonnull String getDocumentDownloadUrl(final DriveDocumentId documentId) {
        // For id 42, appends "/file/42/download" to the configured internal API base.
        return _internalDriveApiUrl + getDocumentDownloadPath(documentId);
    }

    /** Download URL on the internal drive API host, used as thumbnail source. */
    private @Nonnull String getDocumentDownloadUrlForThumbnail(final DriveDocumentId documentId) {
        return _internalDriveApiHostUrl + getDocumentDownloadPath(documentId);
    }

    private @Nonnull String getDocumentDownloadPath(final DriveDocumentId documentId) {
        return "/file/" + documentId.getId() + "/download";
    }

    private @Nonnull ResponseEntity<Resource> getThumbnailResource(final String imageUrl, final String mimeType)
            throws IllegalArgumentApiViewException {
        try {
            // The size is fixed to the MOBILE preset; callers cannot request another thumbnail
            // size.
            final ThumbnailSize size = ThumbnailSize.MOBILE;
            final String thumbnailUrl =
                    _thumborService.getThumbnailUrl(imageUrl, mimeType, size.getWidth(), size.getHeight());

            // A null URL means the thumbnail service produced no thumbnail for this source and
            // type. The caller gets an illegal-argument error instead of an empty body.
            if (thumbnailUrl == null) {
                throw new IllegalArgumentApiViewException("No thumbnail available.");
            }

            final ResourceWithHeaders thumbnailResource = new URLResourceWithHeaders(thumbnailUrl);
            return new ResponseEntity<>(thumbnailResource, createHeadersFromResource(thumbnailResource), HttpStatus.OK);
        } catch (MalformedURLException e) {
            // A MalformedURLException from anywhere in the try block is reported as an invalid
            // image URL.
            throw new IllegalArgumentApiViewException("Invalid imageURL");
        }
    }

    private @Nonnull MultiValueMap<String, String> createHeadersFromResource(final ResourceWithHeaders resource) {
        // Null header names are skipped before lower-casing. The filtered view is copied into a
        // new map, so the inline branch can replace Content-Disposition without touching the
        // resource's own header map.
        return new LinkedMultiValueMap<>(Maps.filterKeys(resource.getHeaders(),
                headerName -> headerName != null && DOWNLOAD_HEADERS.contains(headerName.toLowerCase(Locale.ENGLISH))));
    }

    @RequestMapping(value = "/documents/{" + PARENT_ID_PATH_VARIABLE + "}",
            method = RequestMethod.GET)
    @ApiOperation(value = "Return documents by parent id, ordered by modification date.",
            authorizations = { @io.swagger.annotations.Authorization(value = "oauth2") })
    public @ResponseBody @Nonnull ImmutableList<Document> getDocumentsByParentId(
            @PathVariable(PARENT_ID_PATH_VARIABLE) final GlobalId parentId,
            @RequestParam(value = "limit", defaultValue = "10") final int limit,
            @RequestParam(value = "offset", defaultValue = "0") final int offset,
            @AuthorizedContext final SearchAuthorizationCheckContext authContext) {

        // Restricts results to entries whose drive document type facet contains FILE, so other
        // document types are excluded.
        SearchFacetParameters searchFacetParams = new SearchFacetContainsParameters(
                StaticSearchFacet.DRIVE_DOCUMENT_TYPE, DriveDocumentSearchResultBadgeModel.DocumentType.FILE.name());

        // Query "*" with the entity context limits the search to items under the parent. Results
        // are sorted by SortType.ACTIVITY, and offset and limit page through them. The caller's
        // search context is passed so the search service can apply its authorization checks.
        final SearchResult<FederatedSearchResultEntry> searchResult = _searchService.search("*",
                ImmutableSet.of(StaticFilterType.DOCUMENTS), SortType.ACTIVITY,
                SearchContextModel.create(SearchContext.ENTITY, parentId), null, searchFacetParams, offset, limit,
                authContext);

        // Keeps only drive document badge entries and drops those the converter maps to null. A
        // page can hold fewer than limit items: with limit 10 and 10 hits, two of which fail to
        // convert, the list has 8 documents.
        return FluentIterable.from(searchResult.getResults())
                .filter(DriveDocumentSearchResultBadgeModel.class)
                .transform(_converterFactory::convertDocumentFromSearchResultEntry)
                .filter(Predicates.notNull())
                .toList();
    }

    /**
     * Return the URL for downloading the drive-document with the given id, or {@code null} if the document does not
     * exist.
     */
    @RequestMapping(value = "/url/{documentId}", method = RequestMethod.GET)
    @ApiOperation(value = "Return the URL for downloading the drive-document with the given id, "
            + "or null if the document does not exist.",
            authorizations = { @io.swagger.annotations.Authorization(value = "oauth2") })
    @CheckForNull
    public @ResponseBody StringLiteral getDocumentDownloadUrl(
            @PathVariable(DocumentController.DOCUMENT_ID_PATH_VARIABLE) final DriveDocumentId documentId,
            @RequestParam(value = "inline", defaultValue = "false") final boolean inline,
            @AuthorizedContext final AuthorizationCheckContextWithUserId authContext) {
        // The read permission is checked before a token is created, so no token is issued for a
        // document the caller may not read.
        authContext.check(documentId, StaticAction.DOCUMENT_READ);
        final DocumentAccessTokenId accessToken = _documentService.createDocumentAccessToken(documentId);
        // A null token is turned into an IllegalStateException, so the endpoint fails instead of
        // returning a URL without a token.
        if (accessToken == null) {
            throw new IllegalStateException("Could not create a document access token.");
        }

        // The inline flag is handed to the URL service, which builds the download URL from the id
        // and the new token.
        return StringLiteral.fromString(_urlService.getDocumentDownloadUrl(documentId, accessToken, inline));
    }

    @RequestMapping(value = "/{documentId}", method = RequestMethod.GET)
    @ApiOperation(value = "Returns the document with the given ID.",
            authorizations = { @io.swagger.annotations.Authorization(value = "oauth2") })
    public @ResponseBody @Nonnull Document getDriveDocumentById(
            @PathVariable(DOCUMENT_ID_PATH_VARIABLE) final DriveDocumentId documentId,
            @AuthorizedContext final AuthorizationCheckContextWithUserId authorizationContext) {
        // The document is fetched before the permission check, so a missing id yields not found
        // regardless of the caller's rights.
        final DriveDocumentItem driveDoc =
                _driveDocumentService.getByIds(DriveDocumentPublicity.PUBLIC, ImmutableSet.of(documentId))
                        .get(documentId);
        if (driveDoc == null) {
            throw new NoSuchElementApiException();
        }

        // The cast selects the check overload taking an Item, which runs the read permission check
        // against the loaded document.
        authorizationContext.check((Item) driveDoc, StaticAction.DOCUMENT_READ);

        // Only reached when the document exists and the read check has returned.
        return _converterFactory.convertFromDriveDocument(driveDoc);
    }
}
