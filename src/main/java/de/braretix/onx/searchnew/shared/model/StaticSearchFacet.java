/*
 * The fixed set of search facets. Each one dispatches to its own visitor method and decides
 * whether it is offered for a given filter type, or when no filter type is chosen.
 * applyForFilterType returns a Guava predicate over FilterType, built from the
 * SearchConfigurationProvider. applyWithoutFilterType answers the no-filter-type case from the
 * same provider. Constants that override neither method take the enum-level defaults, which accept
 * every filter type and also the no-filter-type case. The others narrow this to profiles, to
 * documents, or to entity types enabled by configuration, using the two private helpers at the
 * end.
 */
package de.braretix.onx.searchnew.shared.model;

import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.container.shared.model.EntityDurationTimeOption;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.util.shared.NullIsFalsePredicate;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public enum StaticSearchFacet implements SearchFacet {

  /**
   * The three DATE_ facets share one predicate. They are offered only for filter types whose
   * entity type has a duration time option other than OFF, and never when no filter type is
   * chosen.
   */
  DATE_FUTURE {

    @Override
    public <R> R accept(final SearchFacetVisitor<R> visitor) {
      return visitor.visitDateFuture(this);
    }

    @Override
    public Predicate<FilterType> applyForFilterType(final SearchConfigurationProvider searchConfigurationProvider) {
      // The predicate is built once per call and captures the provider, so the configuration is
      // read again each time the predicate is applied.
      return createEntityTypeDurationBasedPredicate(searchConfigurationProvider);
    }

    @Override
    public boolean applyWithoutFilterType(final SearchConfigurationProvider searchConfigurationProvider) {
      return false;
    }

  }, DATE_PAST {

    @Override
    public <R> R accept(final SearchFacetVisitor<R> visitor) {
      return visitor.visitDatePast(this);
    }

    @Override
    public Predicate<FilterType> applyForFilterType(final SearchConfigurationProvider searchConfigurationProvider) {
      return createEntityTypeDurationBasedPredicate(searchConfigurationProvider);
    }

    @Override
    public boolean applyWithoutFilterType(final SearchConfigurationProvider searchConfigurationProvider) {
      return false;
    }

  }, DATE_ALL {

    @Override
    public <R> R accept(final SearchFacetVisitor<R> visitor) {
      return visitor.visitDateAll(this);
    }

    @Override
    public Predicate<FilterType> applyForFilterType(final SearchConfigurationProvider searchConfigurationProvider) {
      return createEntityTypeDurationBasedPredicate(searchConfigurationProvider);
    }

    @Override
    public boolean applyWithoutFilterType(final SearchConfigurationProvider searchConfigurationProvider) {
      return false;
    }

  }, MODIFY_DATE_ALL {

    // The MODIFY_DATE_ and ARCHIVE_ constants override only accept. They therefore take the
    // enum-level defaults and are offered for every filter type and also without one.
    @Override
    public <R> R accept(final SearchFacetVisitor<R> visitor) {
      return visitor.visitModifyDateAll(this);
    }

  }, MODIFY_DATE_LAST_HOUR {

    @Override
    public <R> R accept(final SearchFacetVisitor<R> visitor) {
      return visitor.visitModifyDateLastHour(this);
    }

  }, MODIFY_DATE_LAST_24HOURS {

    @Override
    public <R> R accept(final SearchFacetVisitor<R> visitor) {
      return visitor.visitModifyDateLast24Hours(this);
    }

  }, MODIFY_DATE_LAST_WEEK {

    @Override
    public <R> R accept(final SearchFacetVisitor<R> visitor) {
      return visitor.visitModifyDateLastWeek(this);
    }

  }, MODIFY_DATE_LAST_MONTH {

    @Override
    public <R> R accept(final SearchFacetVisitor<R> visitor) {
      return visitor.visitModifyDateLastMonth(this);
    }

  }, MODIFY_DATE_LAST_YEAR {

    @Override
    public <R> R accept(final SearchFacetVisitor<R> visitor) {
      return visitor.visitModifyDateLastYear(this);
    }

  }, ARCHIVE_ALL {

    @Override
    public <R> R accept(final SearchFacetVisitor<R> visitor) {
      return visitor.visitArchiveAll(this);
    }

  }, ARCHIVE_NON_ARCHIVED {

    @Override
    public <R> R accept(final SearchFacetVisitor<R> visitor) {
      return visitor.visitArchiveNonArchived(this);
    }

  }, ARCHIVE_ARCHIVED {

    @Override
    public <R> R accept(final SearchFacetVisitor<R> visitor) {
      return visitor.visitArchiveArchived(this);
    }

  }, BLOCK_ALL {

    @Override
    public <R> R accept(final SearchFacetVisitor<R> visitor) {
      return visitor.visitBlockAll(this);
    }

    @Override
    public Predicate<FilterType> applyForFilterType(final SearchConfigurationProvider searchConfigurationProvider) {
      // Offered only for the profiles filter type. applyWithoutFilterType is not overridden here,
      // so the enum-level true applies when no filter type is chosen.
      return Predicates.equalTo(StaticFilterType.PROFILES);
    }

  }, BLOCK_NON_BLOCKED {

    @Override
    public <R> R accept(final SearchFacetVisitor<R> visitor) {
      return visitor.visitBlockNonBlocked(this);
    }

    @Override
    public Predicate<FilterType> applyForFilterType(final SearchConfigurationProvider searchConfigurationProvider) {
      return Predicates.equalTo(StaticFilterType.PROFILES);
    }

  }, BLOCK_BLOCKED {

    @Override
    public <R> R accept(final SearchFacetVisitor<R> visitor) {
      return visitor.visitBlockBlocked(this);
    }

    @Override
    public Predicate<FilterType> applyForFilterType(final SearchConfigurationProvider searchConfigurationProvider) {
      return Predicates.equalTo(StaticFilterType.PROFILES);
    }

    // Unlike BLOCK_ALL and BLOCK_NON_BLOCKED, this facet is hidden when no filter type is chosen.
    @Override
    public boolean applyWithoutFilterType(final SearchConfigurationProvider searchConfigurationProvider) {
      return false;
    }

  }, PERSON_ROLE {

    @Override
    public <R> R accept(final SearchFacetVisitor<R> visitor) {
      return visitor.visitPersonRole(this);
    }

    @Override
    public Predicate<FilterType> applyForFilterType(final SearchConfigurationProvider searchConfigurationProvider) {
      // The flag is read once, when the predicate is built, not on each apply. When the flag is
      // off the facet matches no filter type, and because it is also never offered without one, it
      // is hidden entirely.
      return searchConfigurationProvider.isShowPersonRoleFilter() ?
          Predicates.equalTo(StaticFilterType.PROFILES) :
          Predicates.<FilterType> alwaysFalse();
    }

    @Override
    public boolean applyWithoutFilterType(final SearchConfigurationProvider searchConfigurationProvider) {
      return false;
    }

  }, TAG {

    @Override
    public <R> R accept(final SearchFacetVisitor<R> visitor) {
      return visitor.visitTag(this);
    }

    @Override
    public Predicate<FilterType> applyForFilterType(final SearchConfigurationProvider searchConfigurationProvider) {
      // Two independent sources can enable the tag facet, and they are combined with or at the
      // end.
      final Predicate<FilterType> documentsPredicate;
      if (searchConfigurationProvider.isShowTagSearchFilterForDocuments()) {
        // A one-element set, so this behaves like equality with the documents filter type.
        documentsPredicate = Predicates.in(ImmutableSet.<FilterType> of(StaticFilterType.DOCUMENTS));
      } else {
        documentsPredicate = Predicates.alwaysFalse();
      }
      // Maps the filter type to its entity type, then asks the configuration whether tag search is
      // shown for that entity type. With the documents flag off, a filter type can only be
      // accepted through this branch.
      final Predicate<FilterType> entityPredicate = Predicates.compose(
          createEntityTagFilterEnabledPredicate(searchConfigurationProvider),
          FilterTypes.TO_ENTITY_TYPE);
      return Predicates.or(documentsPredicate, entityPredicate);
    }

    @Override
    public boolean applyWithoutFilterType(final SearchConfigurationProvider searchConfigurationProvider) {
      // Without a filter type, the tag facet follows its own configuration flag rather than the
      // predicate above.
      return searchConfigurationProvider.isShowTagSearchFilterAnyFilterType();
    }

  }, DRIVE_DOCUMENT_TYPE {

    @Override
    public <R> R accept(final SearchFacetVisitor<R> visitor) {
      return visitor.visitDriveDocumentType(this);
    }

    @Override
    public Predicate<FilterType> applyForFilterType(final SearchConfigurationProvider searchConfigurationProvider) {
      // Both drive facets are tied to the documents filter type and are hidden when no filter type
      // is chosen.
      return Predicates.equalTo(StaticFilterType.DOCUMENTS);
    }

    @Override
    public boolean applyWithoutFilterType(final SearchConfigurationProvider searchConfigurationProvider) {
      return false;
    }

  },
  DRIVE_FILE_TYPE {

   @Override
   public <R> R accept(SearchFacetVisitor<R> visitor) {
     return visitor.visitDriveFileType(this);
   }

   @Override
   public Predicate<FilterType> applyForFilterType(final SearchConfigurationProvider searchConfigurationProvider) {
     return Predicates.equalTo(StaticFilterType.DOCUMENTS);
   }

   @Override
   public boolean applyWithoutFilterType(final SearchConfigurationProvider searchConfigurationProvider) {
     return false;
   }
  }
  /**
   * Ends the constant list; the members below are shared by every constant that does not override
   * them.
   */
  ;

  /**
   * Default for constants that do not override it: the facet applies to every filter type.
   */
  @Override
  public Predicate<FilterType> applyForFilterType(final SearchConfigurationProvider searchConfigurationProvider) {
    return Predicates.alwaysTrue();
  }

  /**
   * Default for constants that do not override it: the facet is also offered when no filter type
   * is selected.
   */
  @Override
  public boolean applyWithoutFilterType(final SearchConfigurationProvider searchConfigurationProvider) {
    return true;
  }

  /**
   * Uses the constant name, so renaming a constant changes the facet name that callers see.
   */
  @Override
  public String getFacetName() {
    return name();
  }

  /**
   * Converts the filter type with FilterTypes.TO_ENTITY_TYPE and then tests that entity type's
   * duration option. The predicate is shared by the three DATE_ constants.
   */
  @Nonnull
  private static Predicate<FilterType> createEntityTypeDurationBasedPredicate(final SearchConfigurationProvider searchConfigurationProvider) {
    return Predicates.compose(new NullIsFalsePredicate<EntityType>() {

      @Override
      public boolean applySafe(final EntityType input) {
        // Any option other than OFF enables the date facets for that entity type.
        return searchConfigurationProvider.getDurationTimeOption(input) != EntityDurationTimeOption.OFF;
      }

    }, FilterTypes.TO_ENTITY_TYPE);
  }

  /**
   * Returns a predicate over EntityType, not FilterType, so the caller must compose it with
   * FilterTypes.TO_ENTITY_TYPE, as TAG does.
   */
  @Nonnull
  private static Predicate<EntityType> createEntityTagFilterEnabledPredicate(final SearchConfigurationProvider searchConfigurationProvider) {
    return new NullIsFalsePredicate<EntityType>() {

      @Override
      public boolean applySafe(final EntityType input) {
        // Asked on every apply, so each test uses the provider's answer for that entity type at
        // that moment.
        return searchConfigurationProvider.isShowTagSearchFilterForEntities(input);
      }

    };
  }

}
