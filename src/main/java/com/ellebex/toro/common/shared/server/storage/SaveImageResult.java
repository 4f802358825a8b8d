/*
 * Immutable outcome of an image save: a message that isOk judges through StorageServerUtil, plus
 * the filename and the source dimensions on success. Results built from a message alone carry a
 * null filename and zero width and height.
 */
package com.ellebex.toro.common.shared.server.storage;

import de.braretix.onx.common.shared.server.util.StorageServerUtil;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public final class SaveImageResult {

    private final String _message;
    private final int _width;
    private final int _height;
    private final String _filename;

    SaveImageResult(@Nonnull final String message, @Nullable final String filename, final int width,
                    final int height) {
        _message = message;
        _filename = filename;
        _width = width;
        _height = height;
    }

    SaveImageResult(@Nonnull final String message) {
        this(message, null, 0, 0);
    }

    @Nonnull
    public String getMessage() {
        return _message;
    }

    public int getWidth() {
        return _width;
    }

    public int getHeight() {
        return _height;
    }

    @CheckForNull
    public String getFilename() {
        return _filename;
    }

    public boolean isOk() {
        return StorageServerUtil.isOk(_message);
    }
}
