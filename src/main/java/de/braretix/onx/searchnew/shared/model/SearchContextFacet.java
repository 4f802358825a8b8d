/*
 * Turns a SearchContext plus an optional entity id and user id into a facet object that records
 * where a search was run. forContext dispatches through SearchContext's visitor: ENTIRE_PLATFORM
 * always yields a facet, the four user-scoped contexts need a user id, and the two entity contexts
 * need an entity id; a missing id gives Optional.absent. Each nested class routes accept to its
 * own SearchFacetVisitor method and compares itself by context plus its id field. The base class
 * puts no restriction on filter types and also applies when no filter type is present.
 */
package de.braretix.onx.searchnew.shared.model;

import com.google.common.base.Function;
import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.util.shared.NullPermeableFunction;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/** A {@link SearchFacet} which indicates in which {@link SearchContext} the search was made. */
@ParametersAreNonnullByDefault
public abstract class SearchContextFacet implements SearchFacet {

	private static final long serialVersionUID = 1L;

	/**
	 * Protected so the nested subclasses can read it directly in their hashCode and equals.
	 */
	protected SearchContext _searchContext;

	/**
	 * With this constructor _searchContext stays null until it is assigned some other way.
	 */
	@Deprecated
	public SearchContextFacet() {
	}

	public SearchContextFacet(final SearchContext searchContext) {
		_searchContext = searchContext;
	}

	@Nonnull
	public SearchContext getSearchContext() {
		return _searchContext;
	}

	/**
	 * @see de.braretix.onx.searchnew.shared.model.SearchFacet#getFacetName()
	 */
	@Override
	public String getFacetName() {
		// The facet name is the enum constant name, so a MemberRoleSearchFacet is named "MEMBER".
		return getSearchContext().name();
	}

	@Override
	public Predicate<FilterType> applyForFilterType(
			SearchConfigurationProvider searchConfigurationProvider) {
		// An always-true predicate is what SearchFacet requires for a facet with no filter-type
		// restrictions.
		return Predicates.alwaysTrue();
	}

	@Override
	public boolean applyWithoutFilterType(
			SearchConfigurationProvider searchConfigurationProvider) {
		// Returning true lets the context facet take part even when no filter-type facet exists.
		return true;
	}

	public static Function<SearchContext, SearchFacet> forContextFunction(@Nullable final EntityId entityId,
			@Nullable final PersonId userId) {
		return new NullPermeableFunction<SearchContext, SearchFacet>() {
			@Override
			protected SearchContextFacet applySafe(final SearchContext input) {
				// orNull turns an absent result into null, so for example SUBSCRIPTION with a null
				// userId maps to null rather than to a facet.
				return forContext(input, entityId, userId).orNull();
			}
		};
	}

	public static Optional<SearchContextFacet> forContext(
			final SearchContext context, @Nullable final EntityId entityId,
			@Nullable final PersonId userId) {

		// The anonymous VisitorFunction is used only as a SearchContext.Visitor here; accept picks
		// the one visit method that matches the context.
		return context.accept(new SearchContext.VisitorFunction<Optional<SearchContextFacet>>() {

			@Override
			public final Optional<SearchContextFacet> visitEntirePlatform() {
				// The platform-wide case needs neither id, so it is the only branch that never
				// returns absent.
				return Optional.<SearchContextFacet>of(new AllContentSearchFacet());
			}

			@Override
			public final Optional<SearchContextFacet> visitSubscription() {
				// The user-scoped branches differ only in which facet class wraps the same userId.
				return userId != null
						? Optional.<SearchContextFacet>of(new MySubscriptionsSearchFacet(userId))
						: Optional.<SearchContextFacet>absent();
			}

			@Override
			public final Optional<SearchContextFacet> visitMember() {
				return userId != null
						? Optional.<SearchContextFacet>of(new MemberRoleSearchFacet(userId))
						: Optional.<SearchContextFacet>absent();
			}

			@Override
			public final Optional<SearchContextFacet> visitAdmin() {
				return userId != null
						? Optional.<SearchContextFacet>of(new AdminRoleSearchFacet(userId))
						: Optional.<SearchContextFacet>absent();
			}

			@Override
			public final Optional<SearchContextFacet> visitMyContent() {
				return userId != null
						? Optional.<SearchContextFacet>of(new MyContentSearchFacet(userId))
						: Optional.<SearchContextFacet>absent();
			}

			@Override
			public final Optional<SearchContextFacet> visitEntity() {
				// The context is passed explicitly because one facet class serves both entity
				// contexts, and isIncludeSubentities later reads it back.
				return entityId != null
						? Optional.<SearchContextFacet>of(
								new EntityBasedSearchContextFacet(entityId, SearchContext.ENTITY))
						: Optional.<SearchContextFacet>absent();
			}

			@Override
			public final Optional<SearchContextFacet> visitEntityAndSubEntities() {
				return entityId != null
						? Optional.<SearchContextFacet>of(
								new EntityBasedSearchContextFacet(entityId,
										SearchContext.ENTITY_AND_SUBENTITIES))
						: Optional.<SearchContextFacet>absent();
			}
		});
	}

	/** {@link SearchContextFacet} representing an {@link SearchContext#ENTIRE_PLATFORM} context. */
	@ParametersAreNonnullByDefault
	public static final class AllContentSearchFacet extends SearchContextFacet {

		private static final long serialVersionUID = 1L;

		/**
		 * Private, so only code inside SearchContextFacet, in practice forContext, can create it.
		 */
		private AllContentSearchFacet() {
			super(SearchContext.ENTIRE_PLATFORM);
		}

		@Override
		public <R> R accept(final SearchFacetVisitor<R> visitor) {
			return visitor.visitAllContent(this);
		}

		@Override
		public int hashCode() {
			// Only the context is hashed, and it is always ENTIRE_PLATFORM, so all instances share
			// one hash and compare equal.
			return Objects.hashCode(_searchContext);
		}

		@Override
		public final boolean equals(final Object obj) {
			// The getClass check keeps facets of different nested classes unequal even if their
			// fields match.
			return this == obj
					|| obj != null
					&& getClass().equals(obj.getClass())
					&& Objects.equal(_searchContext,
							((SearchContextFacet) obj)._searchContext);
		}
	}

	/** {@link SearchContextFacet} representing a 'My Content' context. */
	@ParametersAreNonnullByDefault
	public static final class MyContentSearchFacet extends SearchContextFacet {

		private static final long serialVersionUID = 1L;
		/**
		 * Set once by the public constructor; null after the deprecated no-arg constructor.
		 */
		private PersonId _userId;

		@Deprecated
		public MyContentSearchFacet() {
		}

		public MyContentSearchFacet(final PersonId userId) {
			super(SearchContext.MY_CONTENT);
			_userId = userId;
		}

		@Override
		public <R> R accept(final SearchFacetVisitor<R> visitor) {
			return visitor.visitMyContent(this);
		}

		@Nonnull
		public PersonId getUserId() {
			return _userId;
		}


		@Override
		public int hashCode() {
			// Hashes the same two fields that equals compares, so equal facets share a hash.
			return Objects.hashCode(_searchContext, _userId);
		}

		@Override
		public final boolean equals(final Object obj) {
			// The cast is safe because getClass equality has already been checked by the time the
			// && chain reaches it.
			return this == obj
					|| obj != null
					&& getClass().equals(obj.getClass())
					&& Objects.equal(_userId,
							((SearchContextFacet.MyContentSearchFacet) obj)._userId)
					&& Objects.equal(_searchContext,
							((SearchContextFacet) obj)._searchContext);
		}
	}

	/** {@link SearchContextFacet} representing a 'My Subscriptions' context. */
	@ParametersAreNonnullByDefault
	public static final class MySubscriptionsSearchFacet extends SearchContextFacet {

		private static final long serialVersionUID = 1L;

		private PersonId _userId;

		@Deprecated
		public MySubscriptionsSearchFacet() {
		}

		public MySubscriptionsSearchFacet(final PersonId userId) {
			super(SearchContext.SUBSCRIPTION);
			_userId = userId;
		}

		@Override
		public <R> R accept(final SearchFacetVisitor<R> visitor) {
			return visitor.visitMySubscriptions(this);
		}

		@Nonnull
		public PersonId getUserId() {
			return _userId;
		}

		@Override
		public int hashCode() {
			return Objects.hashCode(_searchContext, _userId);
		}

		@Override
		public final boolean equals(final Object obj) {
			return this == obj
					|| obj != null
					&& getClass().equals(obj.getClass())
					&& Objects.equal(_userId,
							((SearchContextFacet.MySubscriptionsSearchFacet) obj)._userId)
					&& Objects.equal(_searchContext,
							((SearchContextFacet) obj)._searchContext);
		}
	}

	/** {@link SearchContextFacet} representing a 'Member' context. */
	@ParametersAreNonnullByDefault
	public static final class MemberRoleSearchFacet extends SearchContextFacet {

		private static final long serialVersionUID = 1L;

		private PersonId _userId;

		@Deprecated
		public MemberRoleSearchFacet() {
		}

		/**
		 * Same shape as the other user-scoped facets; only the fixed context MEMBER and the
		 * visitor method differ.
		 */
		public MemberRoleSearchFacet(final PersonId userId) {
			super(SearchContext.MEMBER);
			_userId = userId;
		}

		@Override
		public <R> R accept(final SearchFacetVisitor<R> visitor) {
			return visitor.visitMemberRole(this);
		}

		@Nonnull
		public PersonId getUserId() {
			return _userId;
		}

		@Override
		public int hashCode() {
			return Objects.hashCode(_searchContext, _userId);
		}

		@Override
		public final boolean equals(final Object obj) {
			return this == obj
					|| obj != null
					&& getClass().equals(obj.getClass())
					&& Objects.equal(_userId,
							((SearchContextFacet.MemberRoleSearchFacet) obj)._userId)
					&& Objects.equal(_searchContext,
							((SearchContextFacet) obj)._searchContext);
		}
	}

	/** {@link SearchContextFacet} representing an 'Admin' context. */
	@ParametersAreNonnullByDefault
	public static final class AdminRoleSearchFacet extends SearchContextFacet {

		private static final long serialVersionUID = 1L;

		private PersonId _userId;

		@Deprecated
		public AdminRoleSearchFacet() {
		}

		/**
		 * Fixes the context to ADMIN, so two AdminRoleSearchFacets are equal exactly when their
		 * user ids are equal.
		 */
		public AdminRoleSearchFacet(final PersonId userId) {
			super(SearchContext.ADMIN);
			_userId = userId;
		}

		@Override
		public <R> R accept(final SearchFacetVisitor<R> visitor) {
			return visitor.visitAdminRole(this);
		}

		@Nonnull
		public PersonId getUserId() {
			return _userId;
		}

		@Override
		public int hashCode() {
			return Objects.hashCode(_searchContext, _userId);
		}

		@Override
		public final boolean equals(final Object obj) {
			return this == obj
					|| obj != null
					&& getClass().equals(obj.getClass())
					&& Objects.equal(_userId,
							((SearchContextFacet.AdminRoleSearchFacet) obj)._userId)
					&& Objects.equal(_searchContext,
							((SearchContextFacet) obj)._searchContext);
		}
	}

	/** {@link SearchContextFacet} representing a specific entity context. */
	@ParametersAreNonnullByDefault
	public static final class EntityBasedSearchContextFacet extends
	SearchContextFacet {

		private static final long serialVersionUID = 1L;

		private EntityId _entityId;

		@Deprecated
		public EntityBasedSearchContextFacet() {
		}

		public EntityBasedSearchContextFacet(final EntityId entityId,
				final SearchContext searchContext) {
			// Any SearchContext is accepted here, but forContext only passes ENTITY or
			// ENTITY_AND_SUBENTITIES.
			super(searchContext);
			_entityId = entityId;
		}

		@Nonnull
		public EntityId getEntityId() {
			return _entityId;
		}

		/**
		 * For a facet built with ENTITY this returns false; with ENTITY_AND_SUBENTITIES it returns
		 * true.
		 */
		public boolean isIncludeSubentities() {
			return getSearchContext() == SearchContext.ENTITY_AND_SUBENTITIES;
		}

		@Override
		public <R> R accept(final SearchFacetVisitor<R> visitor) {
			return visitor.visitEntityContext(this);
		}

		@Override
		public int hashCode() {
			// The context is part of the hash, so the same entity under ENTITY and under
			// ENTITY_AND_SUBENTITIES gives two distinct facets.
			return Objects.hashCode(_searchContext, _entityId);
		}

		@Override
		public final boolean equals(final Object obj) {
			return this == obj
					|| obj != null
					&& getClass().equals(obj.getClass())
					&& Objects
					.equal(_entityId,
							((SearchContextFacet.EntityBasedSearchContextFacet) obj)._entityId)
							&& Objects.equal(_searchContext,
									((SearchContextFacet) obj)._searchContext);
		}
	}
}
