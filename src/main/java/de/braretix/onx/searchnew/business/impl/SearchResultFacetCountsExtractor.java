/*
 * Turns the facet section of a Solr QueryResponse into one SearchFacetCounts per requested
 * SearchFacet, keyed by that facet. getFacetCounts hands each facet to ExtractFacetCountsVisitor,
 * which takes one of two paths: facet-query facets read a single count stored under the facet
 * name, while field facets merge the field's value counts with facet-query counts for the values
 * selected through sub-filters, then add case-insensitive highlight markup for a free-text string.
 * Dynamic-attribute facets are then reshaped by EntityDynamicAttributeFacetCountsExtractor
 * according to the attribute's input type. Lookups of persons, statuses and attribute configs go
 * through the FacetDataAccessor passed in by the caller.
 */
package de.braretix.onx.searchnew.business.impl;

import com.google.common.base.Functions;
import com.google.common.base.MoreObjects;
import com.google.common.base.Optional;
import com.google.common.base.Predicates;
import com.google.common.base.Strings;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.attributes.ArithmeticOperationInput;
import de.braretix.onx.common.shared.model.attributes.DynamicAttributeConfig;
import de.braretix.onx.common.shared.model.attributes.DynamicAttributeId;
import de.braretix.onx.common.shared.model.attributes.Input;
import de.braretix.onx.common.shared.model.attributes.NumberInput;
import de.braretix.onx.common.shared.model.attributes.PersonSuggestInput;
import de.braretix.onx.common.shared.model.attributes.SelectionInput;
import de.braretix.onx.common.shared.model.attributes.TextAreaInput;
import de.braretix.onx.common.shared.model.attributes.TextInput;
import de.braretix.onx.common.shared.util.CollectionUtil;
import de.braretix.onx.container.shared.model.EntityStatus;
import de.braretix.onx.container.shared.model.EntityStatusClientModel;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.person.shared.model.PersonTeaserModel;
import de.braretix.onx.searchnew.business.model.SubFilterSet;
import de.braretix.onx.searchnew.shared.model.DocumentFileTypeSubFilter;
import de.braretix.onx.searchnew.shared.model.DriveDocumentSearchResultBadgeModel;
import de.braretix.onx.searchnew.shared.model.DriveFileTypeSubFilter;
import de.braretix.onx.searchnew.shared.model.EntityDynamicAttributeSearchFacet;
import de.braretix.onx.searchnew.shared.model.EntityDynamicAttributeSubFilter;
import de.braretix.onx.searchnew.shared.model.EntityStatusSearchFacet;
import de.braretix.onx.searchnew.shared.model.EntityStatusSearchFacetCounts;
import de.braretix.onx.searchnew.shared.model.FilterTypeSearchFacet;
import de.braretix.onx.searchnew.shared.model.ModelBasedSearchFacetCounts;
import de.braretix.onx.searchnew.shared.model.PersonModelSearchFacetCounts;
import de.braretix.onx.searchnew.shared.model.PersonRoleSubFilter;
import de.braretix.onx.searchnew.shared.model.ProfileAttributeSearchFacet;
import de.braretix.onx.searchnew.shared.model.ProfileAttributeSubFilter;
import de.braretix.onx.searchnew.shared.model.SearchContextFacet;
import de.braretix.onx.searchnew.shared.model.SearchFacet;
import de.braretix.onx.searchnew.shared.model.SearchFacetCounts;
import de.braretix.onx.searchnew.shared.model.SimpleSearchFacetCounts;
import de.braretix.onx.searchnew.shared.model.StaticSearchFacet;
import de.braretix.onx.searchnew.shared.model.SubFilter;
import de.braretix.onx.searchnew.shared.model.TagSubFilter;
import de.braretix.onx.util.shared.NullIsFalsePredicate;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.commons.lang.StringUtils;
import org.apache.solr.client.solrj.response.FacetField;
import org.apache.solr.client.solrj.response.QueryResponse;

public final class SearchResultFacetCountsExtractor {

	/**
	 * Supplies the data the visitors cannot read from the response: person teasers for ids found
	 * in facet keys, the statuses configured for an entity type, and a dynamic attribute's config,
	 * whose absence makes that facet be left out.
	 */
	@ParametersAreNonnullByDefault
	interface FacetDataAccessor {

		@Nonnull
		ImmutableMap<PersonId, PersonTeaserModel> getPersonTeaserByIds(Set<PersonId> personIds);

		@Nonnull
		ImmutableSet<EntityStatus> getEntityStatus(EntityType entityType);

		@Nonnull
		Optional<DynamicAttributeConfig> getEntityDynamicAttributeConfig(EntityType entityType,
				DynamicAttributeId dynamicAttributeId);
	}

	private SearchResultFacetCountsExtractor() {
		// Prevent instantiation of utility class
	}

	/**
	 * A facet whose visitor returns null gets no entry, so callers must treat a missing key as "no
	 * counts" rather than zero. Entries follow the iteration order of availableSearchFacets, and
	 * because the input is a set the builder never sees a repeated key. A null additionalFilter
	 * means no sub-filters are selected.
	 */
	@Nonnull
	public static ImmutableMap<SearchFacet, SearchFacetCounts> getFacetCounts(@Nonnull QueryResponse response,
			@Nonnull ImmutableSet<SearchFacet> availableSearchFacets,
			@Nullable Iterable<? extends SubFilter> additionalFilter, @Nonnull Optional<String> highlightingFacetString,
			@Nonnull FacetDataAccessor facetDataAccessor) {
		ImmutableMap.Builder<SearchFacet, SearchFacetCounts> result = ImmutableMap.builder();
		// One visitor serves every facet; it holds the response, sub-filters and highlight string
		// and keeps no per-facet state between calls.
		SearchFacet.SearchFacetVisitor<SearchFacetCounts> visitor = new ExtractFacetCountsVisitor(response,
				facetDataAccessor, additionalFilter, highlightingFacetString);
		for (SearchFacet facet : availableSearchFacets) {
			SearchFacetCounts facetCount = facet.accept(visitor);
			if (facetCount != null) {
				result.put(facet, facetCount);
			}
		}
		return result.build();
	}

	/**
	 * Dispatches each facet kind to one of the two extraction paths. Every visit method returns
	 * null when the response section it reads is absent or empty, which getFacetCounts turns into
	 * an omitted entry.
	 */
	private static final class ExtractFacetCountsVisitor implements SearchFacet.SearchFacetVisitor<SearchFacetCounts> {

		@Nonnull
		private final QueryResponse _response;
		@Nonnull
		private final FacetDataAccessor _facetDataAccessor;
		@Nonnull
		private final SubFilterSet _subfilter;
		@Nonnull
		private final Optional<String> _highlightingFacetString;

		public ExtractFacetCountsVisitor(@Nonnull QueryResponse response,
				@Nonnull FacetDataAccessor facetDataAccessor, @Nullable Iterable<? extends SubFilter> subfilter,
				@Nonnull Optional<String> highlightingFacetString) {
			_response = response;
			_facetDataAccessor = facetDataAccessor;
			_highlightingFacetString = highlightingFacetString;
			// Wrapping a null filter in an empty set lets every visit method query _subfilter
			// without null checks.
			_subfilter = new SubFilterSet(subfilter != null ? subfilter : ImmutableSet.<SubFilter> of());
		}

		@Override
		public SearchFacetCounts visitDateFuture(SearchFacet searchFacet) {
			return getSingleFacetCountFromFacetQuery(searchFacet);
		}

		@Override
		public SearchFacetCounts visitDatePast(SearchFacet searchFacet) {
			return getSingleFacetCountFromFacetQuery(searchFacet);
		}

		@Override
		public SearchFacetCounts visitDateAll(SearchFacet searchFacet) {
			return getSingleFacetCountFromFacetQuery(searchFacet);
		}

		@Override
		public SearchFacetCounts visitDocumentFileType(SearchFacet searchFacet) {
			// Field facets need the facet_fields section; when the response has none, the facet is
			// skipped rather than reported with zero counts.
			if (CollectionUtil.isEmpty(_response.getFacetFields())) {
				return null;
			}

			// File-type sub-filter values are rendered with toString and not lowercased, unlike
			// tags and drive file types, so they form facet-query keys exactly as stored in the
			// sub-filter.
			ImmutableSet<String> subfilterValues = _subfilter.getMultiSelectValuesAsStrings(
					DocumentFileTypeSubFilter.class, Functions.toStringFunction());

			return createSimpleSearchFacetCountsFor(_response, searchFacet.getFacetName(), subfilterValues,
					_highlightingFacetString);
		}

		@Override
		public SearchFacetCounts visitModifyDateAll(SearchFacet searchFacet) {
			return getSingleFacetCountFromFacetQuery(searchFacet);
		}

		@Override
		public SearchFacetCounts visitModifyDateLastHour(SearchFacet searchFacet) {
			return getSingleFacetCountFromFacetQuery(searchFacet);
		}

		@Override
		public SearchFacetCounts visitModifyDateLast24Hours(SearchFacet searchFacet) {
			return getSingleFacetCountFromFacetQuery(searchFacet);
		}

		@Override
		public SearchFacetCounts visitModifyDateLastWeek(SearchFacet searchFacet) {
			return getSingleFacetCountFromFacetQuery(searchFacet);
		}

		@Override
		public SearchFacetCounts visitModifyDateLastMonth(SearchFacet searchFacet) {
			return getSingleFacetCountFromFacetQuery(searchFacet);
		}

		@Override
		public SearchFacetCounts visitModifyDateLastYear(SearchFacet searchFacet) {
			return getSingleFacetCountFromFacetQuery(searchFacet);
		}

		@Override
		public SearchFacetCounts visitArchiveAll(SearchFacet searchFacet) {
			return getSingleFacetCountFromFacetQuery(searchFacet);
		}

		@Override
		public SearchFacetCounts visitArchiveNonArchived(SearchFacet searchFacet) {
			return getSingleFacetCountFromFacetQuery(searchFacet);
		}

		@Override
		public SearchFacetCounts visitArchiveArchived(SearchFacet searchFacet) {
			return getSingleFacetCountFromFacetQuery(searchFacet);
		}

		@Override
		public SearchFacetCounts visitBlockAll(SearchFacet searchFacet) {
			return getSingleFacetCountFromFacetQuery(searchFacet);
		}

		@Override
		public SearchFacetCounts visitBlockNonBlocked(SearchFacet searchFacet) {
			return getSingleFacetCountFromFacetQuery(searchFacet);
		}

		@Override
		public SearchFacetCounts visitBlockBlocked(SearchFacet searchFacet) {
			return getSingleFacetCountFromFacetQuery(searchFacet);
		}

		/**
		 * Reads the count for a facet query whose key is the facet's own name, as used by the
		 * date, archive, block and context facets. Only an absent or empty facet_queries map
		 * yields null; when the map exists but lacks this key, the null lookup result is what gets
		 * passed to ofSingleCount. These counts carry the CUSTOM sort type, whereas field facets
		 * carry COUNTS.
		 */
		@CheckForNull
		private SearchFacetCounts getSingleFacetCountFromFacetQuery(@Nonnull SearchFacet searchFacet) {
			if (CollectionUtil.isEmpty(_response.getFacetQuery())) {
				return null;
			}
			return SimpleSearchFacetCounts.ofSingleCount(searchFacet, _response.getFacetQuery()
					.get(searchFacet.getFacetName()), SearchFacetCounts.FacetSortType.CUSTOM);
		}

		@Override
		public SearchFacetCounts visitDynamicEntityAttribute(EntityDynamicAttributeSearchFacet searchFacet) {
			if (CollectionUtil.isEmpty(_response.getFacetFields())) {
				return null;
			}

			// Without a config the input type is unknown, so the facet is dropped by the null
			// return below.
			Optional<DynamicAttributeConfig> optionalConfig = _facetDataAccessor.getEntityDynamicAttributeConfig(
					searchFacet.getEntityType(), searchFacet.getDynamicAttributeId());
			if (optionalConfig.isPresent()) {
				DynamicAttributeConfig config = optionalConfig.get();

				// Only sub-filters for this facet's attribute id are taken, lowercased so they
				// line up with the lowercase lookups the SelectionInput branch makes later.
				ImmutableSet<String> selectedSubfilterValues = _subfilter.getMultiSelectValuesAsStrings(
						EntityDynamicAttributeSubFilter.class,
						EntityDynamicAttributeSubFilter.attributeIdEqualsPredicate(searchFacet.getDynamicAttributeId()),
						value -> value.toLowerCase());
				SimpleSearchFacetCounts counts = createSimpleSearchFacetCountsFor(_response,
						searchFacet.getFacetName(), selectedSubfilterValues, _highlightingFacetString);
				// The input type decides the final shape: selection inputs are re-keyed to
				// configured spellings, person inputs become person teasers, and the other inputs
				// return the counts unchanged.
				return config.getInput().accept(
						new EntityDynamicAttributeFacetCountsExtractor(counts, _facetDataAccessor));
			}

			return null;
		}

		@Override
		public SearchFacetCounts visitEntityStatus(EntityStatusSearchFacet searchFacet) {
			if (CollectionUtil.isEmpty(_response.getFacetFields())) {
				return null;
			}

			// No selected values are passed, so only the field's own counts are read; statuses
			// missing from them fall back to zero below.
			SimpleSearchFacetCounts facetCounts = createSimpleSearchFacetCountsFor(_response,
					searchFacet.getFacetName(), ImmutableSet.<String> of(), _highlightingFacetString);

			ImmutableList.Builder<ModelBasedSearchFacetCounts.SearchFacetCountEntry<EntityStatusClientModel>> result = ImmutableList.builder();
			// Every configured status gets an entry, in the accessor's order, even with zero hits.
			// The facet key is the decimal string of the status's inner id, so id 7 is looked up
			// as "7".
			for (EntityStatus status : _facetDataAccessor.getEntityStatus(searchFacet.getEntityType())) {
				result.add(new ModelBasedSearchFacetCounts.SearchFacetCountEntry<EntityStatusClientModel>(EntityStatusClientModel.TO_CLIENT_MODEL
						.apply(status), MoreObjects
						.firstNonNull(facetCounts.getFacetCounts().get(String.valueOf(status.getId().getId())), 0l)));
			}

			return new EntityStatusSearchFacetCounts(result.build());
		}

		@Override
		public SearchFacetCounts visitEntityContext(SearchContextFacet.EntityBasedSearchContextFacet searchFacet) {
			return getSingleFacetCountFromFacetQuery(searchFacet);
		}

		@Override
		public SearchFacetCounts visitMySubscriptions(SearchContextFacet.MySubscriptionsSearchFacet searchFacet) {
			return getSingleFacetCountFromFacetQuery(searchFacet);
		}

		@Override
		public SearchFacetCounts visitMyContent(SearchContextFacet.MyContentSearchFacet searchFacet) {
			return getSingleFacetCountFromFacetQuery(searchFacet);
		}

		@Override
		public SearchFacetCounts visitMemberRole(SearchContextFacet.MemberRoleSearchFacet searchFacet) {
			return getSingleFacetCountFromFacetQuery(searchFacet);
		}

		@Override
		public SearchFacetCounts visitAdminRole(SearchContextFacet.AdminRoleSearchFacet searchFacet) {
			return getSingleFacetCountFromFacetQuery(searchFacet);
		}

		@Override
		public SearchFacetCounts visitAllContent(SearchContextFacet.AllContentSearchFacet searchFacet) {
			return getSingleFacetCountFromFacetQuery(searchFacet);
		}

		@Override
		public SearchFacetCounts visitPersonRole(SearchFacet searchFacet) {
			if (CollectionUtil.isEmpty(_response.getFacetFields())) {
				return null;
			}

			// Person-role sub-filter values are used as they are, without lowercasing.
			Set<String> subfilterValues = _subfilter.getMultiSelectValues(PersonRoleSubFilter.class);

			return createSimpleSearchFacetCountsFor(_response, searchFacet.getFacetName(), subfilterValues,
					_highlightingFacetString);
		}

		@Override
		public SearchFacetCounts visitTag(StaticSearchFacet searchFacet) {
			if (CollectionUtil.isEmpty(_response.getFacetFields())) {
				return null;
			}

			// Tag values are lowercased before being joined with the facet name into facet-query
			// keys.
			Set<String> subfilterValues = _subfilter.getMultiSelectValuesAsStrings(TagSubFilter.class,
					value -> value.toLowerCase());

			return createSimpleSearchFacetCountsFor(_response, searchFacet.getFacetName(), subfilterValues,
					_highlightingFacetString);
		}

		@Override
		public SearchFacetCounts visitDriveFileType(StaticSearchFacet searchFacet) {
			if (CollectionUtil.isEmpty(_response.getFacetFields())) {
				return null;
			}

			// Drive file types get the same lowercasing as tags.
			Set<String> subfilterValues = _subfilter.getMultiSelectValuesAsStrings(DriveFileTypeSubFilter.class,
					value -> value.toLowerCase());

			return createSimpleSearchFacetCountsFor(_response, searchFacet.getFacetName(), subfilterValues,
					_highlightingFacetString);
		}

		@Override
		public SearchFacetCounts visitFilterTypeSearchFacet(FilterTypeSearchFacet searchFacet) {
			return getSingleFacetCountFromFacetQuery(searchFacet);
		}

		@Override
		public SearchFacetCounts visitProfileAttribute(final ProfileAttributeSearchFacet searchFacet) {
			if (CollectionUtil.isEmpty(_response.getFacetFields())) {
				return null;
			}

			// Sub-filters of all profile attributes share one class, so the predicate keeps only
			// those whose name equals this facet's name; without it, selected values of other
			// attributes would be added to this facet's counts.
			Set<String> subfilterValues = _subfilter.getMultiSelectValues(ProfileAttributeSubFilter.class,
					new NullIsFalsePredicate<ProfileAttributeSubFilter>() {
						@Override
						@ParametersAreNonnullByDefault
						protected boolean applySafe(ProfileAttributeSubFilter input) {
							return input.getName().equals(searchFacet.getName());
						}
					});

			return createSimpleSearchFacetCountsFor(_response, searchFacet.getFacetName(), subfilterValues,
					_highlightingFacetString);
		}

		@Override
		public SearchFacetCounts visitDriveDocumentType(SearchFacet searchFacet) {
			if (CollectionUtil.isEmpty(_response.getFacetFields())) {
				return null;
			}

			// Instead of the user's selection, every DocumentType enum name is treated as
			// selected, so each type's facet-query count is added whenever the response has one,
			// appended after the field counts unless already present.
			ImmutableSet<String> subfilterValues = FluentIterable.from(DriveDocumentSearchResultBadgeModel.DocumentType.values())
					.transform(Enum::name).toSet();

			return createSimpleSearchFacetCountsFor(_response, searchFacet.getFacetName(), subfilterValues,
					_highlightingFacetString);
		}
	}

	/**
	 * Merges two sources into an insertion-ordered map: first the field's value counts without
	 * blank values, then the facet-query counts of the selected sub-filter values. A selected
	 * value already present is overwritten in place and keeps its position; a new one is appended.
	 * Example: field counts {pdf=3, doc=1} and selected "xls" whose query "fileType:xls" counted 0
	 * give {pdf=3, doc=1, xls=0}, so a selected value stays listed even when the field counts omit
	 * it. Highlights are computed over the merged keys.
	 */
	@Nonnull
	public static SimpleSearchFacetCounts createSimpleSearchFacetCountsFor(@Nonnull QueryResponse response,
			@Nonnull String facetName, @Nonnull Iterable<String> selectedSubfilterValues,
			@Nonnull Optional<String> highlightingFacetSearchString) {

		Map<String, Long> facetCounts = Maps.newLinkedHashMap();
		facetCounts.putAll(extractFacetCountsFor(response, facetName, false));
		facetCounts.putAll(extractFacetCountsForSubfilter(response, facetName, selectedSubfilterValues));

		return new SimpleSearchFacetCounts(ImmutableMap.copyOf(facetCounts), createFacetHighlightings(facetCounts,
				highlightingFacetSearchString), SearchFacetCounts.FacetSortType.COUNTS);
	}

	/**
	 * @param facetCounts
	 *            facet counts map
	 * @param highlightingFacetSearchString
	 *            free text filter
	 * @return only facets with highlights
	 */
	@Nonnull
	private static ImmutableMap<String, String> createFacetHighlightings(@Nonnull final Map<String, Long> facetCounts,
			@Nonnull Optional<String> highlightingFacetSearchString) {
		// An absent or empty search string yields no highlights; an empty pattern would match at
		// every position and mark every value.
		if (highlightingFacetSearchString.isPresent()) {
			if (!Strings.isNullOrEmpty(highlightingFacetSearchString.get())) {
				ImmutableMap.Builder<String, String> highlightedFacetValues = ImmutableMap.builder();
				for (String facetValue : facetCounts.keySet()) {
					// Pattern.quote makes the search text literal, so "a.b" matches only that
					// text, and UNICODE_CASE extends case-insensitive matching to non-ASCII
					// letters. Values without a match get no entry, so the map holds only
					// highlighted values.
					Matcher matcher = Pattern.compile(
							"(" + Pattern.quote(highlightingFacetSearchString.get()) + ")",
							Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE).matcher(facetValue);
					if (matcher.find()) {
						// The group reference inserts each match's own text literally, so "$" or
						// "\" in it stays as is. For search "ab" and value "Abc" the result is
						// "[hl]Ab[/hl]c".
						highlightedFacetValues.put(facetValue,
								matcher.replaceAll("[hl]$1[/hl]"));
					}
				}
				return highlightedFacetValues.build();
			}
		}
		return ImmutableMap.<String, String> of();
	}

	/**
	 * Looks up each selected value under the key facetName + ":" + value, so facet "tag" and value
	 * "urgent" read "tag:urgent". Values without such a facet query are skipped, and Integer
	 * counts are widened to Long to match the field counts.
	 */
	@Nonnull
	private static Map<String, Long> extractFacetCountsForSubfilter(@Nonnull QueryResponse response,
			@Nonnull String facetName, @Nonnull Iterable<String> selectedSubfilterValues) {
		Map<String, Long> result = Maps.newLinkedHashMap();
		Map<String, Integer> facetQuery = response.getFacetQuery();
		if (facetQuery == null) {
			return result;
		}
		for (String subfilterValue : selectedSubfilterValues) {
			Integer subfilterValueCount = facetQuery.get(facetName + ":" + subfilterValue);
			if (subfilterValueCount != null) {
				result.put(subfilterValue, Long.valueOf(subfilterValueCount.longValue()));
			}
		}
		return result;
	}

	/**
	 * Copies one field facet's value counts in the order the response lists them. A missing field
	 * or value list yields an empty map. Blank or null names are dropped unless includeEmptyValue
	 * is true; the only call in this class passes false.
	 */
	@Nonnull
	private static Map<String, Long> extractFacetCountsFor(@Nonnull QueryResponse response,
			@Nonnull String facetName, boolean includeEmptyValue) {
		Map<String, Long> result = Maps.newLinkedHashMap();
		FacetField facet = response.getFacetField(facetName);
		if (facet == null) {
			return result;
		}
		List<FacetField.Count> values = facet.getValues();
		if (values == null) {
			return result;
		}
		for (FacetField.Count count : values) {
			String facetValueName = count.getName();
			if (!StringUtils.isNotBlank(facetValueName) && !includeEmptyValue) {
				continue;
			}

			result.put(count.getName(), count.getCount());
		}
		return result;
	}

	/**
	 * Reshapes a dynamic attribute's merged counts by the attribute's input type; one instance is
	 * built per facet around that facet's counts and returns either them or a new counts object.
	 */
	@ParametersAreNonnullByDefault
	private static final class EntityDynamicAttributeFacetCountsExtractor implements Input.InputVisitor<SearchFacetCounts> {

		/**
		 * Selection inputs with at most this many configured values list every one of them, zero
		 * counts included; longer lists keep only the keys the counts contain. Five values still
		 * reorder, six do not.
		 */
		private static final int INCLUDE_ZERO_FACET_LIMIT = 5;

		private final SimpleSearchFacetCounts _counts;

		private final FacetDataAccessor _facetDataAccessor;

		private EntityDynamicAttributeFacetCountsExtractor(SimpleSearchFacetCounts counts,
				FacetDataAccessor facetDataAccessor) {
			_counts = counts;
			_facetDataAccessor = facetDataAccessor;
		}

		@Override
		public SearchFacetCounts visit(SelectionInput input) {
			ImmutableMap.Builder<String, Long> result = ImmutableMap.builder();

			// With configured values [Red, Green] and counts {red=4}, this branch gives {Red=4,
			// Green=0} in configured order.
			boolean doReorder = input.getValues().size() <= INCLUDE_ZERO_FACET_LIMIT;

			if (doReorder) {

				// Configured values must be distinct, since build() below throws on a repeated
				// key.
				for (String configuredValue : input.getValues()) {
					result.put(configuredValue,
							MoreObjects.firstNonNull(_counts.getFacetCounts().get(configuredValue.toLowerCase()), 0l));
				}

			} else {

				// Maps lowercase keys back to their configured spelling; a returned key that
				// matches no configured value keeps its own text.
				HashMap<String, String> translation = new HashMap<>();

				for (String configuredValue : input.getValues()) {
					translation.put(configuredValue.toLowerCase(), configuredValue);
				}

				for (Map.Entry<String, Long> facetCount : _counts.getFacetCounts().entrySet()) {
					String lowerCaseKey = facetCount.getKey();
					String configuredValue = MoreObjects.firstNonNull(translation.get(lowerCaseKey), lowerCaseKey);
					result.put(configuredValue, facetCount.getValue());
				}

			}
			// Highlights are dropped for selection attributes; the sort type is CUSTOM after
			// reordering and otherwise the one of the original counts.
			return new SimpleSearchFacetCounts(result.build(), ImmutableMap.<String, String> of(),
					doReorder ? SearchFacetCounts.FacetSortType.CUSTOM : _counts.getSortType());
		}

		/**
		 * Text, text-area, number and arithmetic inputs have no value mapping, so the merged
		 * counts and their highlights pass through as built.
		 */
		@Override
		public SearchFacetCounts visit(TextInput input) {
			// do nothing, use original facets
			return _counts;
		}

		@Override
		public SearchFacetCounts visit(TextAreaInput input) {
			// do nothing, use original facets
			return _counts;
		}

		@Override
		public SearchFacetCounts visit(NumberInput numberInput) {
			// do nothing, use original facets
			return _counts;
		}

		@Override
		public SearchFacetCounts visit(ArithmeticOperationInput input) {
			// do nothing, use original facets
			return _counts;
		}

		@Override
		public SearchFacetCounts visit(PersonSuggestInput suggestInput) {
			// Facet keys are parsed into person ids and keys that parse to null are filtered out;
			// when none remain, the accessor is not called at all.
			ImmutableSet<PersonId> personIds = FluentIterable.from(_counts.getFacetCounts().keySet())
					.transform(PersonId.PARSE).filter(Predicates.notNull()).toSet();

			ImmutableList.Builder<ModelBasedSearchFacetCounts.SearchFacetCountEntry<PersonTeaserModel>> result = ImmutableList.builder();
			Map<PersonId, PersonTeaserModel> personTeaserByIds = personIds.isEmpty() ? ImmutableMap.<PersonId, PersonTeaserModel> of()
					: _facetDataAccessor.getPersonTeaserByIds(personIds);
			// Entries keep the counts' order; a key whose person the accessor does not return gets
			// no entry, so the result may be shorter than the counts, and highlights are not
			// carried over.
			for (Map.Entry<String, Long> e : _counts.getFacetCounts().entrySet()) {
				PersonTeaserModel personTeaserModel = personTeaserByIds.get(PersonId.PARSE.apply(e.getKey()));
				if (personTeaserModel != null) {
					result.add(new ModelBasedSearchFacetCounts.SearchFacetCountEntry<PersonTeaserModel>(personTeaserModel, e.getValue()));
				}
			}
			return new PersonModelSearchFacetCounts(result.build());
		}

	}

}
