/*
 * Tags the Solr filter queries built from subfilters, and tells each facet which of those tags to
 * exclude, so that a facet's counts ignore its own selection. getSubFilterTags asks the private
 * subfilter visitor for a specific tag and puts the shared "subfilter" tag in front of it.
 * getFacetQueryExclusionTags asks the facet visitor for a tag. That visitor mostly calls the
 * subfilter visitor with null, so each tag string is written only once; context and type facets
 * return the shared "context" and "type" tags instead. Both visitors are stateless enum singletons
 * and keep no data between calls.
 */
package de.braretix.onx.searchnew.business.impl;

import com.google.common.collect.ImmutableList;

import de.braretix.onx.searchnew.shared.model.ArchiveSubFilter;
import de.braretix.onx.searchnew.shared.model.BlockSubFilter;
import de.braretix.onx.searchnew.shared.model.ChatUserSubFilter;
import de.braretix.onx.searchnew.shared.model.CoadminSubFilter;
import de.braretix.onx.searchnew.shared.model.DateSubFilter;
import de.braretix.onx.searchnew.shared.model.DocumentFileTypeSubFilter;
import de.braretix.onx.searchnew.shared.model.DriveDocumentTypeSubFilter;
import de.braretix.onx.searchnew.shared.model.DriveFileTypeSubFilter;
import de.braretix.onx.searchnew.shared.model.EntityDynamicAttributeSearchFacet;
import de.braretix.onx.searchnew.shared.model.EntityDynamicAttributeSubFilter;
import de.braretix.onx.searchnew.shared.model.EntityMemberSubFilter;
import de.braretix.onx.searchnew.shared.model.EntityStatusSearchFacet;
import de.braretix.onx.searchnew.shared.model.EntityStatusSubFilter;
import de.braretix.onx.searchnew.shared.model.FilterTypeSearchFacet;
import de.braretix.onx.searchnew.shared.model.InheritAdminSubFilter;
import de.braretix.onx.searchnew.shared.model.InheritMemberSubFilter;
import de.braretix.onx.searchnew.shared.model.ModificationDateSubFilter;
import de.braretix.onx.searchnew.shared.model.OrSubFilter;
import de.braretix.onx.searchnew.shared.model.PersonIdSubFilter;
import de.braretix.onx.searchnew.shared.model.PersonRoleSubFilter;
import de.braretix.onx.searchnew.shared.model.ProfileAttributeSearchFacet;
import de.braretix.onx.searchnew.shared.model.ProfileAttributeSubFilter;
import de.braretix.onx.searchnew.shared.model.PublicationDateFilter;
import de.braretix.onx.searchnew.shared.model.SearchContextFacet;
import de.braretix.onx.searchnew.shared.model.SearchFacet;
import de.braretix.onx.searchnew.shared.model.StartAndEndDateSubFilter;
import de.braretix.onx.searchnew.shared.model.StartDateSubFilter;
import de.braretix.onx.searchnew.shared.model.StaticSearchFacet;
import de.braretix.onx.searchnew.shared.model.SubFilter;
import de.braretix.onx.searchnew.shared.model.SubFilterVisitor;
import de.braretix.onx.searchnew.shared.model.TagSubFilter;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.commons.lang.StringUtils;

/**
 * Defines tags for local parameters for solr.
 */
public enum FilterTagResolver {
    /**
     * The only constant, and callers reach the resolver through it. The enum has no instance
     * fields, so one shared instance can serve every caller.
     */
    INSTANCE;

    /**
     * Every subfilter carries this tag, so all subfilters can be excluded together. The specific
     * tag lets one facet exclude only its own filter.
     */
    public static final String DEFAULT_SUBFILTER_TAG = "subfilter";
    /**
     * Returned for every context facet. A context filter drops out of those facets' counts only if
     * it carries exactly this string.
     */
    public static final String DEFAULT_CONTEXT_TAG = "context";
    /**
     * Returned for the filter-type facet. The type filter must carry this same string to be
     * excluded from that facet's counts.
     */
    public static final String DEFAULT_TYPE_TAG = "type";

    /**
     * Returns one or two tags, and "subfilter" always comes first, so excluding "subfilter"
     * removes every subfilter whatever its specific tag.
     */
    @Nonnull
    public ImmutableList<String> getSubFilterTags(@Nonnull SubFilter subfilter) {
        // accept dispatches to the visit method for the subfilter's concrete kind. Attribute
        // subfilters get a tag that includes their own id or name, so two such filters on
        // different attributes get different tags.
        final String subFilterSpecificTag = subfilter.accept(GetSubFilterSolrFilterQueryTag.SUBFILTER_INSTANCE);
        // isEmpty covers both null and "". A DateSubFilter yields ["subfilter", "sfDate"], and a
        // PersonIdSubFilter yields only ["subfilter"].
        if (StringUtils.isEmpty(subFilterSpecificTag)) {
            return ImmutableList.of(DEFAULT_SUBFILTER_TAG);
        } else {
            // Two tags, in the form Solr takes as a comma-joined tag list in the local parameters.
            return ImmutableList.of(DEFAULT_SUBFILTER_TAG, subFilterSpecificTag);
        }
    }

    /**
     * Returns zero or one tag and never "subfilter", so a facet excludes at most the one filter
     * related to it and keeps every other subfilter in its counts.
     */
    @Nonnull
    public ImmutableList<String> getFacetQueryExclusionTags(@Nonnull SearchFacet searchFacet) {
        // Dispatches to the visit method for the facet's concrete kind in GetRelatedFilterTag.
        final String exclude = searchFacet.accept(GetRelatedFilterTag.FACET_INSTANCE);
        // A facet with no related filter gets no exclusion, so its counts respect every filter.
        if (StringUtils.isEmpty(exclude)) {
            // Empty rather than null, so callers can iterate the result without a check.
            return ImmutableList.of();
        } else {
            return ImmutableList.of(exclude);
        }
    }

    /**
     * A null tag means the subfilter gets only the default tag. Every non-null tag must equal what
     * GetRelatedFilterTag returns for the matching facets, or a facet no longer excludes its own
     * filter.
     */
    private enum GetSubFilterSolrFilterQueryTag implements SubFilterVisitor<String> {
        /**
         * The only constant. GetRelatedFilterTag calls it directly with null arguments, so visit
         * methods used that way must not read the filter beyond a null check.
         */
        SUBFILTER_INSTANCE;

        /**
         * Each fixed tag names one subfilter kind. If two constants held the same string, a facet
         * excluding one filter would also exclude the other.
         */
        private static final String DATE_SUBFILTER_TAG = "sfDate";
        private static final String ROLE_SUBFILTER_TAG = "sfRole";
        private static final String FILE_TYPE_SUBFILTER_TAG = "sfFileType";
        private static final String MOD_DATE_SUBFILTER_TAG = "sfModDate";
        private static final String ENTITY_ATTRIBUTE_SUBFILTER_TAG = "sfEntityDynAtt";
        private static final String ARCHIVE_SUBFILTER_TAG = "sfArchive";
        private static final String BLOCK_SUBFILTER_TAG = "sfBlock";
        private static final String CHAT_USER_SUBFILTER_TAG = "sfChatUser";
        private static final String ENTITY_STATUS_SUBFILTER_TAG = "sfEntityStatus";
        private static final String TAG_SUBFILTER_TAG = "sfTag";
        private static final String DRIVE_FILE_TYPE_SUBFILTER_TAG = "sfDriveFileType";
        private static final String PROFILE_ATTRIBUTE_SUBFILTER_TAG = "sfProfileAttribute";
        private static final String DRIVE_DOCUMENT_TYPE_SUBFILTER_TAG = "sfDocumentType";

        /**
         * Ignores its argument, which is why the date facets can call it with null.
         */
        @Override
        public String visitDateSubFilter(@Nullable final DateSubFilter filter) {
            return DATE_SUBFILTER_TAG;
        }

        /**
         * Null, so getSubFilterTags gives this filter only ["subfilter"], and no date facet
         * excludes it.
         */
        @Override
        public String visitStartAndEndDateSubFilter(@Nullable final StartAndEndDateSubFilter filter) {
            return null;
        }

        @Override
        public String visitStartDateSubFilter(@Nullable final StartDateSubFilter filter) {
            return null;
        }

        @Override
        public String visitPersonRoleSubFilter(@Nullable final PersonRoleSubFilter roleSubFilter) {
            return ROLE_SUBFILTER_TAG;
        }

        /**
         * Null, so this filter can be dropped from facet counts only by excluding every subfilter
         * at once.
         */
        @Override
        public String visitPersonIdSubFilter(@Nullable final PersonIdSubFilter personIdSubFilter) {
            return null;
        }

        /**
         * An OR filter gets only the default tag, so no facet can single out the whole OR group
         * for exclusion.
         */
        @Override
        public String visitOrSubFilter(@Nullable final OrSubFilter orSubFilter) {
            return null;
        }

        /**
         * Null, so entity-member filters stay in effect for every facet that has a specific
         * exclusion tag.
         */
        @Override
        public String visitEntityMemberSubFilter(@Nullable final EntityMemberSubFilter entityMemberSubFilter) {
            return null;
        }

        @Override
        public String visitPublicationDate(@Nullable final PublicationDateFilter publicationDateFilter) {
            return null;
        }

        @Override
        public String visitDocumentFileType(@Nullable final DocumentFileTypeSubFilter subfilter) {
            return FILE_TYPE_SUBFILTER_TAG;
        }

        @Override
        public String visitModificationDate(@Nullable final ModificationDateSubFilter subfilter) {
            return MOD_DATE_SUBFILTER_TAG;
        }

        /**
         * Unlike the fixed tags, this one changes with the attribute, so a facet on one attribute
         * still respects filters on other attributes.
         */
        @Override
        public String visitEntityDynamicAttributeSubFilter(@Nullable final EntityDynamicAttributeSubFilter subFilter) {
            // A null filter gives the bare prefix, which GetRelatedFilterTag extends with the
            // facet's attribute id. Both suffixes must render the same string, for example id 42
            // gives "sfEntityDynAtt42" on both sides.
            return ENTITY_ATTRIBUTE_SUBFILTER_TAG + (subFilter != null ? subFilter.getAttributeId().getId() : "");
        }

        /**
         * Null, like the admin and coadmin cases below; the argument is never read.
         */
        @Override
        public String visitInheritMemberSubFilter(final InheritMemberSubFilter inheritMemberSubFilter) {
            return null;
        }

        @Override
        public String visitInheritAdminSubFilter(final InheritAdminSubFilter inheritAdminSubFilter) {
            return null;
        }

        @Override
        public String visitCoadminSubFilter(final CoadminSubFilter coadminSubFilter) {
            return null;
        }

        /**
         * Ignores its argument; the three archive facets call it with null.
         */
        @Override
        public String visitArchiveSubFilter(@Nullable final ArchiveSubFilter archiveSubFilter) {
            return ARCHIVE_SUBFILTER_TAG;
        }

        /**
         * Ignores its argument; the three block facets call it with null.
         */
        @Override
        public String visitBlockedSubFilter(@Nullable final BlockSubFilter blockedSubFilter) {
            return BLOCK_SUBFILTER_TAG;
        }

        @Override
        public String visitChatUserSubFilter(@Nullable final ChatUserSubFilter chatUserSubFilter) {
            return CHAT_USER_SUBFILTER_TAG;
        }

        @Override
        public String visitEntityStatusSubFilter(@Nullable final EntityStatusSubFilter entityStatusSubFilter) {
            return ENTITY_STATUS_SUBFILTER_TAG;
        }

        /**
         * Fixed "sfTag", which the tag facet excludes through visitTag.
         */
        @Override
        public String visitTagSubFilter(@Nullable final TagSubFilter tagSubFilter) {
            return TAG_SUBFILTER_TAG;
        }

        @Override
        public String visitDriveFileTypeSubFilter(@Nullable final DriveFileTypeSubFilter driveFileTypeSubFilter) {
            return DRIVE_FILE_TYPE_SUBFILTER_TAG;
        }

        /**
         * A per-name tag, so a facet on one profile attribute does not lift filters on other
         * profile attributes.
         */
        @Override
        public String visitProfileAttributeSubFilter(@Nullable final ProfileAttributeSubFilter subFilter) {
            // A null filter gives the bare prefix for GetRelatedFilterTag. The name "dept" gives
            // "sfProfileAttributedept", and the facet must append the same name.
            return PROFILE_ATTRIBUTE_SUBFILTER_TAG + (subFilter != null ? subFilter.getName() : "");
        }

        @Override
        public String visitDriveDocumentTypeSubFilter(@Nullable final DriveDocumentTypeSubFilter driveDocumentTypeSubfilter) {
            return DRIVE_DOCUMENT_TYPE_SUBFILTER_TAG;
        }
    }


    /**
     * Maps each facet to the tag of the filter its counts must ignore. It calls the subfilter
     * visitor with null so each tag string is defined in one place.
     */
    enum GetRelatedFilterTag implements SearchFacet.SearchFacetVisitor<String> {
        /**
         * The only constant; getFacetQueryExclusionTags reaches it directly because the enum is
         * visible within the package.
         */
        FACET_INSTANCE;

        /**
         * All three date facets exclude "sfDate". StartDateSubFilter and StartAndEndDateSubFilter
         * have no specific tag and stay in effect.
         */
        @Override
        public String visitDateAll(SearchFacet searchFacet) {
            // Passing null is enough here, since visitDateSubFilter returns the constant without
            // reading its argument.
            return GetSubFilterSolrFilterQueryTag.SUBFILTER_INSTANCE.visitDateSubFilter(null);
        }

        @Override
        public String visitDateFuture(SearchFacet searchFacet) {
            return GetSubFilterSolrFilterQueryTag.SUBFILTER_INSTANCE.visitDateSubFilter(null);
        }

        @Override
        public String visitDatePast(SearchFacet searchFacet) {
            return GetSubFilterSolrFilterQueryTag.SUBFILTER_INSTANCE.visitDateSubFilter(null);
        }

        @Override
        public String visitDocumentFileType(SearchFacet searchFacet) {
            // Gives "sfFileType", so the document file-type facet counts as if no file-type
            // subfilter were set.
            return GetSubFilterSolrFilterQueryTag.SUBFILTER_INSTANCE.visitDocumentFileType(null);
        }

        /**
         * All modification-date facets share "sfModDate", so each one ignores the whole
         * modification-date subfilter.
         */
        @Override
        public String visitModifyDateAll(SearchFacet searchFacet) {
            return GetSubFilterSolrFilterQueryTag.SUBFILTER_INSTANCE.visitModificationDate(null);
        }

        @Override
        public String visitModifyDateLastHour(SearchFacet searchFacet) {
            return GetSubFilterSolrFilterQueryTag.SUBFILTER_INSTANCE.visitModificationDate(null);
        }

        @Override
        public String visitModifyDateLast24Hours(SearchFacet searchFacet) {
            return GetSubFilterSolrFilterQueryTag.SUBFILTER_INSTANCE.visitModificationDate(null);
        }

        @Override
        public String visitModifyDateLastWeek(SearchFacet searchFacet) {
            return GetSubFilterSolrFilterQueryTag.SUBFILTER_INSTANCE.visitModificationDate(null);
        }

        @Override
        public String visitModifyDateLastMonth(SearchFacet searchFacet) {
            return GetSubFilterSolrFilterQueryTag.SUBFILTER_INSTANCE.visitModificationDate(null);
        }

        @Override
        public String visitModifyDateLastYear(SearchFacet searchFacet) {
            return GetSubFilterSolrFilterQueryTag.SUBFILTER_INSTANCE.visitModificationDate(null);
        }

        @Override
        public String visitDynamicEntityAttribute(EntityDynamicAttributeSearchFacet searchFacet) {
            // The prefix from the null call is "sfEntityDynAtt", and the facet's attribute id is
            // appended to it.
            return GetSubFilterSolrFilterQueryTag.SUBFILTER_INSTANCE.visitEntityDynamicAttributeSubFilter(null) + searchFacet.getDynamicAttributeId();
        }

        /**
         * All three archive facets share "sfArchive". While an archive subfilter is set, each
         * option still shows the count it would have without that filter.
         */
        @Override
        public String visitArchiveAll(SearchFacet searchFacet) {
            return GetSubFilterSolrFilterQueryTag.SUBFILTER_INSTANCE.visitArchiveSubFilter(null);
        }

        @Override
        public String visitArchiveNonArchived(SearchFacet searchFacet) {
            return GetSubFilterSolrFilterQueryTag.SUBFILTER_INSTANCE.visitArchiveSubFilter(null);

        }

        @Override
        public String visitArchiveArchived(SearchFacet searchFacet) {
            return GetSubFilterSolrFilterQueryTag.SUBFILTER_INSTANCE.visitArchiveSubFilter(null);
        }

        /**
         * All three block facets share "sfBlock" in the same way the archive facets share their
         * tag.
         */
        @Override
        public String visitBlockAll(SearchFacet searchFacet) {
            return GetSubFilterSolrFilterQueryTag.SUBFILTER_INSTANCE.visitBlockedSubFilter(null);
        }

        @Override
        public String visitBlockNonBlocked(SearchFacet searchFacet) {
            return GetSubFilterSolrFilterQueryTag.SUBFILTER_INSTANCE.visitBlockedSubFilter(null);
        }

        @Override
        public String visitBlockBlocked(SearchFacet searchFacet) {
            return GetSubFilterSolrFilterQueryTag.SUBFILTER_INSTANCE.visitBlockedSubFilter(null);
        }

        /**
         * Gives "sfEntityStatus", so the status facet ignores only the status subfilter.
         */
        @Override
        public String visitEntityStatus(EntityStatusSearchFacet searchFacet) {
            return GetSubFilterSolrFilterQueryTag.SUBFILTER_INSTANCE.visitEntityStatusSubFilter(null);
        }

        /**
         * Context facets exclude filters tagged "context", not a subfilter-specific tag. All six
         * context visits return it.
         */
        @Override
        public String visitEntityContext(SearchContextFacet.EntityBasedSearchContextFacet entityBasedSearchContextFacet) {
            return DEFAULT_CONTEXT_TAG;
        }

        @Override
        public String visitMySubscriptions(SearchContextFacet.MySubscriptionsSearchFacet mySubscriptionsSearchFacet) {
            return DEFAULT_CONTEXT_TAG;
        }

        @Override
        public String visitMyContent(SearchContextFacet.MyContentSearchFacet myContentSearchFacet) {
            return DEFAULT_CONTEXT_TAG;
        }

        @Override
        public String visitMemberRole(SearchContextFacet.MemberRoleSearchFacet memberRoleSearchFacet) {
            return DEFAULT_CONTEXT_TAG;
        }

        @Override
        public String visitAdminRole(SearchContextFacet.AdminRoleSearchFacet adminRoleSearchFacet) {
            return DEFAULT_CONTEXT_TAG;
        }

        @Override
        public String visitAllContent(SearchContextFacet.AllContentSearchFacet allContentSearchFacet) {
            return DEFAULT_CONTEXT_TAG;
        }

        /**
         * Gives "sfRole", the tag of PersonRoleSubFilter, so the role facet ignores the selected
         * role.
         */
        @Override
        public String visitPersonRole(SearchFacet searchFacet) {
            return GetSubFilterSolrFilterQueryTag.SUBFILTER_INSTANCE.visitPersonRoleSubFilter(null);
        }

        /**
         * Gives "sfTag", so the tag facet's counts ignore the current tag subfilter.
         */
        @Override
        public String visitTag(StaticSearchFacet staticSearchFacet) {
            return GetSubFilterSolrFilterQueryTag.SUBFILTER_INSTANCE.visitTagSubFilter(null);
        }

        /**
         * Gives "sfDriveFileType", matching DriveFileTypeSubFilter.
         */
        @Override
        public String visitDriveFileType(StaticSearchFacet staticSearchFacet) {
            return GetSubFilterSolrFilterQueryTag.SUBFILTER_INSTANCE.visitDriveFileTypeSubFilter(null);
        }

        /**
         * The type facet excludes filters tagged "type", so its counts span all filter types.
         */
        @Override
        public String visitFilterTypeSearchFacet(FilterTypeSearchFacet searchFacet) {
            return DEFAULT_TYPE_TAG;
        }

        @Override
        public String visitProfileAttribute(ProfileAttributeSearchFacet searchFacet) {
            // The prefix from the null call is "sfProfileAttribute", and the facet name is
            // appended to it.
            return GetSubFilterSolrFilterQueryTag.SUBFILTER_INSTANCE.visitProfileAttributeSubFilter(null) + searchFacet.getName();
        }

        /**
         * Gives "sfDocumentType", the tag that DriveDocumentTypeSubFilter carries, so this facet
         * ignores only that filter.
         */
        @Override
        public String visitDriveDocumentType(final SearchFacet searchFacet) {
            return GetSubFilterSolrFilterQueryTag.SUBFILTER_INSTANCE.visitDriveDocumentTypeSubFilter(null);
        }
    }
}
