/*
 * Wraps the drive service's internal HTTP API behind DriveInternalApiConnector: each method builds
 * a URL from the configured base address, makes one request and maps the response or the failure.
 * Trigger calls and queries share the injected RestOperations, while the two upload methods each
 * build a FileUploadRestTemplate from the byte count being sent and post multipart form data.
 * Failures are handled three ways: most methods log and throw a ServiceException through
 * logAndThrow, isAvailable and deleteDocument log and return false, and checkHealth converts only
 * HTTP status errors. No state is kept beyond the base URL and the template, so the methods need
 * no call order.
 */
package de.braretix.onx.drive.business.impl;

import com.fasterxml.jackson.databind.JsonNode;
import com.ellebex.toro.common.shared.model.ServiceException;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import de.braretix.onx.chat.integration.persistence.file.model.MultipartFileResource;
import de.braretix.onx.common.server.FileUploadRestTemplate;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.DriveChangeId;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.drive.business.DriveInternalApiConnector;
import de.braretix.onx.drive.business.model.DriveChangePurpose;
import de.braretix.onx.drive.business.model.DriveRestoreChangeResponse;
import de.braretix.onx.drive.business.model.DriveRestorePurpose;
import de.braretix.onx.drive.business.model.DriveTempFile;
import de.braretix.onx.drive.business.model.DriveUploadResultModel;
import de.braretix.onx.drive.shared.model.DriveDocumentId;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.core.io.FileSystemResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.HttpStatusCodeException;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestOperations;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.multipart.MultipartFile;

@Service
@ParametersAreNonnullByDefault
public class DriveInternalApiConnectorImpl implements DriveInternalApiConnector {

    private static final Logger LOGGER = LoggerFactory.getLogger(DriveInternalApiConnectorImpl.class);
    /**
     * Base address of the internal API; every request appends a path suffix to it, e.g. base +
     * "/reindex".
     */
    private final String _driveInternalApiUrl;
    /**
     * Shared template for the small requests; the upload methods build their own
     * FileUploadRestTemplate instead.
     */
    private final RestOperations _restTemplate;

    /**
     * The base URL comes from the just-drive.internalApi.url property and the template from the
     * bean qualified as defaultRestTemplate.
     */
    @Autowired
    public DriveInternalApiConnectorImpl(@Value("${just-drive.internalApi.url}") String driveInternalApiUrl,
                                         @Qualifier("defaultRestTemplate") RestOperations restTemplate) {
        _driveInternalApiUrl = driveInternalApiUrl;
        _restTemplate = restTemplate;
    }


    @Override
    public void reindexDriveDocuments() {
        // POSTs an empty body and discards the returned Location; any RestClientException is
        // logged and rethrown as a ServiceException. publishAllChanges, publishAllDocuments,
        // publishDrivePermissions and runDriveHistoryCompactionJob follow the same pattern.
        try {
            _restTemplate.postForLocation(_driveInternalApiUrl + "/reindex", null);
        } catch (RestClientException e) {
            throw logAndThrow("Failed to reindex drive documents.", e);
        }
    }


    @Override
    public boolean isAvailable() {
        // Any answer that raises no RestClientException counts as available; the body is read as a
        // String and dropped, and failures are logged and reported as false instead of thrown.
        try {
            _restTemplate.getForObject(_driveInternalApiUrl + "/status", String.class);
            return true;
        } catch (RestClientException e) {
            LOGGER.error("Failed get the status of the internal drive api", e);
            return false;
        }
    }


    @Override
    public void publishAllChanges() {
        try {
            _restTemplate.postForLocation(_driveInternalApiUrl + "/publishChanges", null);
        } catch (RestClientException e) {
            throw logAndThrow("Failed to publish all drive changes.", e);
        }
    }


    @Override
    public void publishAllDocuments() {
        try {
            _restTemplate.postForLocation(_driveInternalApiUrl + "/publishDocuments", null);
        } catch (RestClientException e) {
            throw logAndThrow("Failed to publish all drive documents.", e);
        }
    }


    @Override
    public void publishDrivePermissions() {
        try {
            _restTemplate.postForLocation(_driveInternalApiUrl + "/publishDrivePermissions", null);
        } catch (RestClientException e) {
            throw logAndThrow("Failed to publish all drive permissions.", e);
        }
    }


    @Override
    public void runDriveHistoryCompactionJob() {
        try {
            _restTemplate.postForLocation(_driveInternalApiUrl + "/runDriveHistoryCompactionJob", null);
        } catch (RestClientException e) {
            throw logAndThrow("Failed to run job to compact drive history.", e);
        }
    }


    @Override
    public DriveRestoreChangeResponse restoreDriveChange(DriveChangeId driveChange,
                                                         PersonId personId,
                                                         DriveRestorePurpose purpose) {
        try {
            // Body keys are change (the change id), person (the numeric person id) and, only when
            // a purpose is given, purpose; a null purpose omits the key rather than sending null.
            HashMap<String, Object> reqContent = new HashMap<>();
            reqContent.put("change", driveChange.getId());
            reqContent.put("person", personId.idAsLongValue());
            if (purpose != null) {
                reqContent.put("purpose", purpose.getPurpose());
            }

            final DriveRestoreChangeResponse result = _restTemplate.postForObject(_driveInternalApiUrl + "/restoreDriveChange",
                                                                                  reqContent,
                                                                                  DriveRestoreChangeResponse.class);

            // A missing response body counts as failure and becomes a ServiceException with no
            // cause.
            if (result == null) {
                throw logAndThrow("Failed to restore drive change " + driveChange + ".", null);
            }

            return result;
        } catch (RestClientException e) {
            throw logAndThrow("Failed to restore drive change " + driveChange + ".", e);
        }
    }


    @Override
    public ImmutableList<DriveTempFile> uploadTempFiles(PersonId ownerId, ImmutableList<MultipartFile> files) {
        // Total of all part sizes in bytes, e.g. files of 300 and 700 bytes give 1000; an empty
        // list gives 0 and posts only ownerId.
        long overallSize = files.stream().mapToLong(MultipartFile::getSize).sum();

        // A fresh template per call, constructed with that total, instead of the shared
        // _restTemplate.
        RestTemplate rest = new FileUploadRestTemplate(overallSize);

        MultiValueMap<String, Object> postData = new LinkedMultiValueMap<>();
        postData.add("ownerId", ownerId.idAsLongValue());

        try {
            // Each file is one more value under the same "files" field, in list order, so the
            // server receives a repeated multipart field.
            for (MultipartFile file : files) {
                postData.add("files", new MultipartFileResource(file));
            }

            // exchange with a ParameterizedTypeReference is used because the response is a generic
            // List<DriveTempFile>, which a plain Class argument cannot express.
            final ResponseEntity<List<DriveTempFile>> tempFiles = rest.exchange(_driveInternalApiUrl + "/tmp/upload",
                                                                                HttpMethod.POST,
                                                                                new HttpEntity<>(postData),
                                                                                new ParameterizedTypeReference<List<DriveTempFile>>() {
                                                                                });

            return ImmutableList.copyOf(tempFiles.getBody());
        } catch (RestClientException e) {
            throw logAndThrow("Failed to upload temporary files.", e);
        }
    }


    @Nonnull
    private static ServiceException logAndThrow(String msg, @Nullable Throwable e) {
        LOGGER.error(msg, e);
        return new ServiceException(msg + "See log for more details.", e);
    }


    @Override
    public DriveDocumentId replaceFile(ItemId itemId, File file, PersonId owner, DriveChangePurpose purpose) {
        // Template built with the file's length in bytes.
        RestTemplate template = new FileUploadRestTemplate(file.length());

        MultiValueMap<String, Object> postData = new LinkedMultiValueMap<>();
        // The owner is sent as owner.toString() here, whereas uploadTempFiles sends
        // idAsLongValue(); purpose is added only when present, as in restoreDriveChange.
        postData.add("ownerId", owner.toString());
        postData.add("file", new FileSystemResource(file));
        if (purpose != null) {
            postData.add("purpose", purpose.getPurpose());
        }

        try {
            // The item id goes into the path, base + "/item/" + itemId.asString() + "/replace",
            // and the form is posted as multipart because it holds a file resource.
            DriveUploadResultModel result = template.postForObject(
                    _driveInternalApiUrl + "/item/" + itemId.asString() + "/replace",
                    postData,
                    DriveUploadResultModel.class);

            if (result == null) {
                throw logAndThrow("Failed to upload file." + file.getName(), null);
            }

            // Only the new document id from the upload result is returned.
            return result.getId();
        } catch (RestClientException e) {
            throw logAndThrow("Failed to upload file." + file.getName(), e);
        }
    }


    @Override
    public boolean deleteDocument(PersonId deletingUser, DriveDocumentId documentToDelete) {
        try {
            // These values fill {documentId} and {userId} in the URL template; deletingUser is
            // passed as the PersonId object and expanded through its string form.
            Map<String, Object> urlVariables = ImmutableMap.of("documentId",
                                                               documentToDelete.getId(),

                                                               "userId",
                                                               deletingUser);

            _restTemplate.delete(_driveInternalApiUrl + "/file/{documentId}/delete?deletingUser={userId}", urlVariables);

            // True only means no RestClientException was raised; failures are logged and reported
            // as false, not thrown as in the publish methods.
            return true;
        } catch (RestClientException e) {
            LOGGER.error("Failed to delete file '" + documentToDelete.asString() + "' with user '" + deletingUser.toString() + "'.",
                         e);
            return false;
        }
    }


    @Override
    public void checkHealth() {
        try {
            // Only the status matters; the JSON body is parsed and discarded.
            _restTemplate.getForEntity(_driveInternalApiUrl + "/monitoring/health", JsonNode.class);
        } catch (HttpStatusCodeException e) {
            throw new ServiceException("Drive health check returned status: "
                                       + e.getMessage()
                                       + " ("
                                       + e.getResponseBodyAsString()
                                       + ")");
        }
    }

}
