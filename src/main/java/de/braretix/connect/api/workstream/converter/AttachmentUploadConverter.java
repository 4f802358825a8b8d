/*
 * Visitor that queues the uploads of a posting and turns them into drive document attachments in
 * convertUploads. Temp files are queued as they are; base64 and multipart content is read into
 * memory on visit and stored in the temp area only at conversion. A successful convertUploads
 * empties both queues for the next posting.
 */
package de.braretix.connect.api.workstream.converter;

import com.google.common.collect.ImmutableList;

import de.braretix.connect.api.workstream.model.ApiFile;
import de.braretix.connect.api.workstream.model.ConvertableMultipartFile;
import de.braretix.connect.api.workstream.model.TempFile;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.drive.business.DriveInternalApiConnector;
import de.braretix.onx.drive.shared.model.DriveTempId;
import de.braretix.onx.workstream.shared.model.attachments.DriveDocumentAttachment;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.web.multipart.MultipartFile;

/**
 * Temp files are already stored in drive's temporary upload area. Base64 and multipart uploads
 * carry their content, which is stored there first. Each becomes an attachment that carries only
 * its temp id, and saving the posting moves the file to the posting in its workstream.
 */
@ParametersAreNonnullByDefault
public class AttachmentUploadConverter implements AttachmentUploadConverterVisitor {

	/**
	 * Used when an upload has no mime type or one made only of whitespace.
	 */
	private static final String DEFAULT_MIME_TYPE = "application/octet-stream";

	private final DriveInternalApiConnector _driveInternalApiConnector;

	private final List<TempFile> _tempFiles = new ArrayList<>();

	/**
	 * Content read at visit time, waiting to be stored in the temp area.
	 */
	private final List<ContentUpload> _contentUploads = new ArrayList<>();

	public AttachmentUploadConverter(final DriveInternalApiConnector driveInternalApiConnector) {
		_driveInternalApiConnector = driveInternalApiConnector;
	}

	@Override
	public void visit(final TempFile tempFile) {
		_tempFiles.add(tempFile);
	}

	@Override
	public void visit(final ApiFile apiFile) {
		// Decoding happens here, so malformed base64 fails during visiting, before anything is
		// uploaded.
		_contentUploads.add(new ContentUpload(apiFile.getName(), apiFile.getMimeType(), apiFile.decodeContent()));
	}

	@Override
	public void visit(final ConvertableMultipartFile multipartFile) {
		final MultipartFile file = multipartFile.getFile();
		// Falls back to the form field name when the client sent no original file name.
		final String name = file.getOriginalFilename() != null ? file.getOriginalFilename() : file.getName();
		try {
			_contentUploads.add(new ContentUpload(name, file.getContentType(), file.getBytes()));
		} catch (final IOException e) {
			// Wrapped because the visitor methods declare no checked exceptions.
			throw new UncheckedIOException("could not read upload " + name, e);
		}
	}

	@Nonnull
	@Override
	public ImmutableList<DriveDocumentAttachment> convertUploads(final ItemId workstreamId,
			final AuthorizationCheckContextWithUserId authContext) {
		final ImmutableList.Builder<DriveDocumentAttachment> result = ImmutableList.builder();
		// Temp files come first in the result, in visit order, followed by the content uploads.
		for (final TempFile tempFile : _tempFiles) {
			result.add(new DriveDocumentAttachment(tempFile.getTempId(), tempFile.getName(),
					mimeTypeOrDefault(tempFile.getMimeType())));
		}
		for (final ContentUpload upload : _contentUploads) {
			// Each stored upload gets a new temp id, so it ends up as an attachment in the same
			// form as a temp file.
			final String tempId = _driveInternalApiConnector.uploadTempFile(upload._content, upload._name);
			result.add(new DriveDocumentAttachment(new DriveTempId(tempId), upload._name,
					mimeTypeOrDefault(upload._mimeType)));
		}
		// Reached only when every upload succeeded; a failure above leaves both queues filled.
		_tempFiles.clear();
		_contentUploads.clear();
		return result.build();
	}

	@Nonnull
	private static String mimeTypeOrDefault(@Nullable final String mimeType) {
		// For example null, empty or "  " become application/octet-stream, while "text/plain"
		// passes through.
		return mimeType == null || mimeType.isBlank() ? DEFAULT_MIME_TYPE : mimeType;
	}

	private static final class ContentUpload {
		private final String _name;
		private final String _mimeType;
		private final byte[] _content;

		private ContentUpload(final String name, @Nullable final String mimeType, final byte[] content) {
			_name = name;
			_mimeType = mimeType;
			_content = content;
		}
	}
}
