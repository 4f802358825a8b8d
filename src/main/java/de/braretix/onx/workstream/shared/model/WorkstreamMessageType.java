/*
 * Lists every kind of workstream message and lets callers act on a kind through a visitor instead
 * of a switch. Each constant is built with its own anonymous Acceptor, and accept hands the
 * visitor to it, so each constant calls exactly one WorkstreamMessageTypeVisitor method. Adding a
 * constant therefore needs a matching visitor method, and every visitor implementation must supply
 * it. Each constant also serves as a WorkstreamFilterMessageType whose filter set is just itself.
 * The deprecated DOCUMENT_COMMENT calls visitUnsupportedType and is left out of supportedValues,
 * so callers that go through supportedValues never see it.
 */
package de.braretix.onx.workstream.shared.model;

import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableSet;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import javax.annotation.Nonnull;

/**
 * All types a workstream message can have.
 * 
 */
@SuppressFBWarnings(value = "SE_BAD_FIELD", justification = "members of enums aren't serialized")
public enum WorkstreamMessageType implements WorkstreamFilterMessageType
{
	/**
	 * The constant-to-visitor mapping is fixed here at construction, so a mismatch between a
	 * constant and its visit method cannot be detected anywhere else; keep each body pointing at
	 * the method of the same name.
	 */
	ENTITY_CREATED(new Acceptor()
	{
		@Override
		public <T> T accept(@Nonnull final WorkstreamMessageTypeVisitor<T> visitor)
		{
			return visitor.visitEntityCreated();
		}
	}),
	ENTITY_NEW_MEMBERSHIP(new Acceptor()
	{
		@Override
		public <T> T accept(@Nonnull final WorkstreamMessageTypeVisitor<T> visitor)
		{
			return visitor.visitEntityNewMembership();
		}
	}),
	ENTITY_DESCRIPTION_UPDATED(new Acceptor()
	{
		@Override
		public <T> T accept(@Nonnull final WorkstreamMessageTypeVisitor<T> visitor)
		{
			return visitor.visitEntityDescriptionUpdated();
		}
	}),
	MICROBLOG_POSTING(new Acceptor()
	{
		@Override
		public <T> T accept(@Nonnull final WorkstreamMessageTypeVisitor<T> visitor)
		{
			return visitor.visitMicroblogPosting();
		}
	}),
	ALBUM_CREATED(new Acceptor()
	{
		@Override
		public <T> T accept(@Nonnull final WorkstreamMessageTypeVisitor<T> visitor)
		{
			return visitor.visitAlbumCreated();
		}
	}),
	ALBUM_IMAGE_CREATED(new Acceptor()
	{
		@Override
		public <T> T accept(@Nonnull final WorkstreamMessageTypeVisitor<T> visitor)
		{
			return visitor.visitAlbumImageCreated();
		}
	}),
	ALBUM_IMAGE_COMMENTED(new Acceptor()
	{
		@Override
		public <T> T accept(@Nonnull final WorkstreamMessageTypeVisitor<T> visitor)
		{
			return visitor.visitAlbumImageCommented();
		}
	}),
	WIKI_VERSION_CREATED(new Acceptor()
	{
		@Override
		public <T> T accept(@Nonnull final WorkstreamMessageTypeVisitor<T> visitor)
		{
			return visitor.visitWikiVersionCreated();
		}
	}),
	DRIVE_DOCUMENT_NEW_VERSION(new Acceptor()
	{
		@Override
		public <T> T accept(@Nonnull final WorkstreamMessageTypeVisitor<T> visitor)
		{
			return visitor.visitDriveDocumentNewVersion();
		}
	}),
	DRIVE_DOCUMENT_COMMENT(new Acceptor()
	{
		@Override
		public <T> T accept(@Nonnull final WorkstreamMessageTypeVisitor<T> visitor)
		{
			return visitor.visitDriveDocumentComment();
		}
	}),
	/**
	 * Has no dedicated visit method: it answers with visitUnsupportedType, which makes it the only
	 * constant that needs that fallback.
	 */
	@Deprecated
	DOCUMENT_COMMENT(new Acceptor()
	{
		@Override
		public <T> T accept(@Nonnull final WorkstreamMessageTypeVisitor<T> visitor)
		{
			return visitor.visitUnsupportedType();
		}
	}),
	VIDEOLINK_CREATED(new Acceptor()
	{
		@Override
		public <T> T accept(@Nonnull final WorkstreamMessageTypeVisitor<T> visitor)
		{
			return visitor.visitVideolinkCreated();
		}
	}),
	VIDEOLINK_COMMENTED(new Acceptor()
	{
		@Override
		public <T> T accept(@Nonnull final WorkstreamMessageTypeVisitor<T> visitor)
		{
			return visitor.visitVideolinkCommented();
		}
	}),
	ENTITY_VERSION_PUBLISHED(new Acceptor()
	{
		@Override
		public <T> T accept(@Nonnull final WorkstreamMessageTypeVisitor<T> visitor)
		{
			return visitor.visitEntityVersionPublished();
		}
	}),
	ENTITY_PARENTS_CHANGED(new Acceptor()
	{
		@Override
		public <T> T accept(@Nonnull final WorkstreamMessageTypeVisitor<T> visitor)
		{
			return visitor.visitEntityParentsChanged();
		}
	}),
	SURVEY_PUBLISHED(new Acceptor()
	{
		@Override
		public <T> T accept(@Nonnull final WorkstreamMessageTypeVisitor<T> visitor)
		{
			return visitor.visitSurveyPublished();
		}
	});

	/**
	 * Built during class initialisation, after all constants exist, by filtering values(); the
	 * result keeps declaration order and holds 15 of the 16 constants.
	 */
	private static final ImmutableSet<WorkstreamMessageType> SUPPORTED_TYPES =
		FluentIterable.from(values()).filter(type -> type != DOCUMENT_COMMENT).toSet();

	/**
	 * A one-element set created per constant, so getMessageTypes can return the same instance on
	 * every call; for example ALBUM_CREATED yields a set holding only ALBUM_CREATED.
	 */
	private final ImmutableSet<WorkstreamMessageType> _messageTypes = ImmutableSet.of(this);

	/**
	 * Holds the anonymous Acceptor passed to the constructor; it is the only per-constant
	 * behaviour.
	 */
	private final Acceptor _acceptor;

	/**
	 * Private, so the dispatch table can only be defined by the constants above.
	 */
	private interface Acceptor
	{
		@Nonnull
		<T> T accept(@Nonnull WorkstreamMessageTypeVisitor<T> visitor);
	}

	private WorkstreamMessageType(@Nonnull final Acceptor acceptor)
	{
		_acceptor = acceptor;
	}

	/**
	 * Returns all message types except the type {@link #DOCUMENT_COMMENT}.
	 */
	@Nonnull
	public static ImmutableSet<WorkstreamMessageType> supportedValues()
	{
		return SUPPORTED_TYPES;
	}

	@Nonnull
	public <T> T accept(@Nonnull final WorkstreamMessageTypeVisitor<T> visitor)
	{
		// Returns whatever the chosen visit method returns, so the result type T is decided by the
		// visitor.
		return _acceptor.accept(visitor);
	}

	@Override
	public ImmutableSet<WorkstreamMessageType> getMessageTypes()
	{
		// The filter for a single message type is a set containing only that type.
		return _messageTypes;
	}
}
