/*
 * Moves album images that are referenced by workstream messages into Drive documents, then removes
 * the old image records and activity messages. migrate runs three phases in order, all timed on
 * one StopWatch: a chunked export of the images, deletion of the album image activity messages,
 * and finally the drive document service's own migration. For each image that has both a stored
 * image record and a workstream message, a HEAD request to the storage server reads its content
 * type and length. A version and a document sharing a fresh DriveDocumentId are then published
 * through the drive document migration service. Images whose HEAD request fails, or whose headers
 * lack a type or length, are neither recorded nor deleted.
 */
package de.braretix.onx.migration.image.impl;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.album.integration.persistence.AlbumDAO;
import de.braretix.onx.album.shared.model.AlbumImageId;
import de.braretix.onx.album.shared.model.DBAlbumImage;
import de.braretix.onx.common.business.StorageServerConfig;
import de.braretix.onx.drive.shared.model.DriveDocumentId;
import de.braretix.onx.migration.drive.DriveDocumentMigrationService;
import de.braretix.onx.migration.drive.MigratedDocument;
import de.braretix.onx.migration.drive.MigratedVersion;
import de.braretix.onx.migration.image.WorkstreamImageMigrationService;
import de.braretix.onx.migration.integration.persistence.MigratedItemDAO;
import de.braretix.onx.workstream.integration.persistence.WorkstreamDAO;
import de.braretix.onx.workstream.shared.model.DBWorkstreamMessage;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageId;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageType;
import de.braretix.toolbox.stream.EntryStream;

import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiConsumer;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Service;
import org.springframework.util.StopWatch;
import org.springframework.web.client.RestOperations;

@Service
@ParametersAreNonnullByDefault
public class WorkstreamImageMigrationServiceImpl implements WorkstreamImageMigrationService {
    private static final Logger LOG = LoggerFactory.getLogger(WorkstreamImageMigrationServiceImpl.class);
    /**
     * Chunk size handed to forAllWorkstreamImages, which calls handleChunk once per chunk of image
     * id to message id pairs.
     */
    private static final int CHUNK_SIZE = 100;
    /**
     * Storage path prefix that getImagePath joins with an image's stored filename.
     */
    private static final String ORIGINAL_IMAGE_PATH = "images/original/mdlalbum/";

    /**
     * Used only for the HEAD request in getImageHeader.
     */
    private final RestOperations _restTemplate;
    private final WorkstreamDAO _workstreamDAO;
    private final AlbumDAO _albumDAO;
    private final DriveDocumentMigrationService _driveDocumentMigrationService;
    private final MigratedItemDAO _migratedItemDAO;
    private final StorageServerConfig _storageServerConfig;

    /**
     * The qualifier selects the RestOperations bean named "defaultRestTemplate" when more than one
     * exists.
     */
    @Autowired
    public WorkstreamImageMigrationServiceImpl(@Qualifier("defaultRestTemplate") RestOperations restTemplate, WorkstreamDAO workstreamDAO,
                                                          AlbumDAO albumDAO, DriveDocumentMigrationService driveDocumentMigrationService,
                                                          MigratedItemDAO migratedItemDAO, StorageServerConfig storageServerConfig) {
        _restTemplate = restTemplate;
        _workstreamDAO = workstreamDAO;
        _albumDAO = albumDAO;
        _driveDocumentMigrationService = driveDocumentMigrationService;
        _migratedItemDAO = migratedItemDAO;
        _storageServerConfig = storageServerConfig;
    }

    @Override
    public void migrate() {
        // The same StopWatch is handed to migrateDriveDocuments at the end, so that call receives
        // the export and message tasks already recorded.
        StopWatch stopWatch = new StopWatch("workstream-image-migration");

        LOG.info("starting export of workstream images");
        stopWatch.start("export");
        // An AtomicInteger is needed because the lambda cannot assign a local variable. It sums
        // the images each chunk actually migrated, while total is whatever forAllWorkstreamImages
        // returns, so the log may show 95/100 when five images were skipped.
        AtomicInteger counter = new AtomicInteger(0);
        int total = _workstreamDAO.forAllWorkstreamImages(CHUNK_SIZE,
                chunk -> counter.addAndGet(handleChunk(chunk)));
        LOG.info("exported workstream images:" + counter + "/" + total);
        // Each task must be stopped before the next start, since Spring's StopWatch throws
        // IllegalStateException when started while a task is running.
        stopWatch.stop();

        stopWatch.start("migrating activity messages");
        // Deletes every message of both album image types, whether or not its image was migrated.
        // The returned value is a deletion count, despite the variable name.
        int migratedMessages = _migratedItemDAO.deleteActivityMessagesOfTypes(WorkstreamMessageType.ALBUM_IMAGE_CREATED,
                WorkstreamMessageType.ALBUM_IMAGE_COMMENTED);
        LOG.info("deleted " + migratedMessages + " activity messages");
        stopWatch.stop();

        _driveDocumentMigrationService.migrateDriveDocuments(stopWatch);
    }

    /**
     * Returns how many images of the chunk were migrated. The chunk maps each album image id to
     * the id of its workstream message.
     */
    private int handleChunk(Map<AlbumImageId, WorkstreamMessageId> chunk) {
        ImmutableMap<AlbumImageId, DBAlbumImage> images = _albumDAO.getImagesByIds(chunk.keySet());
        // copyOf collapses duplicate message ids when several images point at the same message.
        ImmutableMap<WorkstreamMessageId, DBWorkstreamMessage> workstreamMessages =
                _workstreamDAO.getEntries(ImmutableSet.copyOf(chunk.values()));
        // Filled through the BiConsumer passed to migrate. Keys cannot repeat because they come
        // from the chunk's own keys.
        ImmutableMap.Builder<AlbumImageId, DriveDocumentId> migratedIdBuilder = ImmutableMap.builder();

        // using EntryStream to handle maps of different size - we're only exporting images where we have WorkstreamMessages
        EntryStream.from(chunk)
                .mapKey(images::get)
                .mapValue(workstreamMessages::get)
                .filterKey(Objects::nonNull)
                .filterValue(Objects::nonNull)
                .forEach((image, workstreamMessage) -> migrate(image, workstreamMessage, migratedIdBuilder::put));

        // Holds only images that passed the header check, so skipped images stay in the album
        // store. Recording the mappings before deleting means a failed insert aborts before any
        // image is deleted.
        ImmutableMap<AlbumImageId, DriveDocumentId> migratedIds = migratedIdBuilder.build();
        _migratedItemDAO.insertMigrations(migratedIds);
        _albumDAO.deleteImages(migratedIds.keySet());
        return migratedIds.size();
    }


    /**
     * Any RuntimeException becomes an empty result, so an unreachable or missing file skips that
     * one image instead of aborting the whole migration. RestTemplate's default error handler
     * throws on 4xx and 5xx responses.
     */
    @Nonnull
    private Optional<HttpHeaders> getImageHeader(DBAlbumImage image) {
        try {
            return Optional.ofNullable(_restTemplate.headForHeaders(_storageServerConfig.getUrlWithPath(getImagePath(image))));
        } catch (RuntimeException e) {
            return Optional.empty();
        }
    }

    /**
     * The version is published before the document, and both carry the same new document id. The
     * pair goes to the consumer only after both publish calls return.
     */
    private void migrate(DBAlbumImage image, DBWorkstreamMessage workstreamMessage, BiConsumer<AlbumImageId, DriveDocumentId> migratedIds) {
        getImageHeader(image).ifPresent(headers -> {
            MediaType contentType = headers.getContentType();
            long fileSize = headers.getContentLength();
            // HttpHeaders.getContentLength returns -1 when the header is absent, so a response
            // without Content-Length is skipped here.
            if (fileSize < 0 || contentType == null) {
                return; // invalid file size or content type; nothing we can do to migrate
            }
            // A new random id is drawn for each image, so migrating the same image again would
            // create a second document.
            DriveDocumentId documentId = DriveDocumentId.random();
            publishVersionToKafka(image, workstreamMessage, contentType, fileSize, documentId);
            publishDocumentToKafka(image, workstreamMessage, documentId);
            migratedIds.accept(image.getId(), documentId);
        });
    }

    /**
     * Create a document and push it into the kafka queue.
     */
    private void publishDocumentToKafka(DBAlbumImage image,
                                        DBWorkstreamMessage workstreamMessage,
                                        DriveDocumentId documentId) {
        // The source key is the image id suffixed with "#document", next to the "#version" key
        // used for the version.
        _driveDocumentMigrationService.publishMigratedObject(
                new MigratedDocument(image.getId().asString() + "#document",
                        documentId, "", getTitle(image), workstreamMessage.getOriginItemId(), workstreamMessage.getId()));
    }

    /**
     * A null title becomes empty, and surrounding whitespace is removed: "  Beach " gives "Beach".
     */
    private static String getTitle(DBAlbumImage image) {
        return Strings.nullToEmpty(image.getTitle()).trim();
    }

    /**
     * Create a document version for the image file and push it into the kafka queue.
     */
    private void publishVersionToKafka(DBAlbumImage image, DBWorkstreamMessage originConstituentMessage,
                                       MediaType contentType, long fileSize, DriveDocumentId documentId) {
        // Holds the full media type rather than a bare extension, for example "image/png".
        String fileExtension = contentType.getType() + "/" + contentType.getSubtype();
        // Always version number 1. The file location is the same storage path that was checked by
        // the HEAD request.
        _driveDocumentMigrationService.publishMigratedObject(
                new MigratedVersion(image.getId().asString() + "#version", documentId, UUID.randomUUID(),
                        generateFilename(image, contentType), originConstituentMessage.getOriginItemId(),
                        1, getImagePath(image), image.getCreateDate(), image.getOwnerId(),
                        fileExtension, fileSize, null, null, originConstituentMessage.getId()));
    }

    /**
     * The extension follows the last dot of the stored name, otherwise the media subtype. Title
     * "Beach" with "ab12.JPG" gives "Beach.jpg". An empty title, id 42, a name without a dot and
     * type image/png give "42.png".
     */
    private String generateFilename(DBAlbumImage image, MediaType contentType) {
        String title = getTitle(image);
        String storageHash = image.getFilename(); // the stored "filename" is the storage hash
        int startOfExtension = storageHash.lastIndexOf('.');
        String extension = startOfExtension >= 0 ? storageHash.substring(startOfExtension + 1) : contentType.getSubtype();
        String fileName = title.isEmpty() ? String.valueOf(image.getId().getId()) : title;
        return fileName + '.' + extension.toLowerCase(Locale.ENGLISH);
    }

    /**
     * For stored filename "ab12.jpg" this gives "images/original/mdlalbum/ab12.jpg".
     */
    @Nonnull
    @VisibleForTesting
    static String getImagePath(DBAlbumImage image) {
        return ORIGINAL_IMAGE_PATH + image.getFilename();
    }

    /**
     * Readiness depends entirely on the drive document migration service.
     */
    @Override
    public boolean isReady() {
        return _driveDocumentMigrationService.isReady();
    }
}
