/*
 * Turns relative paths, image server URLs and other URIs into Guava byte sources. Anything under
 * imageServerUrl loses that prefix and is resolved by StorageServerConfig, then
 * loadFileFromStorageServer reads it over HTTP(S) or from the local file system.
 */
package de.braretix.onx.storage.business.impl;

import com.google.common.base.Preconditions;
import com.google.common.io.ByteSource;
import com.google.common.io.Files;

import de.braretix.onx.common.business.StorageServerConfig;
import de.braretix.onx.common.shared.util.Resources2;
import de.braretix.onx.storage.business.StorageServerService;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URL;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class StorageServerServiceImpl implements StorageServerService {

	/**
	 * Timeout in milliseconds
	 */
	private static final int TIMEOUT = 60 * 1000;

	private final String _imageServerUrl;
	private final StorageServerConfig _storageServerConfig;

	@ParametersAreNonnullByDefault
	@Autowired
	public StorageServerServiceImpl(@Value("${imageServerUrl}") String imageServerUrl, StorageServerConfig storageServerConfig) {
		// An empty prefix would make every startsWith check below succeed, so every URL would go
		// to the storage server; an empty value throws IllegalArgumentException.
		Preconditions.checkArgument(!imageServerUrl.isEmpty());
		_imageServerUrl = imageServerUrl;
		_storageServerConfig = storageServerConfig;
	}

	@Override
	public ByteSource loadFileFromStorageServer(String relPath) throws IOException {
		String fullPath = _storageServerConfig.getUrlWithPath(relPath);
		// Matches both http and https; any other resolved location is treated as a file system
		// path.
		if (fullPath.startsWith("http")) {
			return Resources2.asByteSource(new URL(fullPath), TIMEOUT);
		}
		// Files.asByteSource is lazy, so a missing file fails only when the source is read.
		return Files.asByteSource(new File(fullPath));
	}

	@Override
	public ByteSource loadIfFromStorageServer(String url) throws IOException {
		if (StringUtils.isBlank(url)) {
			return null;
		}
		if (url.startsWith(_imageServerUrl)) {
			return loadFileFromStorageServer(dropImageUrlPrefix(url));
		}
		return null;
	}

	@Override
	public ByteSource loadFile(URI uri) throws IOException {
		if (!uri.isAbsolute()) {
			return loadFileFromStorageServer(uri.getPath());
		}
		// This runs before the file scheme check, so a file: URI under imageServerUrl still goes
		// through the storage server configuration.
		final ByteSource fromStorageServer = loadIfFromStorageServer(uri.toString());
		if (fromStorageServer != null) {
			return fromStorageServer;
		}
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return Files.asByteSource(new File(uri));
		}
		return Resources2.asByteSource(uri.toURL(), TIMEOUT);
	}

	@Nonnull
	private String dropImageUrlPrefix(String url) {
		// Keeps everything after the prefix: a 20-character imageServerUrl and a 32-character URL
		// leave the last 12 characters. Callers check startsWith first.
		return url.substring(_imageServerUrl.length());
	}

	@Override
	public String absoluteInternalUrl(String path) {
		String relPath = path.startsWith(_imageServerUrl) ? dropImageUrlPrefix(path) : path;
		return _storageServerConfig.getUrlWithPath(relPath);
	}

}
