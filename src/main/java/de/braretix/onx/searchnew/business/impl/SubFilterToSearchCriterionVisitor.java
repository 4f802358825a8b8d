/*
 * Turns search sub-filters into Criterion trees for the search query. Each SubFilter reaches
 * applySafe, whose accept call lets the filter pick the matching visit method here. Each visit
 * method maps one filter kind onto named index fields, building equality, range, negation,
 * or-lists or join expressions through Restrictions and JoinExpression. Date bounds are either
 * Solr date-math strings relative to NOW or timestamps printed with the shared formatter. The only
 * state is the immutable per-entity-type map of dynamic attribute configurations, read when
 * resolving an entity dynamic attribute filter. Several visitors may return null when a filter
 * maps to no criterion, and the or-visitor drops those nulls.
 */
package de.braretix.onx.searchnew.business.impl;

import com.google.common.base.Functions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.Iterables;

import de.braretix.onx.common.shared.model.LongId;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.attributes.ArithmeticOperationInput;
import de.braretix.onx.common.shared.model.attributes.DynamicAttributeConfig;
import de.braretix.onx.common.shared.model.attributes.EntityDynamicAttributesUtil;
import de.braretix.onx.common.shared.model.attributes.Input;
import de.braretix.onx.common.shared.model.attributes.NumberInput;
import de.braretix.onx.common.shared.model.attributes.PersonSuggestInput;
import de.braretix.onx.common.shared.model.attributes.SelectionInput;
import de.braretix.onx.common.shared.model.attributes.TextAreaInput;
import de.braretix.onx.common.shared.model.attributes.TextInput;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.Identifiables;
import de.braretix.onx.searchnew.business.criteria.Criterion;
import de.braretix.onx.searchnew.business.criteria.JoinExpression;
import de.braretix.onx.searchnew.business.criteria.Restrictions;
import de.braretix.onx.searchnew.business.model.CompoundId;
import de.braretix.onx.searchnew.shared.model.ArchiveSubFilter;
import de.braretix.onx.searchnew.shared.model.BlockSubFilter;
import de.braretix.onx.searchnew.shared.model.ChatUserSubFilter;
import de.braretix.onx.searchnew.shared.model.CoadminSubFilter;
import de.braretix.onx.searchnew.shared.model.DateSubFilter;
import de.braretix.onx.searchnew.shared.model.DocumentFileTypeSubFilter;
import de.braretix.onx.searchnew.shared.model.DriveDocumentSearchResultBadgeModel;
import de.braretix.onx.searchnew.shared.model.DriveDocumentTypeSubFilter;
import de.braretix.onx.searchnew.shared.model.DriveFileTypeSubFilter;
import de.braretix.onx.searchnew.shared.model.EntityDynamicAttributeSubFilter;
import de.braretix.onx.searchnew.shared.model.EntityMemberSubFilter;
import de.braretix.onx.searchnew.shared.model.EntityStatusSubFilter;
import de.braretix.onx.searchnew.shared.model.InheritAdminSubFilter;
import de.braretix.onx.searchnew.shared.model.InheritMemberSubFilter;
import de.braretix.onx.searchnew.shared.model.ModificationDateSubFilter;
import de.braretix.onx.searchnew.shared.model.OrSubFilter;
import de.braretix.onx.searchnew.shared.model.PersonIdSubFilter;
import de.braretix.onx.searchnew.shared.model.PersonRoleSubFilter;
import de.braretix.onx.searchnew.shared.model.ProfileAttributeSubFilter;
import de.braretix.onx.searchnew.shared.model.PublicationDateFilter;
import de.braretix.onx.searchnew.shared.model.StartAndEndDateSubFilter;
import de.braretix.onx.searchnew.shared.model.StartDateSubFilter;
import de.braretix.onx.searchnew.shared.model.SubFilter;
import de.braretix.onx.searchnew.shared.model.SubFilterVisitor;
import de.braretix.onx.searchnew.shared.model.TagSubFilter;
import de.braretix.onx.util.shared.NullPermeableFunction;

import java.util.Collection;
import java.util.Date;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Visitor to transfer SubFilter to Criteria.
 */
class SubFilterToSearchCriterionVisitor extends NullPermeableFunction<SubFilter, Criterion> implements
        SubFilterVisitor<Criterion> {

    private static final Logger LOG = LoggerFactory.getLogger(SubFilterToSearchCriterionVisitor.class);
    /**
     * Prints a timestamp in milliseconds as year-month-day, a literal T, hours-minutes-seconds and
     * a literal Z. Callers append date-math suffixes such as /DAY to the printed text.
     */
    private static final DateTimeFormatter ISO6801_FORMAT = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss'Z'");

    /**
     * Dynamic attribute configurations keyed by entity type, possibly several per type. Only
     * visitEntityDynamicAttributeSubFilter reads it, to learn how an attribute is indexed.
     */
    private final ImmutableSetMultimap<EntityType, DynamicAttributeConfig> _entityDynamicAttributeConfigs;

    public SubFilterToSearchCriterionVisitor(
            @Nonnull final ImmutableSetMultimap<EntityType, DynamicAttributeConfig> entityDynamicAttributeConfigs) {

        super();
        _entityDynamicAttributeConfigs = entityDynamicAttributeConfigs;
    }

    @Override
    protected Criterion applySafe(final SubFilter input) {
        // Double dispatch: the concrete filter's accept calls back the one visit method that
        // matches its own type.
        return input.accept(this);
    }

    @Nonnull
    @Override
    public Criterion visitDateSubFilter(@Nonnull final DateSubFilter filter) {
        // Future events keep anything whose end_date falls at or after the start of today.
        // Otherwise only events whose start_date lies before today's start are kept, since
        // NOW/DAY-1MINUTE is one minute before midnight today.
        if (filter.isDisplayFutureEvents()) {
            return Restrictions.range("end_date", "NOW/DAY", "*");
        } else {
            return Restrictions.range("start_date", "*", "NOW/DAY-1MINUTE");
        }
    }

    @Nonnull
    @Override
    public Criterion visitPersonRoleSubFilter(@Nonnull final PersonRoleSubFilter filter) {
        // The filter values are passed through unchanged by the identity function, so they are not
        // escaped, unlike the tag and drive filters below.
        return Restrictions.eq("roles", filter.getFilterValues(), Functions.identity());
    }

    @Nonnull
    @Override
    public Criterion visitStartDateSubFilter(@Nonnull final StartDateSubFilter filter) {
        // The printed start date is rounded down to the start of its day, so an event still
        // matches if it ends at any time on that day or later.
        final String lowerBound = ISO6801_FORMAT.print(filter.getStartDate().getTime()) + "/DAY";
        return Restrictions.range("end_date", lowerBound, "*");
    }

    @Nonnull
    @Override
    public Criterion visitStartAndEndDateSubFilter(@Nonnull final StartAndEndDateSubFilter filter) {
        final String lowerBound = ISO6801_FORMAT.print(filter.getStart().getTime()) + "/DAY";
        // Rounding to the day, adding one day and subtracting one millisecond gives the last
        // millisecond of the end day. This makes the end day inclusive.
        final String upperBound = ISO6801_FORMAT.print(filter.getEnd().getTime()) + "/DAY+1DAY-1MILLISECOND";
        // Overlap test: an event matches when it starts no later than the end of the end day and
        // ends no earlier than the start of the start day. An event spanning the whole window
        // therefore matches too.
        return Restrictions.and(Restrictions.range("start_date", "*", upperBound), Restrictions.range(
                "end_date", lowerBound, "*"));
    }

    @Nonnull
    @Override
    public Criterion visitPersonIdSubFilter(@Nonnull final PersonIdSubFilter personIdSubFilter) {
        final Collection<PersonId> personIds = personIdSubFilter.getPersonIds();
        final ImmutableList.Builder<Criterion> criterionBuilder = ImmutableList.builder();

        for (final PersonId pId : personIds) {
            // Each person becomes an exact match on the compound id string, so two persons give
            // or(id = first, id = second).
            criterionBuilder.add(Restrictions.eq("id", CompoundId.of(pId).toSearchString()));
        }

        return Restrictions.or(criterionBuilder.build());
    }

    @Override
    public Criterion visitOrSubFilter(final OrSubFilter orSubFilter) {
        final ImmutableList.Builder<Criterion> criterionBuilder = ImmutableList.builder();

        for (final SubFilter childFilter : orSubFilter.getChildFilter()) {
            final Criterion childCriterion = childFilter.accept(this);

            // Some visitors return null, for example an unknown modification range or a dynamic
            // attribute without config. Such children are skipped, because ImmutableList.Builder
            // rejects null elements.
            if (childCriterion != null) {
                criterionBuilder.add(childCriterion);
            }
        }

        return Restrictions.or(criterionBuilder.build());
    }

    @Nonnull
    @Override
    public Criterion visitEntityMemberSubFilter(@Nonnull final EntityMemberSubFilter entityMemberSubFilter) {
        final Collection<EntityId> entityIds = entityMemberSubFilter.getEntityIds();
        final ImmutableList.Builder<Criterion> criterionBuilder = ImmutableList.builder();

        for (final EntityId entityId : entityIds) {
            // Matches entities whose direct_parent_ids contain any of the given entity ids. The
            // per-id matches are combined with or.
            criterionBuilder.add(Restrictions.eq("direct_parent_ids", entityId.asString()));
        }

        return Restrictions.or(criterionBuilder.build());
    }

    @Nonnull
    @Override
    public Criterion visitPublicationDate(@Nonnull final PublicationDateFilter publicationDateFilter) {
        final Date from = publicationDateFilter.from();
        final Date until = publicationDateFilter.until();
        // A missing from or until becomes the open bound "*". With only from set, the range runs
        // from that timestamp with no upper limit.
        return Restrictions.range("publication_date", from == null ? "*" : ISO6801_FORMAT.print(from.getTime()),
                until == null ? "*" : ISO6801_FORMAT.print(until.getTime()));
    }

    @Nullable
    @Override
    public Criterion visitDocumentFileType(@Nonnull final DocumentFileTypeSubFilter subfilter) {
        ImmutableList.Builder<Criterion> criterionBuilder = new ImmutableList.Builder<Criterion>();
        for (Long fileTypeId : subfilter.getFilterValues()) {
            // One exact match per file type id, combined with or, so any listed type is accepted.
            criterionBuilder.add(Restrictions.eq("file_type_id", fileTypeId));
        }
        return Restrictions.or(criterionBuilder.build());
    }

    @Nullable
    @Override
    public Criterion visitModificationDate(@Nonnull final ModificationDateSubFilter subfilter) {
        // Hour-based choices round NOW down to the hour before subtracting. Week, month and year
        // round down to the day, so LAST_WEEK starts at midnight seven days ago. Constants not
        // listed fall through to null.
        switch (subfilter) {
            case LAST_HOUR:
                return Restrictions.range("modify_date", "NOW/HOUR-1HOUR", "*");
            case LAST_24HOURS:
                return Restrictions.range("modify_date", "NOW/HOUR-1DAY", "*");
            case LAST_WEEK:
                return Restrictions.range("modify_date", "NOW/DAY-7DAYS", "*");
            case LAST_MONTH:
                return Restrictions.range("modify_date", "NOW/DAY-1MONTH", "*");
            case LAST_YEAR:
                return Restrictions.range("modify_date", "NOW/DAY-1YEAR", "*");
        }
        return null;
    }

    @Nullable
    @Override
    public Criterion visitEntityDynamicAttributeSubFilter(@Nonnull final EntityDynamicAttributeSubFilter subFilter) {

        // Searches only the configurations registered for the filter's entity type and picks the
        // one whose id equals the attribute id. The default of null is used when none matches,
        // instead of an exception.
        final DynamicAttributeConfig attributeConfig = Iterables.find(_entityDynamicAttributeConfigs.get(subFilter.getEntityType()),
                Identifiables.idEquals(subFilter.getAttributeId()), null);
        if (attributeConfig == null) {
            LOG.error("Did not find entity dynamic attribute configuration for id " + subFilter.getAttributeId() + ", skipping this subfilter.");
            // Returning null drops this filter. Inside an or-filter it is skipped rather than
            // failing the whole search.
            return null;
        }

        // The attribute's input kind decides the field. Selection and person-suggest inputs are
        // matched against the facet field name, while text, text area, number and arithmetic
        // inputs use the search field name. Both names come from the attribute id plus the entity
        // type.
        final String searchField = attributeConfig.getInput().accept(new Input.InputVisitor<String>() {
            @Nonnull
            private String getFacetField() {
                return EntityDynamicAttributesUtil.toFacetFieldName(subFilter.getAttributeId(), subFilter.getEntityType());
            }

            @Nonnull
            private String getSearchField() {
                return EntityDynamicAttributesUtil.toSearchFieldName(subFilter.getAttributeId(), subFilter.getEntityType());
            }

            @Override
            public String visit(@Nonnull final SelectionInput input) {
                return getFacetField();
            }

            @Override
            public String visit(@Nonnull final TextInput input) {
                return getSearchField();
            }

            @Override
            public String visit(@Nonnull final TextAreaInput input) {
                return getSearchField();
            }

            @Override
            public String visit(@Nonnull final NumberInput numberInput) {
                return getSearchField();
            }

            @Override
            public String visit(@Nonnull final ArithmeticOperationInput arithmeticOperationInput) {
                return getSearchField();
            }

            @Override
            public String visit(@Nonnull PersonSuggestInput suggestInput) {
                return getFacetField();
            }
        });

        // Filter values are escaped for query syntax before matching. The field name is not
        // escaped, because it comes from the configuration helper.
        return Restrictions.eq(searchField, subFilter.getFilterValues(), SolrQueryBuilder.ESCAPE_QUERY_CHARS);
    }

    @Override
    public Criterion visitInheritMemberSubFilter(
            @Nonnull final InheritMemberSubFilter inheritMemberSubFilter) {
        // Builds a join between inherit_member_ids and id whose inner criterion matches the given
        // entity's compound id. The same shape is used below for inherited admins and direct
        // co-admins.
        return new JoinExpression("inherit_member_ids", "id", Restrictions.eq("id", CompoundId.of(
                inheritMemberSubFilter.getEntityId()).toSearchString()));
    }

    @Override
    public Criterion visitInheritAdminSubFilter(@Nonnull final InheritAdminSubFilter inheritAdminSubFilter) {
        return new JoinExpression("inherit_admin_ids", "id", Restrictions.eq("id", CompoundId.of(
                inheritAdminSubFilter.getEntityId()).toSearchString()));
    }

    @Override
    public Criterion visitCoadminSubFilter(@Nonnull final CoadminSubFilter coadminSubFilter) {
        return new JoinExpression("direct_admin_ids", "id", Restrictions.eq("id", CompoundId.of(
                coadminSubFilter.getEntityId()).toSearchString()));
    }

    @Override
    @Nullable
    public Criterion visitArchiveSubFilter(@Nonnull final ArchiveSubFilter archiveSubFilter) {
        // Archived means expiration_date lies at or before NOW, and non-archived is exactly the
        // negation of that same range. A constant other than these two yields null.
        switch (archiveSubFilter) {
            case ARCHIVED:
                return Restrictions.range("expiration_date", "*", "NOW");
            case NON_ARCHIVED:
                return Restrictions.not(Restrictions.range("expiration_date", "*", "NOW"));
        }
        return null;
    }

    @Override
    @Nullable
    public Criterion visitBlockedSubFilter(@Nonnull BlockSubFilter blockedSubFilter) {
        // Only BLOCKED maps to "true". Every other constant maps to "false", so the filter always
        // compares against a string flag.
        return Restrictions.eq("blocked", blockedSubFilter == BlockSubFilter.BLOCKED ? "true" : "false");
    }

    @Override
    @Nullable
    public Criterion visitChatUserSubFilter(@Nonnull final ChatUserSubFilter chatUserSubFilter) {
        // Mirrors the blocked filter on the chat_user flag of person documents.
        return Restrictions.eq("chat_user", chatUserSubFilter == ChatUserSubFilter.CHAT_USER ? "true" : "false");
    }

    @Override
    @Nullable
    public Criterion visitEntityStatusSubFilter(@Nonnull EntityStatusSubFilter entityStatusSubFilter) {
        // Status ids are converted to their long values with LongId.TO_LONG before being matched
        // against the facet status field.
        return Restrictions.eq("entity_facet_status", entityStatusSubFilter.getStatusIds(), LongId.TO_LONG);
    }

    @Override
    public Criterion visitTagSubFilter(@Nonnull TagSubFilter tagSubFilter) {
        return Restrictions.eq("tags_for_facet_search", tagSubFilter.getFilterValues(), SolrQueryBuilder.ESCAPE_QUERY_CHARS);
    }

    @Override
    public Criterion visitDriveFileTypeSubFilter(@Nonnull DriveFileTypeSubFilter driveFileTypeSubFilter) {
        return Restrictions.eq("drive_file_type", driveFileTypeSubFilter.getFilterValues(), SolrQueryBuilder.ESCAPE_QUERY_CHARS);
    }

    @Nullable
    @Override
    public Criterion visitProfileAttributeSubFilter(@Nonnull ProfileAttributeSubFilter subfilter) {

        // The field name is the fixed prefix followed by the raw attribute name, so a name like
        // dept targets profile_facet_dynamic_dept. Only the values are escaped.
        return Restrictions.eq("profile_facet_dynamic_" + subfilter.getName(),
                subfilter.getFilterValues(), SolrQueryBuilder.ESCAPE_QUERY_CHARS);
    }

    @Nullable
    @Override
    public Criterion visitDriveDocumentTypeSubFilter(@Nonnull final DriveDocumentTypeSubFilter driveDocumentTypeSubfilter) {
        ImmutableList.Builder<Criterion> criterionBuilder = new ImmutableList.Builder<>();
        for (DriveDocumentSearchResultBadgeModel.DocumentType documentType : driveDocumentTypeSubfilter.getFilterValues()) {
            // Each document type is handed to the match as the enum value itself rather than as a
            // string. The matches are combined with or.
            criterionBuilder.add(Restrictions.eq("drive_document_type", documentType));
        }
        return Restrictions.or(criterionBuilder.build());
    }
}
