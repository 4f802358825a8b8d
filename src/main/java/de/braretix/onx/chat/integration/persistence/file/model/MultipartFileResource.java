/*
 * Adapts an uploaded multipart file to Spring's Resource abstraction, so code that reads a
 * Resource can read the upload. Each method forwards to the wrapped MultipartFile, and this class
 * keeps no copy of the content.
 */
package de.braretix.onx.chat.integration.persistence.file.model;

import com.google.common.base.MoreObjects;

import java.io.IOException;
import java.io.InputStream;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.core.io.AbstractResource;
import org.springframework.web.multipart.MultipartFile;

/**
 * A Multipart file resource.
 */
public class MultipartFileResource extends AbstractResource {

	/**
	 * The attachment
	 */
	private final MultipartFile _attachment;

	/**
	 * Creates a new {@link MultipartFileResource}
	 * 
	 * @param attachment
	 *            the attachment
	 */
	@ParametersAreNonnullByDefault
	public MultipartFileResource(final MultipartFile attachment) {
		this._attachment = attachment;
	}

	@Override
	public long contentLength() {
		// Reports the upload's size in bytes as given by the multipart file.
		return this._attachment.getSize();
	}

	@Override
	public boolean exists() {
		// A zero-byte upload (or none chosen) counts as not existing, even though the object
		// itself is present.
		return !this._attachment.isEmpty();
	}

	@Override
	public String getFilename() {
		return this._attachment.getOriginalFilename();
	}

	@Override
	public String getDescription() {
		// The description is the client-supplied original filename, the same value getFilename
		// returns.
		return this._attachment.getOriginalFilename();
	}

	@Override
	public InputStream getInputStream() throws IOException {
		// Each call asks the multipart file for a stream, so whether repeated reads work is up to
		// that file.
		return this._attachment.getInputStream();
	}

	@Override
	public String toString() {
		// Built by calling the getters above, so the output shows the values those methods
		// compute.
		return MoreObjects.toStringHelper(this).add("description", this.getDescription())
				.add("contentLength", this.contentLength()).add("exists", this.exists())
				.add("getFilename", this.getFilename()).toString();
	}
}
