/*
 * Maps an item type to an ItemId through the visitor pattern: when an ItemType is visited, the
 * matching method wraps the subclass's longId() value in that type's own id class. Each method
 * shown calls longId() once per visit, so the id carries whatever value the subclass returns at
 * that moment. Return types are narrowed to the concrete id classes, which a visitor yielding
 * ItemId allows.
 */
package de.braretix.onx.container.shared.model;

import de.braretix.onx.album.shared.model.AlbumId;
import de.braretix.onx.album.shared.model.AlbumImageId;
import de.braretix.onx.comments.shared.model.CommentId;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.common.shared.model.StartpageId;
import de.braretix.onx.document.shared.model.DocumentId;
import de.braretix.onx.document.shared.model.DocumentVersionId;
import de.braretix.onx.link.shared.model.LinkId;
import de.braretix.onx.multiwiki.shared.model.MultiWikiId;
import de.braretix.onx.multiwiki.shared.model.MultiWikiVersionId;
import de.braretix.onx.multiwiki.shared.model.MultiWikiVersionSectionId;
import de.braretix.onx.raweditor.shared.model.RawEditorId;
import de.braretix.onx.survey.shared.model.SurveyId;
import de.braretix.onx.videolink.shared.model.VideolinkId;
import de.braretix.onx.wikieditor.shared.model.WikiBackupId;
import de.braretix.onx.wikieditor.shared.model.WikiEditorId;
import de.braretix.onx.wikieditor.shared.model.WikiVersionId;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageId;

/**
 * Builds the long based ids from longId(); subclasses handle the remaining types.
 */
public abstract class AbstractCreateGlobalIdVisitor implements ItemTypeVisitor<ItemId> {

	/**
	 * @return the numeric id used for the long based id types
	 */
	@SuppressWarnings("boxing")
	protected abstract long longId();

	/**
	 * Each visit method relies only on longId(). A subclass returning 42 gets ProfileId(42) here
	 * and DocumentId(42) from visitDocument, so the same number yields ids of different types.
	 */
	@Override
	public ProfileId visitProfile() {
		return new ProfileId(longId());
	}


	/**
	 * EntityId and EntityVersionId live in this package, so they need no import, and they take the
	 * same long value as the others.
	 */
	@Override
	public EntityId visitEntity() {
		return new EntityId(longId());
	}

	@Override
	public EntityVersionId visitEntityVersion() {
		return new EntityVersionId(longId());
	}

	@Override
	public DocumentId visitDocument() {
		return new DocumentId(longId());
	}

	@Override
	public DocumentVersionId visitDocumentVersion() {
		return new DocumentVersionId(longId());
	}

	@Override
	public AlbumId visitAlbum() {
		return new AlbumId(longId());
	}

	@Override
	public AlbumImageId visitAlbumImage() {
		return new AlbumImageId(longId());
	}

	@Override
	public WikiEditorId visitWikiEditor() {
		return new WikiEditorId(longId());
	}

	@Override
	public WikiVersionId visitWikiVersion() {
		return new WikiVersionId(longId());
	}

	@Override
	public WikiBackupId visitWikiBackup() {
		return new WikiBackupId(longId());
	}

	@Override
	public CommentId visitComment() {
		return new CommentId(longId());
	}

	@Override
	public SurveyId visitSurvey() {
		return new SurveyId(longId());
	}

	@Override
	public StartpageId visitStartpage() {
		return new StartpageId(longId());
	}

	@Override
	public VideolinkId visitVideolink() {
		return new VideolinkId(longId());
	}

	@Override
	public WorkstreamMessageId visitWorkstreamMessage() {
		return new WorkstreamMessageId(longId());
	}

	@Override
	public RawEditorId visitRawEditor() {
		return new RawEditorId(longId());
	}

	@Override
	public MultiWikiId visitMultiWiki() {
		return new MultiWikiId(longId());
	}

	@Override
	public MultiWikiVersionId visitMultiWikiVersion() {
		return new MultiWikiVersionId(longId());
	}

	/**
	 * The visited type is named segment, yet the id built is the version section id class.
	 */
	@Override
	public MultiWikiVersionSectionId visitMultiWikiSegment() {
		return new MultiWikiVersionSectionId(longId());
	}

	/**
	 * None of these methods catches anything, so if a subclass's longId() throws, every visit
	 * method here throws in turn.
	 */
	@Override
	public LinkId visitLink() {
		return new LinkId(longId());
	}

}
