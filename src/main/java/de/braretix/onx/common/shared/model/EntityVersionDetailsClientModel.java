/*
 * Adds to the flat version snapshot the resolved author teaser, the ordered reviewer teasers and
 * the set of actions allowed on the version. All three are supplied by the caller, not derived
 * from the version.
 */
package de.braretix.onx.common.shared.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.person.shared.model.PersonTeaserModel;

import javax.annotation.Nonnull;

public class EntityVersionDetailsClientModel extends EntityVersionClientModel {

	private static final long serialVersionUID = 1L;
	private PersonTeaserModel _author;
	private ImmutableList<PersonTeaserModel> _reviewers;
	private ImmutableSet<Action> _actions;

	@Deprecated
	public EntityVersionDetailsClientModel() {
		// for serialization
	}

	/**
	 * Map the provided versionTO to the client model structure
	 *
	 * @param origin not <code>null</code>.
	 */
	public EntityVersionDetailsClientModel(@Nonnull IEntityVersion origin,
	                                       @Nonnull PersonTeaserModel author,
	                                       @Nonnull ImmutableList<PersonTeaserModel> reviewers,
	                                       @Nonnull ImmutableSet<Action> actions) {
		// The base constructor copies the version's own fields first; the three extra values are
		// then stored as given.
		super(origin);
		_author = author;
		_reviewers = reviewers;
		_actions = actions;
	}

	@Nonnull
	public PersonTeaserModel getAuthor() {
		return _author;
	}

	@Nonnull
	public ImmutableList<PersonTeaserModel> getReviewers() {
		return _reviewers;
	}

	@Nonnull
	public ImmutableSet<Action> getAllowedActions() {
		return _actions;
	}

	/**
	 * Prints only the author and the sizes of the reviewer list and action set, none of the
	 * inherited fields. The null checks cover instances made by the serialization constructor.
	 */
	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this)
				.add("author", _author)
				.add("reviewers", _reviewers == null ? null : _reviewers.size())
				.add("actions", _actions == null ? null : _actions.size())
				.toString();
	}
}
