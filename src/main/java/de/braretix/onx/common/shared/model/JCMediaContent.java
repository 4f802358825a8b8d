/*
 * Describes a commentable media item identified by one of the media id types, with an author, icon
 * URL and title, any of which may be absent.
 */
package de.braretix.onx.common.shared.model;

import de.braretix.onx.comments.shared.model.HasComments;
import de.braretix.onx.container.shared.model.Identifiable;
import de.braretix.onx.person.shared.model.PersonTeaserModel;

import javax.annotation.CheckForNull;

public interface JCMediaContent<I extends JCMediaContentId> extends HasComments, Identifiable<I> {


	@CheckForNull
	PersonTeaserModel getAuthor();

	@CheckForNull
	String getIconUrl();

	@CheckForNull
	String getTitle();

}
