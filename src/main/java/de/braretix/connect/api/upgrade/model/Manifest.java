/*
 * Holds an immutable description of a set of versioned files: a map from filename to ManifestFile,
 * a load list of filenames, a client root and an optional server root. The constructor derives a
 * content version by hashing the files and load list, so every change goes through a method that
 * builds a new Manifest. withFiles, withLoad, updateFiles, addFiles and addFilesToLoad each return
 * a fresh instance with its version computed again, and transform lets callers chain such steps.
 */
package de.braretix.connect.api.upgrade.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Function;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSortedMap;
import com.google.common.collect.Lists;
import com.google.common.hash.Hasher;
import com.google.common.hash.Hashing;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.function.UnaryOperator;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Unknown JSON properties are ignored on read, and the version property that getVersion writes out
 * is recomputed rather than read back.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@ParametersAreNonnullByDefault
public class Manifest {

	private final ImmutableMap<String, ManifestFile> _files;
	private final ImmutableList<String> _load;
	private final String _root;
	private final String _serverRoot;
	private final String _version;

	public Manifest(
			@JsonProperty("files") final Map<String, ManifestFile> files,
			@JsonProperty("load") final List<String> load,
			@JsonProperty("root") final String clientRoot,
			@JsonProperty("serverRoot") @Nullable final String serverRoot) {
		super();
		// Both copies use Guava's immutable collections, so later changes to the caller's map or
		// list do not reach this manifest, and a null key, value or list element fails here with
		// an exception.
		_files = ImmutableMap.copyOf(files);
		_load = ImmutableList.copyOf(load);
		_root = clientRoot;
		_serverRoot = serverRoot;
		// This must run last, because computeVersion reads _files and _load. Neither root value is
		// hashed, so two manifests that differ only in root get the same version.
		_version = computeVersion();
	}

	/**
	 * SHA-256 over the file names and versions in sorted order, followed by the load order.
	 */
	@Nonnull
	private String computeVersion() {
		final Hasher hasher = Hashing.sha256().newHasher();
		// Sorting by filename makes the hash independent of the map's iteration order, while the
		// load list is hashed in its own order. For files {b.js→v2, a.js→v1} and load [a.js], the
		// strings fed in are a.js, v1, b.js, v2, a.js.
		final ImmutableSortedMap<String, ManifestFile> sortedFiles = ImmutableSortedMap.copyOf(_files);
		for (final Map.Entry<String, ManifestFile> entry : sortedFiles.entrySet()) {
			hasher.putString(entry.getKey(), StandardCharsets.UTF_8);
			hasher.putString(entry.getValue().getVersion(), StandardCharsets.UTF_8);
		}
		for (final String file : _load) {
			hasher.putString(file, StandardCharsets.UTF_8);
		}
		// Returns the SHA-256 digest as a hex string.
		return hasher.hash().toString();
	}

	@Nonnull
	public ImmutableMap<String, ManifestFile> getFiles() {
		return _files;
	}

	@Nonnull
	public ImmutableList<String> getLoad() {
		return _load;
	}

	@Nonnull
	public String getRoot() {
		return _root;
	}

	@CheckForNull
	@JsonInclude(JsonInclude.Include.NON_NULL)
	public String getServerRoot() {
		return _serverRoot;
	}

	@Nonnull
	public String getVersion() {
		return _version;
	}

	@Nonnull
	public Manifest withFiles(final Map<String, ManifestFile> files) {
		return new Manifest(files, _load, _root, _serverRoot);
	}

	@Nonnull
	public Manifest withLoad(final List<String> load) {
		return new Manifest(_files, load, _root, _serverRoot);
	}

	@Nonnull
	private Manifest withFilesAndLoad(final Map<String, ManifestFile> files, final List<String> load) {
		return new Manifest(files, load, _root, _serverRoot);
	}

	@Nonnull
	public Manifest updateFiles(final Function<ManifestFile, ManifestFile> updateFunction) {
		// Each file is passed through the function and re-keyed by its possibly new filename. If
		// two results share a filename, build() throws on the duplicate key.
		final ImmutableMap.Builder<String, ManifestFile> filesBuilder = ImmutableMap.builder();
		final List<String> newLoad = Lists.newArrayList(_load);

		for (final Map.Entry<String, ManifestFile> fileEntry : _files.entrySet()) {
			final ManifestFile newFile = updateFunction.apply(fileEntry.getValue());
			filesBuilder.put(newFile.getFilename(), newFile);

			// Looks up the old map key in the load list and replaces only its first occurrence
			// with the new filename. Load entries that name no file in the map stay unchanged.
			final int indexOf = newLoad.indexOf(fileEntry.getKey());
			if (indexOf >= 0) {
				newLoad.set(indexOf, newFile.getFilename());
			}
		}

		return withFilesAndLoad(filesBuilder.build(), newLoad);
	}

	@Nonnull
	public Manifest addFilesToLoad(final ManifestFile... files) {
		// New files are added after the existing ones. A filename already in the manifest makes
		// build() throw, and each new filename is appended to the load list even if it is already
		// there.
		final ImmutableMap.Builder<String, ManifestFile> filesBuilder = ImmutableMap.<String, ManifestFile>builder().putAll(_files);
		final ImmutableList.Builder<String> loadBuilder = ImmutableList.<String>builder().addAll(_load);
		for (final ManifestFile file : files) {
			filesBuilder.put(file.getFilename(), file);
			loadBuilder.add(file.getFilename());
		}
		return withFilesAndLoad(filesBuilder.build(), loadBuilder.build());
	}

	@Nonnull
	public Manifest addFiles(final ManifestFile... files) {
		// Same as addFilesToLoad, but the load list is kept as it is, so the added files are
		// listed without being loaded.
		final ImmutableMap.Builder<String, ManifestFile> filesBuilder = ImmutableMap.<String, ManifestFile>builder().putAll(_files);
		for (final ManifestFile file : files) {
			filesBuilder.put(file.getFilename(), file);
		}
		return withFiles(filesBuilder.build());
	}

	@Nonnull
	public Manifest transform(final UnaryOperator<Manifest> transformer) {
		// Passes this manifest to the operator and returns whatever it returns, which lets a chain
		// of with/add calls be packaged as one step.
		return transformer.apply(this);
	}

}
