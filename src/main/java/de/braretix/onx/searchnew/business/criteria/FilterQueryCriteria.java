/*
 * Builds a Solr filter query value: a local-params block prefixed to the concatenated criteria.
 * Caller-added local params are rendered first, and a "q.op=AND" param is appended only when none
 * of them already sets q.op.
 */
package de.braretix.onx.searchnew.business.criteria;

import com.google.common.base.Joiner;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;

import java.util.Collection;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Criteria for the filter query parameter 'fq'.
 */
public class FilterQueryCriteria extends AbstractCriteria {

    /**
     * Separates local params with single spaces inside the braces.
     */
    private static final Joiner PARAMS_JOINER = Joiner.on(' ').skipNulls();

    private static final String QUERY_OPERATOR = "q.op";

    /**
     * Appended when no caller param sets q.op, making AND the default operator.
     */
    private static final ImmutableSet<LocalParam> DEFAULT_OPERATOR_PARAM = ImmutableSet.of(new LocalParam(QUERY_OPERATOR, "AND"));

    /**
     * Caller-added params, rendered in insertion order before any default operator.
     */
    private final Collection<LocalParam> _localParams = Lists.newArrayList();

    public FilterQueryCriteria() {
        this(null);
    }

    public FilterQueryCriteria(@Nullable final Criterion criterion) {
        super("fq", criterion);
    }

    public void addLocalParam(@Nonnull LocalParam param) {
        _localParams.add(param);
    }

    @Override
    public String toSolrQuery() {
        StringBuilder sb = new StringBuilder();

        // With param tag=x and criterion "a:b" this yields "{!tag=x q.op=AND}a:b"; with no params
        // and no criteria it is "{!q.op=AND}".
        sb.append("{!");
        sb.append(FluentIterable.from(_localParams)
            .append(getDefaultOperatorIfNeeded())
            .transform(SolrQueryElement.TO_SOLR_QUERY)
            .join(PARAMS_JOINER));
        sb.append("}");
        sb.append(super.toSolrQuery());

        return sb.toString();
    }

    @Nonnull
    private ImmutableSet<LocalParam> getDefaultOperatorIfNeeded() {
        return isDefaultOperatorDefined() ?
                ImmutableSet.<LocalParam>of() :
                DEFAULT_OPERATOR_PARAM;
    }

    /**
     * Only the key is compared, so any q.op value, including OR, suppresses the default.
     */
    private boolean isDefaultOperatorDefined() {
        for (LocalParam localParam : _localParams) {
            if(QUERY_OPERATOR.equals(localParam.getKey())) {
                return true;
            }
        }

        return false;
    }
}
