/*
 * Base for criteria that bind an HTTP parameter name to an ordered list of criteria. The Solr text
 * is simply each criterion's output concatenated in insertion order, with no separator.
 */
package de.braretix.onx.searchnew.business.criteria;

import java.util.ArrayList;
import java.util.Collection;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Basis for all criteria implementations.
 */
public abstract class AbstractCriteria implements Criteria {

    private final String _parameterName;

    /**
     * Order matches the order of add calls and drives the order of the generated query text.
     */
    private final Collection<Criterion> _criterionList;

    /**
     * @param parameterName name of the HTTP parameter.
     */
    protected AbstractCriteria(@Nonnull final String parameterName) {
        this(parameterName, null);
    }

    /**
     * @param parameterName name of the HTTP parameter.
     * @param criterion the newly added criterion.
     */
    protected AbstractCriteria(@Nonnull final String parameterName, @Nullable final Criterion criterion) {
        _parameterName = parameterName;
        _criterionList = new ArrayList<>();
        // Goes through add, so a null criterion from the single-argument constructor leaves the
        // list empty.
        add(criterion);
    }

    @Override
    public void add(@Nullable final Criterion criterion) {
        // Null criteria are silently ignored rather than stored.
        if (criterion != null) {
            _criterionList.add(criterion);
        }
    }

    @Override
    public String toSolrQuery() {
        StringBuilder query = new StringBuilder();

        // No separator is inserted; criteria "a:1" and "b:2" yield "a:1b:2", so callers normally
        // add one combined expression.
        for (Criterion criterion : _criterionList) {
            query.append(criterion.toSolrQuery());
        }

        return query.toString();
    }

    @Override
    public String getParameterName() {
        return _parameterName;
    }
}
