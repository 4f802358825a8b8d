/*
 * Base visitor that routes every message kind to a single handleDefault. A subclass implements
 * handleDefault and overrides only the visit methods for kinds it treats differently. Each visit
 * method passes its argument on unchanged, so handleDefault sees the concrete message through the
 * WorkstreamMessage type.
 */
package de.braretix.onx.workstream.shared.model.messages;

import javax.annotation.Nonnull;

/**
 * @param <T>
 *            The type returned by the visitor
 */
public abstract class DefaultWorkstreamMessageVisitor<T> implements MessageVisitor<T> {

	/**
	 * Receives every message whose visit method is not overridden, and must return a non-null
	 * result.
	 */
	@Nonnull
	protected abstract T handleDefault(@Nonnull WorkstreamMessage message);

	@Override
	public T visitEntityCreated(EntityCreated m) {
		return handleDefault(m);
	}

	@Override
	public T visitEntityNewMembership(EntityNewMembership m) {
		return handleDefault(m);
	}

	@Override
	public T visitMicroblogPosting(MicroblogPosting m) {
		return handleDefault(m);
	}

	@Override
	public T visitAlbumCreated(AlbumCreated m) {
		return handleDefault(m);
	}

	@Override
	public T visitAlbumImageCreated(AlbumImageCreated m) {
		return handleDefault(m);
	}

	@Override
	public T visitWikiVersionCreated(WikiVersionCreated m) {
		return handleDefault(m);
	}

	@Override
	public T visitDriveDocumentNewVersion(DriveDocumentNewVersion m) {
		return handleDefault(m);
	}

	@Override
	public T visitDriveDocumentComment(DriveDocumentComment m) {
		return handleDefault(m);
	}

	@Override
	public T visitVideolinkCreated(VideolinkCreated m) {
		return handleDefault(m);
	}

	@Override
	public T visitVideolinkCommented(VideolinkCommented m) {
		return handleDefault(m);
	}

	@Override
	public T visitImageCommented(ImageCommented m) {
		return handleDefault(m);
	}

	@Override
	public T visitEntityDescriptionUpdated(EntityDescriptionUpdated entityDescriptionUpdated) {
		return handleDefault(entityDescriptionUpdated);
	}

	@Override
	public T visitEntityVersionPublished(EntityVersionPublished m) {
		return handleDefault(m);
	}

	/**
	 * Unlike the others, this method is named just visit. An override must match the
	 * EntityParentsChanged parameter type exactly to take effect.
	 */
	@Override
	public T visit(EntityParentsChanged m) {
		return handleDefault(m);
	}

	@Override
	public T visitSurveyPublished(SurveyPublished m) {
		return handleDefault(m);
	}

}
