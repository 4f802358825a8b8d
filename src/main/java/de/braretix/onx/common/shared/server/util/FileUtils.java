package de.braretix.onx.common.shared.server.util;

import de.braretix.common.clock.Clock;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.text.SimpleDateFormat;

import org.apache.commons.io.FilenameUtils;
import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.multipart.MultipartFile;

/**
 * Collection of useful static methods for moving, deleting and backing up files.
 *
 */
public final class FileUtils {

    private static final Logger LOG = LoggerFactory.getLogger(FileUtils.class);

    public static final String BACKUP_DATE_FORMAT = "yyyy-MM-dd_HH-mm-ss-SSSS";

    // no instances
    private FileUtils() {
    }

    public static File urlToFile(final URL baseDir) {
        try {
            return new File(baseDir.toURI());
        } catch (final URISyntaxException e) {
            return new File(baseDir.getPath());
        }
    }
    
    /**
     * Move file to path. Path be created if the path does not yet exists.
     */
    public static void moveFileToDir(final File fileToMove, final File targetDir, final boolean deleteExistingFile, final Clock clock)
        throws IOException {
        final File destinationFile = new File(FilenameUtils.concat(targetDir.getAbsolutePath(), fileToMove.getName()));
        deleteOrBackupFile(destinationFile, deleteExistingFile, clock);
        org.apache.commons.io.FileUtils.moveFileToDirectory(fileToMove, targetDir, true);
    }
    
    /**
     * Move a multipartFile to the destinationFile. Create the destination directory if it does not yet exist.
     */
    public static void moveMultipartFile(final MultipartFile fileToMove, final File destinationFile, final boolean deleteExistingFile, final Clock clock)
        throws IOException {
        final File destinationDirectory = destinationFile.getParentFile();
        if (destinationDirectory.mkdirs()) {
            LOG.debug("created destination directory: {}", destinationDirectory.getAbsolutePath());
        }
        deleteOrBackupFile(destinationFile, deleteExistingFile, clock);
        fileToMove.transferTo(destinationFile);
    }

    /**
     * Delete or backup the existing file. If file does not exist, just do nothing. If the file exists, create a backup
     * of the file. The backupped file gets a suffix with a datetime in the form
     * {@value #BACKUP_DATE_FORMAT}. If the flag
     * <code>delete</code> is set, do not backup, but delete the file.
     */
    public static void deleteOrBackupFile(final File file, final boolean delete, final Clock clock) throws IOException {
        if (file.exists()) {
            if (delete) {
                org.apache.commons.io.FileUtils.deleteQuietly(file);
            } else {
                final DateTime now = clock.now();
                final String date = new SimpleDateFormat(BACKUP_DATE_FORMAT).format(now.toDate());
                org.apache.commons.io.FileUtils.moveFile(file, new File(file.getAbsolutePath() + "-" + date));
            }
        }
    }

}
