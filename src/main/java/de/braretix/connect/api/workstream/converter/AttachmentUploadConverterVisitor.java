package de.braretix.connect.api.workstream.converter;

import com.google.common.collect.ImmutableList;

import de.braretix.connect.api.workstream.model.ApiFile;
import de.braretix.connect.api.workstream.model.ConvertableMultipartFile;
import de.braretix.connect.api.workstream.model.TempFile;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.workstream.shared.model.attachments.DriveDocumentAttachment;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Collects the uploads of one posting as they are visited, and turns them into drive document
 * attachments when convertUploads is called. convertUploads hands back everything visited since the
 * last call and starts over empty.
 */
@ParametersAreNonnullByDefault
public interface AttachmentUploadConverterVisitor {

	void visit(TempFile tempFile);

	void visit(ApiFile apiFile);

	void visit(ConvertableMultipartFile multipartFile);

	@Nonnull
	ImmutableList<DriveDocumentAttachment> convertUploads(ItemId workstreamId, AuthorizationCheckContextWithUserId authContext);

}
