/*
 * A query element that collects criteria under one request parameter name.
 */
package de.braretix.onx.searchnew.business.criteria;

import javax.annotation.Nonnull;

public interface Criteria extends SolrQueryElement {

    public void add(@Nonnull Criterion criterion);

    @Nonnull
    public String getParameterName();
}
