/*
 * Marks ids of content that holds user-written HTML. The visitor lets callers branch over four
 * kinds: multi-wiki version sections, wiki versions, entities and raw editor ids, with one
 * overload for each.
 */
package de.braretix.onx.container.shared.model;

import de.braretix.onx.multiwiki.shared.model.MultiWikiVersionSectionId;
import de.braretix.onx.raweditor.shared.model.RawEditorId;
import de.braretix.onx.wikieditor.shared.model.WikiVersionId;

import javax.annotation.Nonnull;

public interface UserGeneratedHtmlContentId {

	public static interface UserGeneratedHtmlContentIdVisitor<T> {

		@Nonnull
		T visit(@Nonnull MultiWikiVersionSectionId multiWikiVersionSectionId);

		@Nonnull
		T visit(@Nonnull WikiVersionId wikiVersionId);

		@Nonnull
		T visit(@Nonnull EntityId entityId);

		@Nonnull
		T visit(@Nonnull RawEditorId rawEditorId);

	}

	@Nonnull
	<T> T accept(@Nonnull UserGeneratedHtmlContentIdVisitor<T> v);

}
