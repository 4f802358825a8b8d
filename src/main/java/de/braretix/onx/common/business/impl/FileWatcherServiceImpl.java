/*
 * Polls registered groups of URLs on a scheduler and posts a group's FileChangeEvent to the
 * JCEventBus when any file in it changes or appears or disappears. registerWatchesFiles adds
 * groups to a shared list, and the scheduled task started in the constructor walks that list. For
 * each group, checkFilesChanged compares the newest modification time of its files with the
 * group's stored time. It also compares each file's existence with the result of the previous
 * check. The per-file and per-group state lives in the FileData and FilesToWatch holders and is
 * updated in place on each pass.
 */
package de.braretix.onx.common.business.impl;

import com.google.common.collect.FluentIterable;

import de.braretix.onx.common.business.FileWatchService;
import de.braretix.onx.common.business.events.JCEventBus;
import de.braretix.onx.util.shared.NullPermeableFunction;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.scheduling.TaskScheduler;
import org.springframework.stereotype.Service;

/**
 * Implementation of the FileWatchService.
 *
 * <p>
 * Files and directories are watched on filesystem level.
 * If any file in any watch group changes, all files of the group trigger the same event.
 *
 */
@Service
public class FileWatcherServiceImpl implements FileWatchService {

    private static final Logger LOG = LoggerFactory.getLogger(FileWatcherServiceImpl.class);

    /**
     * Used as a fixed delay, so the next pass starts one minute after the previous pass finishes.
     */
    private static final long CHECK_INTERVAL_IN_MS = 60000L;

    private final List<FilesToWatch> _watches;

    private final JCEventBus _eventBus;

    /**
     * Constructor with all dependencies provided.
     *
     * @param eventBus
     *          the event bus for raising events
     * @param taskScheduler
     *          the task scheduler
     */
    @Autowired
    public FileWatcherServiceImpl(JCEventBus eventBus, @Qualifier("fileWatchScheduler") TaskScheduler taskScheduler) {
        _eventBus = eventBus;
        // A copy-on-write list lets registrations happen while the scheduler thread iterates; each
        // pass walks a snapshot of the list.
        _watches = new CopyOnWriteArrayList<>();

        // Start checking for file changes:
        taskScheduler.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                for (FilesToWatch filesToWatch : _watches) {
                    checkFilesChanged(filesToWatch);
                }
            }
        }, CHECK_INTERVAL_IN_MS);
    }

    @ParametersAreNonnullByDefault
    private static class FileData {
        private static final NullPermeableFunction<URL, FileData> FROM_URL =
                new NullPermeableFunction<URL, FileData>() {
            @Override
            protected FileData applySafe(URL input) {
                return new FileData(input);
            }
        };

        private final URL _url;
        /**
         * Null until the first check, so the first pass records existence but can never report a
         * file as added or removed.
         */
        private Boolean _fileExists;

        public FileData(URL url) {
            _url = url;
        }

        @Nonnull
        public URL getUrl() {
            return _url;
        }

        @CheckForNull
        public Boolean getFileExists() {
            return _fileExists;
        }

        public void setFileExists(@Nullable Boolean fileExists) {
            _fileExists = fileExists;
        }
    }

    @ParametersAreNonnullByDefault
    private static class FilesToWatch {
        private final List<FileData> _filesToWatch;
        private long _lastModified;
        private final FileChangeEvent _eventToRaise;

        public FilesToWatch(List<URL> filesToWatch, FileChangeEvent eventToRaise) {
            _filesToWatch = FluentIterable.from(filesToWatch).transform(FileData.FROM_URL).toList();
            _eventToRaise = eventToRaise;
            // Baseline is registration time, so files last modified before registration do not
            // fire an event on the first pass.
            _lastModified = System.currentTimeMillis();
        }

        @Nonnull
        public List<FileData> getFilesToWatch() {
            return _filesToWatch;
        }

        @Nonnull
        public FileWatchService.FileChangeEvent getEventToRaise() {
            return _eventToRaise;
        }

        public long getLastModified() {
            return _lastModified;
        }

        public void setLastModified(long lastModified) {
            _lastModified = lastModified;
        }
    }

    private void checkFilesChanged(FilesToWatch filesToWatch) {
        // Starts at 0 and becomes the largest timestamp among the files that could be opened in
        // this pass.
        long currentLastModified = 0;
        boolean fileAddedOrRemoved = false;

        for (FileData file : filesToWatch.getFilesToWatch()) {
            InputStream in = null;
            try {
                URLConnection conn = file.getUrl().openConnection();
                boolean fileExists = false;

                if (conn != null) {
                    // Caches are disabled so each pass reads the current modification time rather
                    // than a cached one.
                    conn.setUseCaches(false);

                    try {
                        in = conn.getInputStream();
                        if (conn.getLastModified() > currentLastModified) {
                            currentLastModified = conn.getLastModified();
                        }
                        fileExists = true;
                    } catch (FileNotFoundException e) {
                        fileExists = false;
                    }
                }

                Boolean exists = file.getFileExists();
                if (exists != null && exists.booleanValue() != fileExists) {
                    fileAddedOrRemoved = true;
                }

                // Skipped when any other IOException occurs, so that file keeps its previous
                // existence state.
                file.setFileExists(fileExists);
            } catch (IOException e) {
                LOG.error("Error while watching files - " + e.getMessage(), e);
            } finally {
                IOUtils.closeQuietly(in);
            }
        }

        // Example: the stored time is 1000 and the files now report 900 and 1500, so 1500 > 1000
        // and the event fires. With 900 and 950 and no file added or removed, nothing is posted.
        if (fileAddedOrRemoved || currentLastModified > filesToWatch.getLastModified()) {
            // Stored as this pass's maximum even when that is lower, for instance after the newest
            // file was removed. Later passes then compare against the lower value.
            filesToWatch.setLastModified(currentLastModified);

            LOG.info("File changed on the filesystem, raise event {}", filesToWatch.getEventToRaise().name());
            // Each FilesToWatch's own event is posted; with an asynchronous bus the listeners run
            // on the bus's threads, not the scheduler's.
            _eventBus.post(filesToWatch.getEventToRaise());
        }
    }

    @Override
    public void registerWatchesFiles(List<URL> filesToWatch, FileChangeEvent eventToRaise) {
        // Groups are only ever added; each registration gets its own state, even for URLs already
        // watched by another group.
        _watches.add(new FilesToWatch(filesToWatch, eventToRaise));
    }
}
