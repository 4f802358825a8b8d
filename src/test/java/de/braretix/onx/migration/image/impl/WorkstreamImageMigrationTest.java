/*
 * Stores a 4x4 PNG on the storage server under the album-image path, then inserts an album, an
 * album image with that random filename, a microblog workstream entry and an attachment linking
 * the entry to the image. The workstream image migration processor runs once through
 * UpdateProcessRuns. The test then checks that the image row is gone, that migrated_items maps the
 * image to a destination, and that a version record on the documents topic names the file and its
 * MIME type. Keys and ids share a "<TYPE>,<id>" form across the tables and the topic.
 */
package de.braretix.onx.migration.image.impl;

import static org.awaitility.Awaitility.await;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ellebex.toro.common.shared.server.storage.StorageServerHelper;
import com.ellebex.toro.common.shared.util.ImageSize;
import com.ellebex.toro.common.shared.util.ImageType;

import de.braretix.KafkaRecords;
import de.braretix.TestUsers;
import de.braretix.ToroApplication;
import com.ellebex.toro.common.shared.util.ImageSize;
import de.braretix.onx.server.business.impl.UpdateProcessRuns;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;
import javax.sql.DataSource;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.ApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * An album image attached to a workstream message becomes a drive document: its document
 * and version are published for the drive, the image is recorded as migrated and leaves the album.
 */
@SpringBootTest(classes = {ToroApplication.class, TestUsers.class}, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class WorkstreamImageMigrationTest {

    @Autowired
    private TestUsers _users;

    @Autowired
    private ApplicationContext _context;

    @Autowired
    private WorkstreamImageMigrationUpdateProcessor _processor;

    @Autowired
    private StorageServerHelper _storage;

    @Autowired
    private DataSource dataSource;

    @Value("${kafka.bootstrapServers}")
    private String _kafka;

    @Test
    void albumImageBecomesADriveDocument() throws Exception {
        // One profile id serves as album parent and owner, image owner and entry author.
        final long person = _users.create().profileId().getId();
        final String filename = UUID.randomUUID() + ".png";
        final ByteArrayOutputStream png = new ByteArrayOutputStream();
        // The image content matters to no check; ImageIO only has to produce real PNG bytes to
        // store.
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png);
        // Only the original size is stored, under the filename the image row refers to below.
        _storage.saveFileOnStorageServer(new ByteArrayInputStream(png.toByteArray()), "png", ImageType.MDL_ALBUM_IMAGE.getPath(), filename,
            Set.of(ImageSize.ORIGINAL), false);
        final JdbcTemplate jdbc = new JdbcTemplate(dataSource);
        // RETURNING id hands the generated key back through queryForObject, so each insert yields
        // the id the next row needs.
        final long album = jdbc.queryForObject("INSERT INTO mdl_album (parent_id, parent_type, create_date, edit_date, owner_id)"
            + " VALUES (?, 'PERSON', now(), now(), ?) RETURNING id", Long.class, person, person);
        final long image = jdbc.queryForObject("INSERT INTO mdl_album_image (album_id, title, filename, owner_id, create_date, edit_date)"
            + " VALUES (?, 'Beach', ?, ?, now(), now()) RETURNING id", Long.class, album, filename, person);
        // origin_id takes the "PROFILE,<person>" form, naming the author's profile as the entry's
        // origin.
        final long entry = jdbc.queryForObject("INSERT INTO workstream_entry (entry_type, author_id, origin_id, create_date, modify_date)"
            + " VALUES ('MICROBLOG_POSTING', ?, ?, now(), now()) RETURNING id", Long.class, person, "PROFILE," + person);
        // item_id "ALBUM_IMAGE,<image>" is the same string later used as origin_id in
        // migrated_items and as the start of the topic key.
        jdbc.update("INSERT INTO workstream_attachment (entry_id, item_id) VALUES (?, ?)", entry, "ALBUM_IMAGE," + image);

        // Runs the processor once, to completion, before any check.
        UpdateProcessRuns.run(_context, _processor);

        // A count of 0 means the migration removed the image from its album.
        assertEquals(0, jdbc.queryForObject("SELECT count(*) FROM mdl_album_image WHERE id = ?", Integer.class, image));
        // destination_id has the form "<type>,<id>"; the next lines take the part after the first
        // comma, so for "X,42" the id is "42".
        final String document = jdbc.queryForObject("SELECT destination_id FROM migrated_items WHERE origin_id = ?", String.class, "ALBUM_IMAGE," + image);
        // ids start anew with each database, so the topic may hold records of earlier runs under the same key
        final String id = document.substring(document.indexOf(',') + 1);
        // The key "ALBUM_IMAGE,<image>#version" names the version record; waiting for a value
        // containing this run's document id skips records of earlier runs under the same key.
        await().atMost(Duration.ofSeconds(30)).until(() -> KafkaRecords.valuesOf(_kafka, "just.migration.documents", "ALBUM_IMAGE," + image + "#version")
            .stream().anyMatch(v -> v.contains(id)));
        // Takes the first record holding this run's id among the values under the key.
        final String version = KafkaRecords.valuesOf(_kafka, "just.migration.documents", "ALBUM_IMAGE," + image + "#version").stream()
            .filter(v -> v.contains(id)).findFirst().orElseThrow();
        // The version carries the title "Beach" with the file's png extension, and the PNG MIME
        // type.
        assertTrue(version.contains("Beach.png") && version.contains("image/png"), version);
    }
}
