/*
 * Carries the maximum drive upload size, which the configuration endpoint fills in as bytes.
 */
package de.braretix.connect.api.configuration.model;

public class DriveConfiguration {
    private final long _maxUploadSize;

    public DriveConfiguration(long maxUploadSize) {
        _maxUploadSize = maxUploadSize;
    }

    public long getMaxUploadSize() {
        return _maxUploadSize;
    }
}
