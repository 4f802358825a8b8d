/*
 * Static helpers that build pieces of Solr queries. They make local-param prefixes for facets,
 * with exclusion tags and output keys, and set per-field facet parameters. They also build join
 * and filter-type filter queries. The facet helpers share createLocalParams for their prefix, and
 * the "tag" that createFilterTypeFilterQuery sets is the name those exclusions refer to.
 */
package de.braretix.onx.searchnew.business.impl;

import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.collect.Iterables;

import de.braretix.onx.common.shared.util.CollectionUtil;
import de.braretix.onx.searchnew.business.SearchField;
import de.braretix.onx.searchnew.business.criteria.FilterQueryCriteria;
import de.braretix.onx.searchnew.business.criteria.LocalParam;
import de.braretix.onx.searchnew.business.criteria.OrExpression;
import de.braretix.onx.searchnew.business.criteria.Restrictions;
import de.braretix.onx.searchnew.shared.model.FilterType;
import de.braretix.onx.util.shared.NullPermeableFunction;

import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.util.ClientUtils;

public class SolrQueryBuilder {

    /**
     * Escapes Solr query syntax characters through ClientUtils, in a form that fits Guava
     * transforms.
     */
    public static final Function<String, String> ESCAPE_QUERY_CHARS = new NullPermeableFunction<String, String>() {

        @Override
        protected String applySafe(final String input) {
            return ClientUtils.escapeQueryChars(input);
        }

    };

	protected static final String QUERYTYPE_SUGGEST = "suggest";

	protected static final String QUERYTYPE_JUCO_SEARCH = "jucoSearch";

	protected static final String QUERYTYPE_STANDARD = "standard";

	protected static final String QUERY_JUCO_PERSON_IDS_PARAM_NAME = "jucoPersonIds";

	protected static final String QUERY_JUCO_ROLES_PARAM_NAME = "jucoRoles";

	@Nonnull
	static String getFacetQueryWithExclusion(@Nonnull String field, @Nonnull String value, @Nullable String facetName,
			@Nullable List<String> exclusionFilter) {
		// The value is appended as given. For example, field "type", value "X" and no name or
		// exclusions give "type:X".
		return createLocalParams(facetName, exclusionFilter).append(field).append(":").append(value).toString();
	}

	@Nonnull
	static String getGenericFacetQueryWithExclusion(@Nonnull String query, @Nullable String facetName,
			@Nullable List<String> exclusionFilter) {
		return createLocalParams(facetName, exclusionFilter).append(query).toString();
	}

	@Nonnull
	static String getFacetFieldWithExclusion(@Nonnull String field, @Nullable String facetName,
			@Nullable List<String> exclusionFilter) {
		return createLocalParams(facetName, exclusionFilter).append(field).toString();
	}

	static void setFacetFieldSortByCount(@Nonnull SolrQuery query, @Nonnull String field) {
		// Per-field parameters take the form f.<field>.<param>. For example, field "type" gives
		// "f.type.facet.sort=count", which overrides the global setting for that field only.
		query.set("f." + field + ".facet.sort", "count");
	}

	static void setFacetFieldLimit(@Nonnull SolrQuery query, @Nonnull String field, int limit) {
		query.set("f." + field + ".facet.limit", limit);
	}

	static void setFacetFieldMissing(@Nonnull SolrQuery query, @Nonnull String field, boolean includeMissing) {
		query.set("f." + field + ".facet.missing", includeMissing);
	}

	static void setFacetFieldContains(@Nonnull SolrQuery query, @Nonnull String field, @Nonnull String searchString) {
		// Keeps only the facet values that contain the string, ignoring case.
		query.set("f." + field + ".facet.contains", searchString);
		query.set("f." + field + ".facet.contains.ignoreCase", true);
	}

	static void addFacetFields(@Nonnull SolrQuery query, @Nonnull String... fieldNames) {
		// An empty array is skipped, so no empty facet field call reaches the query.
		if (fieldNames.length > 0) {
			query.addFacetField(fieldNames);
		}
	}

	static void addFacetFields(@Nonnull SolrQuery query, @Nonnull Iterable<String> fieldNames) {
		addFacetFields(query, Iterables.toArray(fieldNames, String.class));
	}

	static void setUnlimitedFacet(@Nonnull SolrQuery query) {
		query.setFacet(true);
		// A limit of -1 means Solr returns all facet values, and a minimum count of 1 drops values
		// with no hits.
		query.setFacetLimit(-1);
		query.setFacetMinCount(1);
	}

	@Nonnull
	private static StringBuilder createLocalParams(@Nullable String facetName, @Nullable List<String> exclusionFilter) {
		StringBuilder result = new StringBuilder();
		// Without exclusions or a name, the result is empty and the caller's text stands alone.
		// For example, ["t1","t2"] with the name "types" gives "{!ex=t1,t2 key=types}". The name
		// alone gives "{! key=types}". Null entries in the list are skipped.
		if (!CollectionUtil.isEmpty(exclusionFilter) || facetName != null) {
			// local params must always start with "{!"
			result.append("{!");
			if (!CollectionUtil.isEmpty(exclusionFilter)) {
				result.append("ex=").append(Joiner.on(',').skipNulls().join(exclusionFilter));
			}
			if (facetName != null) {
				result.append(" key=").append(facetName);
			}
			result.append("}");
		}
		return result;
	}

	public static void addJoinQuery(@Nonnull FilterQueryCriteria filterQueryCriteria,
			@Nonnull SearchField from, @Nonnull SearchField to) {

		// Sets local params for Solr's join parser, which matches documents whose "to" field
		// equals the "from" field of documents matched by the criteria.
		filterQueryCriteria.addLocalParam(new LocalParam("join"));
		filterQueryCriteria.addLocalParam(new LocalParam("from", from.getFieldName()));
		filterQueryCriteria.addLocalParam(new LocalParam("to", to.getFieldName()));
	}

	@CheckForNull
    public static FilterQueryCriteria createFilterTypeFilterQuery(
            @Nullable Iterable<? extends FilterType> selectedFilter,
            @Nullable String filterExcludeName) {
        // A null or empty selection gives null, so the caller adds no filter.
        if (CollectionUtil.isEmpty(selectedFilter)) {
            return null;
        }

        FilterQueryCriteria fq = new FilterQueryCriteria();
        if (filterExcludeName != null) {
            // The tag lets a facet built with ex=<same name> ignore this filter when it counts.
            fq.addLocalParam(new LocalParam("tag", filterExcludeName));
        }
        OrExpression or = Restrictions.or();
        fq.add(or);
        // Every selected filter adds one "type" equality, matched against the enum name of the
        // filter's type, to the shared OR expression.
        for (FilterType filter : selectedFilter) {
            or.add(Restrictions.eq("type", filter.getType().name()));
        }
        return fq;
    }
}
