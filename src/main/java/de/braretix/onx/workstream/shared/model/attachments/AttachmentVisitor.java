/*
 * Has one overload per concrete attachment class, and each class's accept(this) picks its overload
 * at compile time. The three link classes get separate overloads even though all of them report
 * AttachmentType.LINK.
 */
package de.braretix.onx.workstream.shared.model.attachments;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface AttachmentVisitor<T>
{
	@Nonnull
	T visit(ImageAttachment attachment);

	@Nonnull
	T visit(InternalLinkAttachment attachment);

	@Nonnull
	T visit(ExternalLinkAttachment attachment);

	@Nonnull
	T visit(VideoLinkAttachment attachment);

	@Nonnull
	T visit(MailToLinkAttachment attachment);

	@Nonnull
	T visit(DriveDocumentAttachment attachment);

	@Nonnull
	T visit(PollAttachment attachment);
}
