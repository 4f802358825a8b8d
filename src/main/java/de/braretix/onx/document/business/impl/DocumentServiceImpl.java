/*
 * Resolves file types for documents and manages short-lived document access tokens. File types
 * come from the DAO and are kept in two entries of one cache region: a map keyed by id and a map
 * keyed by string, which the mime-type and file-name lookup scans. Icon URLs are derived through
 * the file-name lookup. Tokens are random UUIDs stored with an expiry of five minutes after the
 * injected clock's current time. Validation loads the stored token, compares its document id and
 * deletes the token as soon as it is found expired, while a separate call purges every token that
 * expired before now.
 */
package de.braretix.onx.document.business.impl;

import com.ellebex.toro.cache.CacheKey;
import com.ellebex.toro.cache.CacheName;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.business.CacheHelper;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.document.business.DocumentService;
import de.braretix.onx.document.integration.persistence.DocumentDAO;
import de.braretix.onx.document.server.model.DBDocumentAccessToken;
import de.braretix.onx.document.server.model.DocumentAccessTokenId;
import de.braretix.onx.document.shared.model.FileType;
import de.braretix.toolbox.clock.Clock;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.commons.lang.StringUtils;
import org.joda.time.DateTime;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Implementierung des {@link DocumentService}.
 */
@Service("documentService")
public class DocumentServiceImpl implements DocumentService {
	/**
	 * Cache-Name für den {@link DocumentService}.
	 */
	private enum DocumentServiceCacheName implements CacheName {
		/**
		 * Generischer Cache Bereich.
		 */
		GENERIC("DocumentService.Generic"),
		;

		/**
		 * Each constant carries its region name, which getCacheName hands to the cache layer.
		 */
		private DocumentServiceCacheName(@Nonnull final String cacheName) {
			_cacheName = cacheName;
		}

		@Override
		public String getCacheName() {
			return _cacheName;
		}

		private final String _cacheName;
	}

	/**
	 * Cache key for the id-to-type map built in getFileTypes; it lives in the same GENERIC region
	 * as FILE_TYPES but under a different key string.
	 */
	private static final CacheKey FILE_TYPES_KEY = new CacheKey(DocumentServiceCacheName.GENERIC,
			"DOCUMENT_FILE_TYPES");
	/**
	 * Cache key for the string-keyed map that the DAO's getFileTypesMap returns.
	 */
	private static final CacheKey FILE_TYPES = new CacheKey(DocumentServiceCacheName.GENERIC, "FILE_TYPES");

	/**
	 * Five minutes in milliseconds, 5 × 60 × 1000 = 300000, cast to int for DateTime.plusMillis.
	 */
	private static final int DOCUMENT_ACCESS_TOKEN_VALIDITY = (int) TimeUnit.MINUTES.toMillis(5L);

	private final CacheHelper _cacheHelper;
	private final Clock _clock;

	private final DocumentDAO _documentDAO;

	/**
	 * Konstruktor.
	 *
	 * @param documentDAO
	 *            Der DocumentDAO
	 * @param cacheHelper
	 *            Der CacheHelper
	 * @param clock
	 *            Die Uhr
	 */
	@Autowired
	@ParametersAreNonnullByDefault
	public DocumentServiceImpl(final DocumentDAO documentDAO, final CacheHelper cacheHelper, final Clock clock) {
		_documentDAO = documentDAO;
		_cacheHelper = cacheHelper;
		_clock = clock;
	}

	@Override
	public String getIconUrl(final String documentPath) {
		// Goes through the file-name path with no mime type, so only the extension match or the
		// fallback entry decides the icon.
		return getFileTypeByFileName(documentPath).getIconUrl();
	}

	@Override
	public Map<Long, FileType> getFileTypes() {
		// Indexes the DAO's list by FileType id; if two types share an id, the later one in the
		// list overwrites the earlier.
		return _cacheHelper.getFromCache(FILE_TYPES_KEY, () -> {
			final Map<Long, FileType> ftMap = new HashMap<>();
			for (final FileType t : _documentDAO.getFileTypes()) {
				ftMap.put(t.getId(), t);
			}
			return ftMap;
		});
	}

	/**
	 * @return Eine Map von mimeTypes/Dateiendungen auf den Dateityp.
	 */
	@Nonnull
	private Map<String, FileType> getFileTypesMap() {
		return _cacheHelper.getFromCache(FILE_TYPES, _documentDAO::getFileTypesMap);
	}

	@Override
	public Map<Long, FileType> getFileTypesByIds(final Collection<Long> ids) {
		// Reads the cached id map instead of querying the DAO per id.
		final Map<Long, FileType> allTypes = getFileTypes();

		final Map<Long, FileType> res = new HashMap<>(allTypes.size());
		// Ids with no known type are skipped, so the result can be smaller than ids; for ids {1,
		// 99} where only 1 exists, the result holds just 1.
		for (final Long id : ids) {
			final FileType t = allTypes.get(id);
			if (t != null) {
				res.put(id, t);
			}
		}
		return res;
	}

	@Override
	public FileType getFileTypeByFileName(final String filename) {
		return getFileTypeByMimeTypeOrFileName(null, filename);
	}

	@Override
	public FileType getFileTypeByMimeTypeOrFileName(final String mimeType, final String filename) {
		final Map<String, FileType> types = getFileTypesMap();

		// First, test mime type.
		if (StringUtils.isNotBlank(mimeType)) {
			for (final FileType type : types.values()) {
				// The match is exact and case-sensitive, and the first hit in the map's iteration
				// order wins.
				if (type.getMimeType().equals(mimeType)) {
					return type;
				}
			}
		}
		// Then, test file name extension
		if (StringUtils.isNotBlank(filename)) {
			// Lowercasing lets "Report.PDF" become "report.pdf", which ends with ".pdf" for a type
			// whose extension is "pdf".
			final String lowerFilename = filename.toLowerCase();
			for (final FileType type : types.values()) {
				if (lowerFilename.endsWith("." + type.getExtension())) {
					return type;
				}
			}
		}

		// Reached when both inputs are blank or nothing matched; the result is whatever the map
		// holds under the empty key.
		final FileType defaultType = types.get("");
		return defaultType;
	}

	@Override
	public boolean isDocumentAccessTokenValid(final DocumentAccessTokenId token, final ItemId documentId) {
		return isDocumentAccessTokenValid(token, documentId.asString());
	}

	@Override
	public boolean isDocumentAccessTokenValid(final DocumentAccessTokenId token, final String documentId) {
		final DBDocumentAccessToken accessToken = _documentDAO.getDocumentAccessToken(token);

		// An unknown token is invalid and needs no cleanup.
		if (accessToken == null) {
			return false;
		}

		// The && short-circuits, so the expiry check and its delete only run when the document id
		// matches.
		return documentId.equals(accessToken.getDocumentId()) && !checkTokenExpired(accessToken);
	}

	private boolean checkTokenExpired(@Nonnull final DBDocumentAccessToken token) {
		// isBefore is strict, so a token whose expiry equals the current instant still counts as
		// valid.
		final boolean isExpired = token.getTokenExpiry().isBefore(_clock.now());
		if (isExpired) {
			// Deletes the expired token during the check, so a second validation of it finds no
			// row and returns false through the null branch.
			_documentDAO.deleteDocumentAccessTokens(ImmutableSet.of(token.getToken()));
		}
		return isExpired;
	}

	@Override
	public DocumentAccessTokenId createDocumentAccessToken(final ItemId documentId) {
		return createDocumentAccessToken(documentId.asString());
	}

	@Override
	public DocumentAccessTokenId createDocumentAccessToken(final String documentId) {
		// create the token
		final DocumentAccessTokenId token = createNewToken();
		// Expiry is the clock's now plus 300000 ms, i.e. five minutes later.
		final DateTime tokenExpiry = _clock.now().plusMillis(DOCUMENT_ACCESS_TOKEN_VALIDITY);

		// insert it into the database
		final int rowsAffected = _documentDAO.createDocumentAccessToken(token, tokenExpiry, documentId);
		// The caller gets the token only if the insert reported exactly one affected row; any
		// other count yields null.
		return rowsAffected == 1 ? token : null;
	}

	@Nonnull
	private DocumentAccessTokenId createNewToken() {
		// A random UUID string is the whole token value; it is not derived from the document id.
		return new DocumentAccessTokenId(UUID.randomUUID().toString());
	}

	@Override
	public void deleteExpiredDocumentAccessTokens() {
		// Bulk cleanup for tokens that no validation call has reached; it uses the same clock as
		// the expiry check.
		_documentDAO.removeTokensExpiredBefore(_clock.now());
	}

}
