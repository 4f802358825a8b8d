/*
 * Turns API workstream create and edit requests into the microblog create and edit models. The
 * factory holds one AttachmentUploadConverterVisitor, and converter() binds an authorization
 * context into an inner converter that uses that shared visitor. Each conversion first hands every
 * uploaded attachment to the visitor through accept. It then calls convertUploads with the
 * workstream id and auth context to get DriveDocumentAttachments, and finally builds the target
 * model, with null strings replaced by "".
 */
package de.braretix.connect.api.workstream.converter;

import com.google.common.collect.ImmutableList;

import de.braretix.connect.api.workstream.model.ConvertibleAttachmentUpload;
import de.braretix.connect.api.workstream.model.WorkstreamPostingCreateModel;
import de.braretix.connect.api.workstream.model.WorkstreamPostingEditModel;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageId;
import de.braretix.onx.workstream.shared.model.attachments.DriveDocumentAttachment;
import de.braretix.onx.workstream.shared.model.messages.MicroblogPostingCreateModel;
import de.braretix.onx.workstream.shared.model.messages.MicroblogPostingEditModel;

import java.util.Optional;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class MicroblogPostingModelConverterFactory {

    /**
     * Not a static class, so every converter reaches the factory's visitor directly, and all
     * converters from one factory share that visitor.
     */
    public final class MicroblogPostingModelConverter {

        private final AuthorizationCheckContextWithUserId _authContext;

        private MicroblogPostingModelConverter(AuthorizationCheckContextWithUserId authContext) {
            _authContext = authContext;
        }

        @Nonnull
        private String safeString(@Nullable String unsafeValue) {
            // Turns null into an empty string so the microblog models always get a non-null title,
            // text and Quill delta.
            return Optional.ofNullable(unsafeValue).orElse("");
        }

        @Nonnull
        public <A extends ConvertibleAttachmentUpload> MicroblogPostingCreateModel workstreamCreateModelToMicroblogCreateModel(
                ItemId workstreamId,
                WorkstreamPostingCreateModel<A> createModel) {
            // The accept calls must happen before convertUploads, because convertUploads gets only
            // the workstream id and auth context and not the attachments.
            createModel.getAttachments().forEach(attachment -> attachment.accept(_attachmentUploadConverter));
            ImmutableList<DriveDocumentAttachment> convertedAttachments = _attachmentUploadConverter.convertUploads(workstreamId, _authContext);

            // The create model is given the workstream id, while the edit model below gets only
            // the message id.
            return new MicroblogPostingCreateModel(
                    workstreamId,
                    safeString(createModel.getTitle()),
                    safeString(createModel.getText()),
                    safeString(createModel.getQuillDelta()),
                    createModel.getScheduledPublishDate(),
                    createModel.getPinned(),
                    convertedAttachments,
                    createModel.getCoverPictureId(),
                    createModel.getPoll()
            );
        }

        @Nonnull
        public <A extends ConvertibleAttachmentUpload> MicroblogPostingEditModel workstreamEditModelToMicroblogEditModel(
                ItemId workstreamId,
                WorkstreamMessageId messageId,
                WorkstreamPostingEditModel<A> editModel) {

            // A null list of attachments to add counts as empty. convertUploads is still called
            // afterwards.
            Optional.ofNullable(editModel.getAttachmentsToAdd())
                    .orElse(ImmutableList.of())
                    .forEach(newAttachment -> newAttachment.accept(_attachmentUploadConverter));
            ImmutableList<DriveDocumentAttachment> convertedAddedAttachments = _attachmentUploadConverter.convertUploads(workstreamId, _authContext);

            return new MicroblogPostingEditModel(
                    messageId,
                    safeString(editModel.getTitle()),
                    safeString(editModel.getText()),
                    safeString(editModel.getQuillDelta()),
                    editModel.getScheduledPublishDate(),
                    editModel.getPinned(),
                    convertedAddedAttachments,
                    Optional.ofNullable(editModel.getAttachmentsToDelete()).orElse(ImmutableList.of()),
                    editModel.getCoverPictureId(),
                    editModel.getPoll()
            );
        }
    }

    /**
     * Shared by all converters that this factory returns.
     */
    private final AttachmentUploadConverterVisitor _attachmentUploadConverter;

    public MicroblogPostingModelConverterFactory(AttachmentUploadConverterVisitor attachmentUploadConverter) {
        _attachmentUploadConverter = attachmentUploadConverter;
    }

    /**
     * Each call returns a new converter tied to the given auth context. The context is used only
     * when uploads are converted.
     */
    public MicroblogPostingModelConverter converter(AuthorizationCheckContextWithUserId authCtx) {
        return new MicroblogPostingModelConverter(authCtx);
    }
}
