package de.braretix.connect.api.workstream.converter;

import com.google.common.collect.ImmutableList;

import de.braretix.connect.api.workstream.model.ApiFile;
import de.braretix.connect.api.workstream.model.ConvertableMultipartFile;
import de.braretix.connect.api.workstream.model.TempFile;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.drive.business.DriveInternalApiConnector;
import de.braretix.onx.drive.shared.model.DriveDocumentId;
import de.braretix.onx.workstream.shared.model.attachments.DriveDocumentAttachment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.web.multipart.MultipartFile;

/**
 * Temp files are already stored in the temporary upload area: they become attachments that carry
 * only their temp id, and saving the posting moves them to the workstream. Base64 and multipart
 * uploads carry their content: it is written to a local temporary file and uploaded to drive as a
 * document of the poster, and the attachment carries the id of the new document.
 */
@ParametersAreNonnullByDefault
public class AttachmentUploadConverter implements AttachmentUploadConverterVisitor {

	private static final String DEFAULT_MIME_TYPE = "application/octet-stream";

	private final DriveInternalApiConnector _driveInternalApiConnector;

	private final List<TempFile> _tempFiles = new ArrayList<>();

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
		final byte[] content = apiFile.decodeContent();
		_contentUploads.add(new ContentUpload(apiFile.getName(), apiFile.getMimeType(), content.length,
				target -> Files.write(target, content)));
	}

	@Override
	public void visit(final ConvertableMultipartFile multipartFile) {
		final MultipartFile file = multipartFile.getFile();
		final String name = file.getOriginalFilename() != null ? file.getOriginalFilename() : file.getName();
		_contentUploads.add(new ContentUpload(name, file.getContentType(), file.getSize(), target -> {
			try (InputStream in = file.getInputStream()) {
				Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
			}
		}));
	}

	@Nonnull
	@Override
	public ImmutableList<DriveDocumentAttachment> convertUploads(final ItemId workstreamId,
			final AuthorizationCheckContextWithUserId authContext) {
		final ImmutableList.Builder<DriveDocumentAttachment> result = ImmutableList.builder();
		for (final TempFile tempFile : _tempFiles) {
			result.add(new DriveDocumentAttachment(tempFile.getTempId(), tempFile.getName(),
					mimeTypeOrDefault(tempFile.getMimeType())));
		}
		for (final ContentUpload upload : _contentUploads) {
			final DriveDocumentId documentId = upload(upload, workstreamId, authContext);
			result.add(new DriveDocumentAttachment(documentId, upload._name, upload._size,
					mimeTypeOrDefault(upload._mimeType), 0, 0));
		}
		_tempFiles.clear();
		_contentUploads.clear();
		return result.build();
	}

	@Nonnull
	private DriveDocumentId upload(final ContentUpload upload, final ItemId workstreamId,
			final AuthorizationCheckContextWithUserId authContext) {
		Path directory = null;
		try {
			// The file keeps its original name, which drive takes as the document name.
			directory = Files.createTempDirectory("workstream-upload");
			final Path target = directory.resolve(new File(upload._name).getName());
			upload._writer.write(target);
			return _driveInternalApiConnector.uploadFile(authContext.getTenantId(), target.toFile(), authContext.getUserId());
		} catch (final IOException e) {
			throw new UncheckedIOException("could not store upload " + upload._name + " for workstream " + workstreamId, e);
		} finally {
			deleteQuietly(directory);
		}
	}

	private static void deleteQuietly(@Nullable final Path directory) {
		if (directory == null) {
			return;
		}
		try (var files = Files.list(directory)) {
			for (final Path file : (Iterable<Path>) files::iterator) {
				Files.deleteIfExists(file);
			}
			Files.deleteIfExists(directory);
		} catch (final IOException e) {
			directory.toFile().deleteOnExit();
		}
	}

	@Nonnull
	private static String mimeTypeOrDefault(@Nullable final String mimeType) {
		return mimeType == null || mimeType.isBlank() ? DEFAULT_MIME_TYPE : mimeType;
	}

	@FunctionalInterface
	private interface ContentWriter {
		void write(Path target) throws IOException;
	}

	private static final class ContentUpload {
		private final String _name;
		private final String _mimeType;
		private final long _size;
		private final ContentWriter _writer;

		private ContentUpload(final String name, @Nullable final String mimeType, final long size, final ContentWriter writer) {
			_name = name;
			_mimeType = mimeType;
			_size = size;
			_writer = writer;
		}
	}
}
