/*
 * Gives one callback per message kind, and WorkstreamMessageType.accept picks which one runs and
 * returns its result. visitUnsupportedType handles constants that have no dedicated callback,
 * which among the shown constants is only DOCUMENT_COMMENT.
 */
package de.braretix.onx.workstream.shared.model;

import javax.annotation.Nonnull;

public interface WorkstreamMessageTypeVisitor<T>
{

	@Nonnull
	T visitAlbumCreated();

	@Nonnull
	T visitAlbumImageCommented();

	@Nonnull
	T visitAlbumImageCreated();

	@Nonnull
	T visitDriveDocumentNewVersion();

	@Nonnull
	T visitDriveDocumentComment();

	@Nonnull
	T visitEntityCreated();

	@Nonnull
	T visitEntityNewMembership();

	@Nonnull
	T visitEntityDescriptionUpdated();

	@Nonnull
	T visitMicroblogPosting();

	@Nonnull
	T visitVideolinkCommented();

	@Nonnull
	T visitVideolinkCreated();

	@Nonnull
	T visitWikiVersionCreated();

	@Nonnull
	T visitEntityVersionPublished();

	@Nonnull
	T visitEntityParentsChanged();

	@Nonnull
	T visitSurveyPublished();

	@Nonnull
	T visitUnsupportedType();
}
