/*
 * Calls the drive service's internal HTTP API for maintenance jobs, status and version checks,
 * file uploads, moves and deletions. Two RestClient instances share one base URL from
 * configuration: one adds the injected copyAuthHeaderInitializer to each request, the other sends
 * requests without it. Most operations turn a RestClientException into a ServiceException through
 * logAndThrow. isAvailable, hasSameJucoVersion and deleteDocument log the failure and return
 * false. checkHealth converts only error-status responses. The server version is read once at
 * construction and kept for the version comparison.
 */
package de.braretix.onx.drive.business.impl;

import com.ellebex.toro.common.shared.model.ServiceException;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.drive.business.DriveInternalApiConnector;
import de.braretix.onx.drive.business.model.DriveChangePurpose;
import de.braretix.onx.drive.business.model.DriveUploadResultModel;
import de.braretix.onx.drive.shared.model.DriveDocumentId;
import de.braretix.onx.server.business.JucoServerVersionService;
import de.braretix.onx.server.model.JucoVersion;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.jspecify.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.core.io.FileSystemResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.client.ClientHttpRequestInitializer;
import org.springframework.stereotype.Service;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestClient;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestClientResponseException;

import tools.jackson.databind.JsonNode;

@Service
public class DriveInternalApiConnectorImpl implements DriveInternalApiConnector {

	private static final Logger LOGGER = LoggerFactory.getLogger(DriveInternalApiConnectorImpl.class);

	/**
	 * Client without the extra request initializer, used for the admin jobs, status, version and
	 * health calls, migration, both multipart uploads and deleteDocument.
	 */
	private final RestClient _anonymousRestClient;
	/**
	 * Client carrying copyAuthHeaderInitializer on every request; only deleteFile, uploadTempFile
	 * and moveTempFileToItem use it.
	 */
	private final RestClient _restClientWithAuthHeader;
	/**
	 * Fixed for the lifetime of this bean, so hasSameJucoVersion compares against the version
	 * current at construction.
	 */
	private final String _jucoVersion;

	@Autowired
	public DriveInternalApiConnectorImpl(
		@Value("${just-drive.internalApi.url}") final String driveInternalApiUrl,
		final RestClient.Builder restClientBuilder,
		@Qualifier("copyAuthHeaderInitializer") final ClientHttpRequestInitializer copyAuthHeaderInitializer,
		final JucoServerVersionService versionService) {
		// The builder is cloned before each configuration because RestClient.Builder is mutable;
		// without the clone the initializer added here would also end up in the anonymous client
		// built below.
		_restClientWithAuthHeader = restClientBuilder.clone()
			.requestInitializer(copyAuthHeaderInitializer)
			.baseUrl(driveInternalApiUrl)
			.build();
		_anonymousRestClient = restClientBuilder.clone().baseUrl(driveInternalApiUrl).build();

		_jucoVersion = versionService.getCurrentVersion();
	}

	@Override
	public void reindexDriveMetadata() {
		try {
			_anonymousRestClient.post()
				.uri("/reindexMetadata")
				.retrieve()
				.toBodilessEntity();
		} catch (final RestClientException e) {
			// logAndThrow returns rather than throws, so the throw here lets the compiler see that
			// this path ends.
			throw logAndThrow("Failed to reindex drive metadata", e);
		}
	}

	@Override
	public boolean isAvailable() {
		try {
			// The body is read but ignored; any non-error response counts as available, while
			// error statuses and connection failures end in the catch below.
			_anonymousRestClient.get()
				.uri("/status")
				.retrieve()
				.toEntity(String.class);
			return true;
		} catch (RestClientException e) {
			LOGGER.error("Failed get the status of the internal drive api", e);
			return false;
		}
	}

	@Override
	public boolean hasSameJucoVersion() {

		try {

			// Each missing piece ends in a NullPointerException: an empty body fails
			// requireNonNull, and a missing VERSION field makes get return null before asString.
			// The multi-catch below turns that into false.
			final String driveVersion = Objects.requireNonNull(_anonymousRestClient.get()
				.uri("/monitoring/info")
				.retrieve()
				.body(JsonNode.class))
				.get("VERSION")
				.asString();

			// Only the stored version and the drive's version are compared, through the helper
			// that ignores the build number.
			return JucoVersion.areEqualWithoutBuildNumber(_jucoVersion, Objects.requireNonNull(driveVersion));
		} catch (final ServiceException exception) {
			LOGGER.error("hasSameJucoVersion failed!", exception);
			return false;
		} catch (final RestClientException | NullPointerException exception) {
			LOGGER.error("hasSameJucoVersion failed!", exception);
			return false;
		}
	}

	@Override
	public void publishDrivePermissions() {
		try {
			_anonymousRestClient.post()
				.uri("/publishDrivePermissions")
				.retrieve()
				.toBodilessEntity();
		} catch (final RestClientException e) {
			throw logAndThrow("Failed to publish all drive permissions.", e);
		}
	}

	@Override
	public void deleteFile(final String documentId) {
		try {
			// The id fills the {id} template variable, so RestClient encodes it as a path segment.
			_restClientWithAuthHeader.delete()
				.uri("/file/{id}/delete", documentId)
				.retrieve()
				.toBodilessEntity();
		} catch (final RestClientException e) {
			throw logAndThrow("Failed to delete file from drive.", e);
		}
	}

	@Override
	public String uploadTempFile(byte[] fileContent, String filename) {
		try {
			// A plain ByteArrayResource reports no filename; overriding getFilename lets the
			// multipart writer send the part as a file named after the caller's filename.
			final ByteArrayResource resource = new ByteArrayResource(fileContent) {
				@Override
				public String getFilename() {
					return filename;
				}
			};
			final HttpHeaders fileHeaders = new HttpHeaders();
			fileHeaders.setContentType(MediaType.APPLICATION_OCTET_STREAM);
			final HttpEntity<ByteArrayResource> filePart = new HttpEntity<>(resource, fileHeaders);
			final MultiValueMap<String, Object> body = new LinkedMultiValueMap<>();
			// The part name "files" is what the upload endpoint receives the content under.
			body.add("files", filePart);

			// Deserialized without a target type, so each list element arrives as a generic
			// structure, usually a Map for a JSON object.
			final List<?> response = _restClientWithAuthHeader.post()
				.uri("/tmp/upload")
				.contentType(MediaType.MULTIPART_FORM_DATA)
				.body(body)
				.retrieve()
				.toEntity(List.class)
				.getBody();

			// The ServiceException from logAndThrow is not a RestClientException, so the catch
			// below does not wrap it a second time.
			if (response == null || response.isEmpty()) {
				throw logAndThrow("Drive tmp/upload returned an empty response.", null);
			}

			// Only the first result is used: a response [{"id":"a1"},{"id":"b2"}] returns "a1".
			final Object first = response.get(0);
			if (!(first instanceof Map<?, ?> firstResult) || firstResult.get("id") == null) {
				throw logAndThrow("Drive tmp/upload response does not contain an id.", null);
			}

			return firstResult.get("id").toString();
		} catch (final RestClientException e) {
			throw logAndThrow("Failed to upload temporary file to drive.", e);
		}
	}

	@Override
	public String migrateStorageServerFile(String storageServerPath, String itemId) {
		try {
			// Both values are plain strings, so the body is written as a form with the two fields.
			final MultiValueMap<String, Object> body = new LinkedMultiValueMap<>();
			body.add("storageServerPath", storageServerPath);
			body.add("itemId", itemId);
			final Set<?> response = _anonymousRestClient.post()
				.uri("/migrateStorageServerFile")
				.body(body)
				.retrieve()
				.toEntity(Set.class)
				.getBody();

			if (response == null || response.isEmpty()) {
				throw logAndThrow("Drive migrateStorageServerFile returned an empty response.", null);
			}

			// Takes the first element the set's iterator yields; further elements are ignored.
			return response.iterator().next().toString();
		} catch (final RestClientException e) {
			throw logAndThrow("Failed to migrate storageserver file in drive.", e);
		}
	}

	@Override
	public String moveTempFileToItem(final String tempFileId, final String targetItemId) {
		try {
			// The single temp id is wrapped in a one-element set, matching the tempFileIds field
			// the endpoint takes.
			final Map<?, ?> response = _restClientWithAuthHeader.post()
				.uri("/tmp/move")
				.body(Map.of("targetItemId", targetItemId, "tempFileIds", Set.of(tempFileId)))
				.retrieve()
				.toEntity(Map.class)
				.getBody();

			if (response == null || response.isEmpty()) {
				throw logAndThrow("Drive tmp/move returned an empty response.", null);
			}

			// The response is a map whose first value must itself be a map with an "id" entry; its
			// keys are not examined.
			final Object first = response.values().iterator().next();
			if (!(first instanceof Map<?, ?> firstResult) || firstResult.get("id") == null) {
				throw logAndThrow("Drive tmp/move response does not contain an id.", null);
			}

			return firstResult.get("id").toString();
		} catch (final RestClientException e) {
			throw logAndThrow("Failed to move temporary file in drive.", e);
		}
	}

	@Override
	public void reindexDriveDocuments() {
		// The four parameterless jobs share post, which sends an empty POST and wraps any
		// RestClientException.
		post("/reindex", "Failed to reindex drive documents.");
	}

	@Override
	public void publishAllChanges() {
		post("/publishChanges", "Failed to publish all drive changes.");
	}

	@Override
	public void publishAllDocuments() {
		post("/publishDocuments", "Failed to publish all drive documents.");
	}

	@Override
	public void runDriveHistoryCompactionJob() {
		post("/runDriveHistoryCompactionJob", "Failed to run job to compact drive history.");
	}

	@Override
	public DriveDocumentId replaceFile(final ItemId itemId, final File file, final PersonId owner,
			final @Nullable DriveChangePurpose purpose) {
		final MultiValueMap<String, Object> body = new LinkedMultiValueMap<>();
		body.add("ownerId", owner.toString());
		// FileSystemResource gives the part the file's own name and streams its content from disk.
		body.add("file", new FileSystemResource(file));
		// The purpose field is sent only when given; a null purpose leaves it out of the request.
		if (purpose != null) {
			body.add("purpose", purpose.getPurpose());
		}
		return uploadMultipart("/item/{itemId}/replace", itemId.asString(), body, file);
	}

	@Override
	public DriveDocumentId uploadFile(final TenantId tenantId, final File file, final PersonId ownerId) {
		final MultiValueMap<String, Object> body = new LinkedMultiValueMap<>();
		body.add("ownerId", ownerId.toString());
		body.add("file", new FileSystemResource(file));
		// The tenant id fills the {itemId} template variable of the upload path.
		return uploadMultipart("/item/{itemId}/upload", tenantId.asString(), body, file);
	}

	@Override
	public boolean deleteDocument(final PersonId deletingUser, final DriveDocumentId documentToDelete) {
		try {
			// deletingUser is inserted through its toString into the query template; unlike
			// deleteFile, this call uses the client without the extra initializer.
			_anonymousRestClient.delete()
				.uri("/file/{documentId}/delete?deletingUser={userId}", documentToDelete.getId(), deletingUser)
				.retrieve()
				.toBodilessEntity();
			return true;
		} catch (final RestClientException e) {
			LOGGER.error("Failed to delete file '" + documentToDelete.asString() + "' with user '" + deletingUser + "'.", e);
			return false;
		}
	}

	@Override
	public void checkHealth() {
		try {
			// Only RestClientResponseException, meaning an error status, is converted; connection
			// failures and other RestClientExceptions propagate unchanged to the caller.
			_anonymousRestClient.get()
				.uri("/monitoring/health")
				.retrieve()
				.toEntity(JsonNode.class);
		} catch (final RestClientResponseException e) {
			throw new ServiceException("Drive health check returned status: "
				+ e.getMessage()
				+ " ("
				+ e.getResponseBodyAsString()
				+ ")");
		}
	}

	private void post(final String path, final String errorMessage) {
		try {
			_anonymousRestClient.post()
				.uri(path)
				.retrieve()
				.toBodilessEntity();
		} catch (final RestClientException e) {
			throw logAndThrow(errorMessage, e);
		}
	}

	private DriveDocumentId uploadMultipart(final String path, final String itemId,
			final MultiValueMap<String, Object> body, final File file) {
		try {
			final DriveUploadResultModel result = _anonymousRestClient.post()
				.uri(path, itemId)
				.contentType(MediaType.MULTIPART_FORM_DATA)
				.body(body)
				.retrieve()
				.body(DriveUploadResultModel.class);
			// An empty response body yields null here and is treated as a failed upload.
			if (result == null) {
				throw logAndThrow("Failed to upload file." + file.getName(), null);
			}
			return result.getId();
		} catch (final RestClientException e) {
			throw logAndThrow("Failed to upload file." + file.getName(), e);
		}
	}

	/**
	 * Logs at error level with the cause, which may be null, and returns the exception so callers
	 * can write "throw logAndThrow(...)". The suffix is appended directly: "Failed to delete file
	 * from drive." becomes "Failed to delete file from drive.See log for more details.".
	 */
	private static ServiceException logAndThrow(final String msg,
												final @Nullable Throwable e) {
		LOGGER.error(msg, e);
		return new ServiceException(msg + "See log for more details.", e);
	}
}
