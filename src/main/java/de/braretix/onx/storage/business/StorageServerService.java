package de.braretix.onx.storage.business;

import com.google.common.io.ByteSource;

import java.io.IOException;
import java.net.URI;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Service for object file download management
 */
@ParametersAreNonnullByDefault
public interface StorageServerService {

	/**
	 * Loads a file from the storage server
	 * 
	 * @param relPath relative path
	 */
	@Nonnull
	public ByteSource loadFileFromStorageServer(String relPath) throws IOException;

	/**
	 * Loads a file from storage server if the given URL is from the storage server.
	 */
	@CheckForNull
	public ByteSource loadIfFromStorageServer(String url) throws IOException;

	/**
	 * Loads a file by URI: a relative URI is a path on the storage server, an absolute URI under
	 * the image server URL is loaded from the storage server as well, any other absolute URI is
	 * read from where it points.
	 */
	@Nonnull
	public ByteSource loadFile(URI uri) throws IOException;

	/**
	 * Strips the <code>imageServerUrl</code> prefix from <code>path</code> if
	 * present and resolves the result against the storage server configuration.
	 */
	@Nonnull
	public String absoluteInternalUrl(String path);

}
