/*
 * Moves files and uploaded multipart files into place after clearing the destination. An existing
 * destination file is either deleted or renamed with a timestamp suffix taken from the given
 * clock, and both move methods go through deleteOrBackupFile before writing.
 */
package de.braretix.onx.common.shared.server.util;

import de.braretix.toolbox.clock.Clock;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.text.SimpleDateFormat;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.commons.io.FilenameUtils;
import org.joda.time.DateTime;
import org.springframework.web.multipart.MultipartFile;

@ParametersAreNonnullByDefault
public final class FileUtils {

    /**
     * SSSS pads milliseconds to four digits, so a time of 14:05:09.123 formats its time part as
     * 14-05-09-0123.
     */
    public static final String BACKUP_DATE_FORMAT = "yyyy-MM-dd_HH-mm-ss-SSSS";

    private FileUtils() {
    }

    @Nonnull
    public static File urlToFile(URL baseDir) {
        try {
            return new File(baseDir.toURI());
        } catch (URISyntaxException e) {
            // URLs that are not valid URIs, such as ones with unescaped spaces, fall back to the
            // URL's path string as it stands.
            return new File(baseDir.getPath());
        }
    }

    public static void moveFileToDir(File fileToMove, File targetDir, boolean deleteExistingFile, Clock clock) throws IOException {
        File destinationFile = new File(FilenameUtils.concat(targetDir.getAbsolutePath(), fileToMove.getName()));
        // The destination is cleared first because Commons IO refuses to move onto an existing
        // file.
        deleteOrBackupFile(destinationFile, deleteExistingFile, clock);
        // true makes Commons IO create targetDir when it does not exist yet.
        org.apache.commons.io.FileUtils.moveFileToDirectory(fileToMove, targetDir, true);
    }

    public static void moveMultipartFile(MultipartFile fileToMove, File destinationFile, boolean deleteExistingFile, Clock clock) throws IOException {
        deleteOrBackupFile(destinationFile, deleteExistingFile, clock);
        fileToMove.transferTo(destinationFile);
    }

    public static void deleteOrBackupFile(File file, boolean delete, Clock clock) throws IOException {
        if (file.exists()) {
            if (delete) {
                org.apache.commons.io.FileUtils.deleteQuietly(file);
            } else {
                DateTime now = clock.now();
                String date = new SimpleDateFormat(BACKUP_DATE_FORMAT).format(now.toDate());
                // The backup keeps the full name and appends a dash plus the timestamp, so
                // report.txt becomes report.txt-<timestamp> in the same directory.
                org.apache.commons.io.FileUtils.moveFile(file, new File(file.getAbsolutePath() + "-" + date));
            }
        }
    }
}
