/*
 * Renders each kind of workstream message as one localized sentence. Every visit method builds an
 * author prefix with wrapAuthor and appends a phrase from _localizedMessages. Names and titles are
 * inserted into that phrase after _wrapper has wrapped them together with their ids. The whole
 * concatenation then goes through _wrapper.postProcess exactly once, as the last step. The default
 * NAME_WRAPPER returns every name unchanged, so plain text comes out; a different wrapper changes
 * only how names look and the final touch, never the sentence structure.
 */
package de.braretix.onx.workstream.shared.model;

import com.google.common.base.MoreObjects;

import de.braretix.onx.album.shared.model.AlbumId;
import de.braretix.onx.album.shared.model.AlbumImageId;
import de.braretix.onx.common.shared.i18n.LocalizedMessages;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.util.StringUtil;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.document.shared.model.DocumentId;
import de.braretix.onx.drive.shared.model.DriveDocumentId;
import de.braretix.onx.survey.shared.model.SurveyId;
import de.braretix.onx.videolink.shared.model.VideolinkId;
import de.braretix.onx.workstream.shared.model.messages.AlbumCreated;
import de.braretix.onx.workstream.shared.model.messages.AlbumImageCreated;
import de.braretix.onx.workstream.shared.model.messages.DriveDocumentComment;
import de.braretix.onx.workstream.shared.model.messages.DriveDocumentNewVersion;
import de.braretix.onx.workstream.shared.model.messages.EntityCreated;
import de.braretix.onx.workstream.shared.model.messages.EntityDescriptionUpdated;
import de.braretix.onx.workstream.shared.model.messages.EntityNewMembership;
import de.braretix.onx.workstream.shared.model.messages.EntityParentsChanged;
import de.braretix.onx.workstream.shared.model.messages.EntityVersionPublished;
import de.braretix.onx.workstream.shared.model.messages.ImageCommented;
import de.braretix.onx.workstream.shared.model.messages.MessageVisitor;
import de.braretix.onx.workstream.shared.model.messages.MicroblogPosting;
import de.braretix.onx.workstream.shared.model.messages.SurveyPublished;
import de.braretix.onx.workstream.shared.model.messages.VideolinkCommented;
import de.braretix.onx.workstream.shared.model.messages.VideolinkCreated;
import de.braretix.onx.workstream.shared.model.messages.WikiVersionCreated;
import de.braretix.onx.workstream.shared.model.messages.WorkstreamMessage;

import javax.annotation.Nonnull;

/**
 * Transform a {@link WorkstreamMessage} into a String using {@link LocalizedMessages}.
 *
 */
public class StringForMessageVisitor implements MessageVisitor<String> {

	/**
	 * Identity wrapper used by the one-argument constructor: each of its nine methods returns the
	 * text it received, ignoring the id. The output is therefore the bare localized sentence.
	 */
	private static final StringForMessageWrapper NAME_WRAPPER = new StringForMessageWrapper() {
		@Override
		public String wrapEntity(final String name, final EntityType entityType, final EntityId entityId) {
			return name;
		}

		@Override
		public String wrapPerson(final String name, final PersonId personId) {
			return name;
		}

		@Override
		public String wrapAlbum(final String name, final AlbumId albumId) {
			return name;
		}

		@Override
		public String wrapPicture(final String name, final AlbumImageId imageId) {
			return name;
		}

		@Override
		public String wrapDocument(final String name, final DocumentId documentId) {
			return name;
		}

		@Override
		public String wrapDriveDocument(final String name, final DriveDocumentId documentId) {
			return name;
		}

		@Override
		public String wrapVideolink(final String name, final VideolinkId videolinkId) {
			return name;
		}

		@Override
		public String wrapSurvey(final String title, final SurveyId surveyId) {
			return title;
		}

		@Override
		public String postProcess(final String result) {
			return result;
		}
	};

	/**
	 * Hooks for decorating the parts of a rendered message. Each wrap method receives display text
	 * and the matching id and returns what is inserted into the sentence. postProcess receives the
	 * fully assembled sentence, author prefix included, and its return value is what the visit
	 * methods return.
	 */
	public interface StringForMessageWrapper {
		@Nonnull
		String wrapEntity(@Nonnull String name, @Nonnull EntityType entityType, @Nonnull EntityId entityId);

		@Nonnull
		String wrapPerson(@Nonnull String name, @Nonnull PersonId personId);

		@Nonnull
		String wrapAlbum(@Nonnull String name, @Nonnull AlbumId albumId);

		@Nonnull
		String wrapPicture(@Nonnull String name, @Nonnull AlbumImageId imageId);

		@Nonnull
		String wrapDocument(@Nonnull String name, @Nonnull DocumentId documentId);

		@Nonnull
		String wrapDriveDocument(@Nonnull String name, @Nonnull DriveDocumentId documentId);

		@Nonnull
		String wrapVideolink(@Nonnull String name, @Nonnull VideolinkId videolinkId);

		@Nonnull
		String wrapSurvey(@Nonnull String title, @Nonnull SurveyId surveyId);

		@Nonnull
		String postProcess(@Nonnull String result);
	}

	/**
	 * Both fields are set once in the constructor; the visitor keeps no other state between calls.
	 */
	protected final LocalizedMessages _localizedMessages;
	protected final StringForMessageWrapper _wrapper;

	public StringForMessageVisitor(@Nonnull final LocalizedMessages localizedMessages,
	        @Nonnull final StringForMessageWrapper wrapper) {
		super();
		this._localizedMessages = localizedMessages;
		this._wrapper = wrapper;
	}

	public StringForMessageVisitor(@Nonnull final LocalizedMessages localizedMessages) {
		this(localizedMessages, NAME_WRAPPER);
	}

	/**
	 * Final, so a subclass changes how authors are rendered by overriding the two-argument
	 * overload; this one only fixes the separator to a single space.
	 */
	@Nonnull
	protected final String wrapAuthor(@Nonnull final WorkstreamMessage m) {
		return wrapAuthor(m, " ");
	}

	/**
	 * A blank author name is replaced by the localized unknown-author text. The replacement is
	 * still passed to wrapPerson with the message's author id. The suffix is appended after
	 * wrapping, so it stays outside any decoration. Example: a blank name with suffix " " gives
	 * wrapPerson(unknownAuthor, authorId) + " ".
	 */
	@Nonnull
	protected String wrapAuthor(@Nonnull final WorkstreamMessage m, @Nonnull final String suffix) {
		final String authorName = m.getAuthorName();
		final String authorNameOrDefault =
		        StringUtil.isBlank(authorName) ? _localizedMessages.workstreamConstants().unknownAuthor() : authorName;
		return _wrapper.wrapPerson(authorNameOrDefault, m.getAuthorId()) + suffix;
	}

	@Override
	public String visitEntityCreated(final EntityCreated m) {
		// The entity type both selects the entity message set and is passed into the phrase, so
		// one method covers every entity type.
		final EntityType entityType = m.getEntityType();
		return _wrapper.postProcess(wrapAuthor(m) + _localizedMessages.entityMessages(entityType)
		        .feedMessageEntityCreated(_wrapper.wrapEntity(m.getEntityName(), entityType, m.getOriginId()),
		                entityType));
	}

	@Override
	public String visitEntityNewMembership(final EntityNewMembership m) {
		final EntityType entityType = m.getEntityType();
		return _wrapper.postProcess(wrapAuthor(m)
		        + _localizedMessages.entityMessages(entityType)
		                .feedMessageNewMembership(_wrapper.wrapEntity(m.getEntityName(), entityType, m.getOriginId()),
		                        entityType));
	}

	/**
	 * Unlike the other messages, the author separator is a parameter here. A blank posting text
	 * becomes "", so the result is just the wrapped author plus the delimiter. The text itself
	 * goes through no wrap method, only through postProcess with the rest.
	 */
	@Nonnull
	protected String createMicroblogPostingString(@Nonnull final MicroblogPosting m,
	        @Nonnull final String authorDelimiter) {
		return _wrapper.postProcess(wrapAuthor(m, authorDelimiter) + StringUtil.defaultIfBlank(m.getText(), ""));
	}

	@Override
	public String visitMicroblogPosting(final MicroblogPosting m) {
		// Uses the same single-space separator as every other message type.
		return createMicroblogPostingString(m, " ");
	}

	@Override
	public String visitAlbumCreated(final AlbumCreated m) {
		return _wrapper.postProcess(wrapAuthor(m)
		        + _localizedMessages.albumMessages().feedMessageAlbumCreated(
		                _wrapper.wrapAlbum(m.getAlbumTitle(), m.getAlbumId())));
	}

	@Override
	public String visitAlbumImageCreated(final AlbumImageCreated m) {
		// The author and album parts are computed first; only the image phrase depends on whether
		// the image has a name.
		final String author = wrapAuthor(m);
		final String album = _wrapper.wrapAlbum(m.getAlbumName(), m.getAlbumId());
		final String result;
		// A blank image name selects the unnamed variant and shows the localized "picture" text
		// instead. It is still wrapped with the image id, so the picture part gets the same
		// decoration as a named one. Example: name "  " gives
		// feedMessageUnnamedImageCreated(album, wrapPicture(picture(), imageId)).
		if (StringUtil.isBlank(m.getImageName())) {
			result = _localizedMessages.albumMessages().feedMessageUnnamedImageCreated(album,
			        _wrapper.wrapPicture(_localizedMessages.albumConstants().picture(), m.getImageId()));
		} else {
			result = _localizedMessages.albumMessages().feedMessageNamedImageCreated(album,
			        _wrapper.wrapPicture(m.getImageName(), m.getImageId()));
		}
		return _wrapper.postProcess(author + result);
	}

	@Override
	public String visitWikiVersionCreated(final WikiVersionCreated m) {
		final EntityType entityType = m.getEntityType();
		return _wrapper.postProcess(wrapAuthor(m)
		        + _localizedMessages.entityMessages(entityType)
		                .feedMessageNewWikiVersion(m.getVersion(),
		                        _wrapper.wrapEntity(m.getEntityName(), entityType, m.getOriginId()), entityType));
	}

	@Override
	public String visitDriveDocumentNewVersion(final DriveDocumentNewVersion m) {
		// Uses a fixed phrase: neither the document name nor its id from the message appears in
		// the output.
		return _wrapper.postProcess(wrapAuthor(m)
		        + _localizedMessages.documentMessages().feedMessageOneNewDocumentInEntity());
	}

	@Override
	public String visitDriveDocumentComment(final DriveDocumentComment m) {
		return _wrapper.postProcess(wrapAuthor(m)
		        + _localizedMessages.documentMessages().feedMessageDocumentCommented(
		                _wrapper.wrapDriveDocument(m.getDocumentName(), m.getDocumentId())));
	}

	@Override
	public String visitVideolinkCreated(final VideolinkCreated m) {
		return _wrapper.postProcess(
		        wrapAuthor(m) + _localizedMessages.videolinkMessages().feedMessageNamedVideoNew(
		                _wrapper.wrapVideolink(m.getVideoTitle(), m.getVideolinkId())));
	}

	@Override
	public String visitVideolinkCommented(final VideolinkCommented m) {
		return _wrapper.postProcess(
		        wrapAuthor(m) + _localizedMessages.videolinkMessages().feedMessageNamedVideoCommented(
		                _wrapper.wrapVideolink(m.getVideoTitle(), m.getVideolinkId())));
	}

	@Override
	public String visitImageCommented(final ImageCommented m) {
		// Same structure as visitAlbumImageCreated: the wrapped author and album first, then a
		// named or unnamed image phrase chosen by whether the image name is blank.
		final String author = wrapAuthor(m);
		final String albumName = _wrapper.wrapAlbum(m.getAlbumName(), m.getAlbumId());

		final String result;
		if (StringUtil.isBlank(m.getImageName())) {
			result = _localizedMessages.albumMessages().feedMessageUnamedImageCommented(albumName,
			        _wrapper.wrapPicture(_localizedMessages.albumConstants().picture(), m.getImageId()));
		} else {
			result = _localizedMessages.albumMessages().feedMessageNamedImageCommented(albumName,
			        _wrapper.wrapPicture(m.getImageName(), m.getImageId()));
		}

		return _wrapper.postProcess(author + result);
	}

	@Override
	public String visitEntityDescriptionUpdated(final EntityDescriptionUpdated m) {
		final EntityType entityType = m.getEntityType();
		return _wrapper.postProcess(wrapAuthor(m)
		        + _localizedMessages.entityMessages(entityType)
		                .feedDescriptionUpdated(_wrapper.wrapEntity(m.getEntityName(), entityType, m.getOriginId()),
		                        entityType));
	}

	@Override
	public String visitEntityVersionPublished(final EntityVersionPublished m) {
		final EntityType entityType = m.getEntityType();
		// The entity name is not part of this sentence; only the version string and the entity
		// type go into the phrase.
		String msg = _localizedMessages.entityMessages(entityType)
		        .feedPublishedEntityVersion(m.getVersionString(), entityType);
		final String changeMessage = m.getChangeMessage();
		// The change message is appended after one space only when it is not blank. It goes
		// through no wrap method. Example: version "2" with an empty change message yields just
		// the published phrase after the author.
		if (!StringUtil.isBlank(changeMessage)) {
			msg += " " + _localizedMessages.entityMessages(entityType)
			        .feedPublishedEntityVersionChangeMessage(changeMessage);
		}

		// The author prefix is put in front only here, after msg is complete, so the optional
		// change message always ends the sentence.
		return _wrapper.postProcess(wrapAuthor(m) + msg);
	}

	@Override
	public String visit(final EntityParentsChanged m) {
		final EntityType entityType = m.getEntityType();
		return _wrapper.postProcess(wrapAuthor(m)
		        + _localizedMessages.entityMessages(entityType)
		                .feedEntityParentsChanged(_wrapper.wrapEntity(m.getEntityName(), entityType, m.getOriginId()),
		                        entityType));
	}

	@Override
	public String visitSurveyPublished(final SurveyPublished m) {
		// The survey title is wrapped with the survey id before it is inserted into the
		// created-survey phrase.
		final String surveyName = _wrapper.wrapSurvey(m.getSurveyTitle(), m.getSurveyId());
		return _wrapper.postProcess(wrapAuthor(m)
		        + _localizedMessages.surveyMessages().feedMessageSurveyCreated(surveyName));
	}

	@Override
	public String toString() {
		// Shows only the message source; the wrapper is left out.
		return MoreObjects.toStringHelper(this).add("localizedMessages", _localizedMessages).toString();
	}
}
