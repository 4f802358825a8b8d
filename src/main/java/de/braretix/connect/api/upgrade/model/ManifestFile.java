/*
 * Pairs a filename with a version string as an immutable value that Jackson builds from the
 * filename and version properties. withFilename and withVersion return changed copies, and
 * Manifest hashes both fields into its own version.
 */
package de.braretix.connect.api.upgrade.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;

@ParametersAreNonnullByDefault
@Immutable
public class ManifestFile {
	private final String _filename;
	private final String _version;

	public ManifestFile(
			@JsonProperty("filename") final String filename,
			@JsonProperty("version") final String version) {
		super();
		_filename = filename;
		_version = version;
	}

	@Nonnull
	public String getFilename() {
		return _filename;
	}

	@Nonnull
	public ManifestFile withFilename(final String filename) {
		return new ManifestFile(filename, _version);
	}

	@Nonnull
	public String getVersion() {
		return _version;
	}

	@Nonnull
	public ManifestFile withVersion(final String version) {
		return new ManifestFile(_filename, version);
	}
}
