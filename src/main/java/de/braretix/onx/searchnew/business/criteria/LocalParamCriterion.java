package de.braretix.onx.searchnew.business.criteria;

import com.google.common.base.Joiner;
import com.google.common.collect.Iterables;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * Wrapper for a Solr criterion to support local params for filter queries.
 */
public class LocalParamCriterion implements Criterion {

    private static final Joiner PARAMS_JOINER = Joiner.on(' ').skipNulls();

    /**
     * Rendered once at construction, so later changes to the passed Criterion do not show up in
     * the output.
     */
    private final String _criterion;

    private final List<LocalParam> _localParams;

    private final boolean _inlineValueParameter;

    public LocalParamCriterion(@Nonnull LocalParam localParam, @Nonnull Criterion criterion, boolean inlineValueParameter) {
        _localParams = new ArrayList<>();
        _criterion = criterion.toSolrQuery();
        _localParams.add(localParam);
        _inlineValueParameter = inlineValueParameter;
    }

    public LocalParamCriterion(@Nonnull String localParamValue, @Nonnull String criterion, boolean inlineValueParameter) {
        _localParams = new ArrayList<>();
        _criterion = criterion;
        _localParams.add(new LocalParam(localParamValue));
        _inlineValueParameter = inlineValueParameter;
    }

    public void addLocalParam(@Nonnull LocalParam localParam) {
        _localParams.add(localParam);
    }

    @Override
    public String toSolrQuery() {
        StringBuilder sb = new StringBuilder();

        // Both constructors add one local param, so this block is always rendered.
        if (!_localParams.isEmpty() || _inlineValueParameter) {
            //local params context
            sb.append("{!");

            //local params
            PARAMS_JOINER.appendTo(sb, Iterables.transform(_localParams, SolrQueryElement.TO_SOLR_QUERY));

            // Inline mode places the criterion in v= inside the braces instead of after them.
            // Example: param "tag=x" and criterion "a:b" give "{!tag=x v='a:b'}" inline, otherwise
            // "{!tag=x}a:b".
            if (_inlineValueParameter) {
                sb.append(" v='").append(_criterion.replace("\\", "\\\\").replace("'", "\\'")).append("'");
            }
            sb.append("}");
        }

        if (!_inlineValueParameter) {
            sb.append(_criterion);
        }

        return sb.toString();
    }
}
