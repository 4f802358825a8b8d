package de.braretix.onx.searchnew.shared.model;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.util.Enums2;
import de.braretix.onx.util.shared.NullPermeableFunction;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * {@link SearchContext} describes what the user has currently selected
 * to search in. Depending on the selection {@link SearchContext}) and the permissions
 * of the current user the {@link SearchFieldNames} are predefined within the search
 */
public enum SearchContext {

	/**
	 * The user selects to search in the entire platform
	 */
	ENTIRE_PLATFORM {
		@Override
		public <R> R accept(final Visitor<R> visitor) {
			return visitor.visitEntirePlatform();
		}
	},
	/**
	 * The user selects to search the selected entity and its subentities
	 */
	ENTITY_AND_SUBENTITIES {
		@Override
		public <R> R accept(final Visitor<R> visitor) {
			return visitor.visitEntityAndSubEntities();
		}
	},
	/**
	 * The user selects to search the selected entity only
	 */
	ENTITY {
		@Override
		public <R> R accept(final Visitor<R> visitor) {
			return visitor.visitEntity();
		}
	},
	/**
	 * The user selects to search in my content
	 */
	MY_CONTENT {
		@Override
		public <R> R accept(final Visitor<R> visitor) {
			return visitor.visitMyContent();
		}
	},
	/**
	 * The user selects to search in adminable entities
	 */
	ADMIN {
		@Override
		public <R> R accept(final Visitor<R> visitor) {
			return visitor.visitAdmin();
		}
	},
	/**
	 * The user selects to search in entities where she is allowed to post
	 */
	MEMBER {
		@Override
		public <R> R accept(final Visitor<R> visitor) {
			return visitor.visitMember();
		}
	},
	/**
	 * The user selects to search in entities where she has a subscriptions
	 */
	SUBSCRIPTION {
		@Override
		public <R> R accept(final Visitor<R> visitor) {
			return visitor.visitSubscription();
		}
	};

	/**
	 * Lookup table behind getByName, built once from all constants, so a newly added constant is
	 * found without further changes.
	 */
	private static final ImmutableMap<String, SearchContext> BY_NAME = Enums2.index(values());
	/**
	 * The four contexts that count as 'My Content'. In SearchContextFacet.forContext each of them
	 * needs a user id and yields no facet without one.
	 */
	private static final ImmutableSet<SearchContext> MY_CONTENT_SEARCH_CONTEXTS = ImmutableSet.of(MY_CONTENT,
		ADMIN,
		MEMBER,
		SUBSCRIPTION
	);

	/**
	 * One callback per constant. Adding a constant means adding a method here, and every visitor
	 * must then implement it.
	 */
	public static interface Visitor<R> {

		@Nonnull
		public R visitEntirePlatform();

		@Nonnull
		public R visitSubscription();

		@Nonnull
		public R visitMember();

		@Nonnull
		public R visitAdmin();

		@Nonnull
		public R visitMyContent();

		@Nonnull
		public R visitEntity();

		@Nonnull
		public R visitEntityAndSubEntities();

	}

	/**
	 * Lets a Visitor be used as a Guava Function. applySafe dispatches the input to this visitor's
	 * method for its constant.
	 */
	public static abstract class VisitorFunction<T> extends NullPermeableFunction<SearchContext, T> implements Visitor<T> {

		@Override
		protected T applySafe(final SearchContext input) {
			return input.accept(this);
		}
	}

	/** Convenience method to get a {@link SearchContext} by its name.
	 * @param name
	 * 			name of the {@link SearchContext}.
	 * @return the corresponding {@link SearchContext} or <code>null</code> if not found. */
	@CheckForNull
	public static SearchContext getByName(@Nullable final String name) {
		// ImmutableMap.get returns null for a null or unknown name, so callers must handle a null
		// result.
		return BY_NAME.get(name);
	}

	/**
	 * @return <code>true</code> if this {@link SearchContext} is a platform-wide context, <code>false</code> otherwise.
	 */
	public boolean isGlobal() {
		// Only the two entity-scoped contexts are non-global. The four 'My Content' contexts count
		// as global, and so would any new constant not excluded here.
		return this != ENTITY && this != ENTITY_AND_SUBENTITIES;
	}

	/**
	 * @return <code>true</code> if this {@link SearchContext} represents the 'My Content' search context, <code>false</code> otherwise.
	 */
	public boolean isMyContentContext() {
		return MY_CONTENT_SEARCH_CONTEXTS.contains(this);
	}

	/**
	 * Each constant overrides this and calls exactly one visitor method. The result must not be
	 * null, as the Visitor methods promise.
	 */
	@Nonnull
	public abstract <R> R accept(@Nonnull final Visitor<R> visitor);
}
