package de.braretix.onx.searchnew.shared.model;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.GlobalId;

import java.io.Serializable;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * {@link SearchContext} describes what the user has currently selected to
 * search in. Depending on the selection {@link SearchContext} and the
 * permissions of the current user the {@link SearchFieldNames} are predefined
 * within the search
 */
public class SearchContextModel implements Serializable {

	private static final long serialVersionUID = 5411234433317768151L;

	private SearchContext _selectedContext;
	/**
	 * May be null. It may be an EntityId or a ProfileId, and the typed getters narrow it.
	 */
	private GlobalId _selectedContextId;

	/**
	 * Leaves the selected context null although getSelectedContext is declared non-null.
	 */
	@Deprecated
	public SearchContextModel() {
	}

	public SearchContextModel(@Nonnull final SearchContext selectedContext,
			@Nullable final GlobalId selectedContextId) {
		_selectedContext = selectedContext;
		_selectedContextId = selectedContextId;
	}

	/**
	 * Returns the user's selection of the search context.
	 */
	@Nonnull
	public SearchContext getSelectedContext() {
		return _selectedContext;
	}

	/**
	 * Safely return the {@link EntityId}.
	 */
	@CheckForNull
	public EntityId getContextEntityId() {
		// Returns null when no id is set or when the id is not an EntityId, for example a
		// ProfileId.
		return _selectedContextId != null
				&& _selectedContextId instanceof EntityId
				? (EntityId) _selectedContextId
						: null;
	}

	/**
	 * Safely return the {@link ProfileId}.
	 */
	@CheckForNull
	public ProfileId getContextProfileId() {
		// Returns null when no id is set or when the id is not a ProfileId.
		return _selectedContextId != null
				&& _selectedContextId instanceof ProfileId
				? (ProfileId) _selectedContextId
						: null;
	}

	/**
	 * Safely return the {@link GlobalId}.
	 */
	@CheckForNull
	public GlobalId getSelectedContextId() {
		return _selectedContextId;
	}

	/**
	 * Creates a new {@link SearchContextModel} instance.
	 *
	 * @param selectedContext
	 *            the selected search context, {@link SearchContext#ENTIRE_PLATFORM} if <code>null</code>
	 * @param selectedContextId
	 *            the selected entity id (only set when search context is
	 *            {@link SearchContext#ENTITY} or
	 *            {@link SearchContext#ENTITY_AND_SUBENTITIES}
	 * @return the search model
	 */
	@Nonnull
	public static SearchContextModel create(
			@Nullable final SearchContext selectedContext,
			@Nullable final GlobalId selectedContextId) {

		// A null context becomes ENTIRE_PLATFORM. The id is passed on unchanged whatever the
		// context, because no pairing is checked.
		return new SearchContextModel(selectedContext != null
				? selectedContext
						: SearchContext.ENTIRE_PLATFORM, selectedContextId);
	}

	/**
	 * {@inheritDoc}
	 *
	 */
	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this)
				.add("selectedContext", _selectedContext)
				.add("selectedContextId", _selectedContextId).toString();
	}

	/**
	 * {@inheritDoc}
	 *
	 */
	@Override
	public int hashCode() {
		return Objects.hashCode(_selectedContext, _selectedContextId);
	}

	/**
	 * {@inheritDoc}
	 *
	 */
	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Requires the exact class, so an instance of a subclass never equals a plain
		// SearchContextModel.
		if (getClass() != obj.getClass()) {
			return false;
		}
		final SearchContextModel other = (SearchContextModel) obj;
		return Objects.equal(_selectedContext, other._selectedContext)
				&& Objects
				.equal(_selectedContextId, other._selectedContextId);
	}
}
