/*
 * Registers file URLs to watch, each set tagged with the FileChangeEvent to raise on a change; the
 * events are also server events.
 */
package de.braretix.onx.common.business;

import de.braretix.onx.common.business.events.ServerEvent;

import java.net.URL;
import java.util.List;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface FileWatchService {

    void registerWatchesFiles(List<URL> files, FileChangeEvent event);

    enum FileChangeEvent implements ServerEvent {

        CONFIG_FILE_CHANGED,

        LICENSE_FILE_CHANGED,

        PROFILE_TRANSLATION_CHANGED
    }
}
