package de.braretix.onx.searchnew.shared.model;

import com.google.common.base.Predicate;

import java.io.Serializable;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * The SearchFacet is used as a indicator for the used search field. It may be
 * used for aggregating search parameters two or more search field, like: 1. the
 * date itself and 2. the identifier of the lower/upper limit.
 */
public interface SearchFacet extends Serializable {

	/**
	 * Returns a predicate telling whether this search facet can be applied for a given filter type.
	 * Must return an always-true predicate if the search facet has no filter type restrictions.
	 * @param searchConfigurationProvider
	 */
	@Nonnull
	public Predicate<FilterType> applyForFilterType(@Nonnull SearchConfigurationProvider searchConfigurationProvider);

	/**
	 * Returns true if this search facet should be applied if no FilterTypeSearchFacet exist.
	 */
	public boolean applyWithoutFilterType(@Nonnull SearchConfigurationProvider searchConfigurationProvider);

	/**
	 * Accepts the given visitor and returns the corresponding call for the
	 * actual implementation.
	 *
	 * @param visitor
	 *            the concrete visitor.
	 * @return the visitors return value.
	 */
	@CheckForNull
	<R> R accept(@Nonnull final SearchFacetVisitor<R> visitor);

	/**
	 * Facet's name.
	 */
	@Nonnull
	String getFacetName();

	/**
	 * Pattern for all known SearchFacet implementations.
	 *
	 */
	@ParametersAreNonnullByDefault
	public interface SearchFacetVisitor<T> {

		/**
		 * Called for 'Date from' search facet.
		 */
		@CheckForNull
		T visitDateFuture(SearchFacet facet);

		/**
		 * Called for 'Date to' search facet.
		 */
		@CheckForNull
		T visitDatePast(SearchFacet facet);

		/**
		 * Called for 'All Dates' search facet.
		 */
		@CheckForNull
		T visitDateAll(SearchFacet facet);

		/**
		 * Called for 'Document File Type' search facet.
		 */
		@CheckForNull
		T visitDocumentFileType(SearchFacet facet);

		/**
		 * Called for 'All modify dates' search facet.
		 */
		@CheckForNull
		T visitModifyDateAll(SearchFacet facet);

		/**
		 * Called for 'Modified in last hour' search facet.
		 */
		@CheckForNull
		T visitModifyDateLastHour(SearchFacet facet);

		/**
		 * Called for 'Modified in last 24 hours' search facet.
		 */
		@CheckForNull
		T visitModifyDateLast24Hours(SearchFacet facet);

		/**
		 * Called for 'Modified in last week' search facet.
		 */
		@CheckForNull
		T visitModifyDateLastWeek(SearchFacet facet);

		/**
		 * Called for 'Modified in last month' search facet.
		 */
		@CheckForNull
		T visitModifyDateLastMonth(SearchFacet facet);

		/**
		 * Called for 'Modified in last year' search facet.
		 */
		@CheckForNull
		T visitModifyDateLastYear(SearchFacet facet);

		/**
		 * Called for 'Dynamic entity attribute' search facet.
		 */
		@CheckForNull
		T visitDynamicEntityAttribute(EntityDynamicAttributeSearchFacet facet);

		/**
		 * Called for 'All Archives' search facet.
		 */
		@CheckForNull
		T visitArchiveAll(SearchFacet facet);

		/**
		 * Called for 'Non-Archived' search facet.
		 */
		@CheckForNull
		T visitArchiveNonArchived(SearchFacet facet);

		/**
		 * Called for 'Archived' search facet.
		 */
		@CheckForNull
		T visitArchiveArchived(SearchFacet facet);

		/**
		 * Called for 'All blocks' search facet.
		 */
		@CheckForNull
		T visitBlockAll(SearchFacet facet);

		/**
		 * Called for 'Non-Blocked' search facet.
		 */
		@CheckForNull
		T visitBlockNonBlocked(SearchFacet facet);

		/**
		 * Called for 'Blocked' search facet.
		 */
		@CheckForNull
		T visitBlockBlocked(SearchFacet facet);

		/**
		 * Called for 'Entity status' search facet.
		 */
		@CheckForNull
		T visitEntityStatus(EntityStatusSearchFacet facet);

		/**
		 * Called for content within all user's accessible groups.
		 */
		@CheckForNull
		T visitAllContent(SearchContextFacet.AllContentSearchFacet facet);

		/**
		 * Called for entity context.
		 */
		@CheckForNull
		T visitEntityContext(SearchContextFacet.EntityBasedSearchContextFacet facet);

		/**
		 * Called for 'My Content' (search context).
		 */
		@CheckForNull
		T visitMyContent(SearchContextFacet.MyContentSearchFacet facet);

		/**
		 * Called for 'My Subscriptions' (search context).
		 */
		@CheckForNull
		T visitMySubscriptions(SearchContextFacet.MySubscriptionsSearchFacet facet);

		/**
		 * Called for 'My Memberships' (search context).
		 */
		@CheckForNull
		T visitMemberRole(SearchContextFacet.MemberRoleSearchFacet facet);

		/**
		 * Called for 'My Admin Entities' (search context).
		 */
		@CheckForNull
		T visitAdminRole(SearchContextFacet.AdminRoleSearchFacet facet);

		/**
		 * Called for person-role search facets. Like the date, archive and block callbacks, it
		 * receives the plain SearchFacet type, so no subtype-specific accessors are available
		 * here. As with every callback in this visitor, null may be returned.
		 */
		@CheckForNull
		T visitPersonRole(SearchFacet facet);

		/**
		 * Called for Tag-based search facets
		 */
		@CheckForNull
		T visitTag(StaticSearchFacet facet);

		/**
		 * Called for FilterTypeSearchFacet. Other facets use applyForFilterType to decide whether
		 * they apply to a filter type, and applyWithoutFilterType to decide whether they apply
		 * when no facet of this kind exists.
		 */
		@CheckForNull
		T visitFilterTypeSearchFacet(FilterTypeSearchFacet facet);

		/**
		 * Called for ProfileAttributeSearchFacet. Each new facet type needs its own callback here,
		 * which every visitor implementation must then handle.
		 */
		@CheckForNull
		T visitProfileAttribute(ProfileAttributeSearchFacet facet);

		/**
		 * Called for 'All Document Types' search facet.
		 */
		@CheckForNull
		T visitDriveDocumentType(SearchFacet facet);

		/**
		 * Called for 'Drive File Type' search facet.
		 */
		@CheckForNull
		T visitDriveFileType(StaticSearchFacet facet);
	}
}
