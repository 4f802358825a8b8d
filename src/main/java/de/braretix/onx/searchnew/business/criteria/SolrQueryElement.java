package de.braretix.onx.searchnew.business.criteria;

import com.google.common.base.Function;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public interface SolrQueryElement {

    /**
     * Guava function for turning elements into query strings; a null element becomes an empty
     * string instead of failing.
     */
    Function<SolrQueryElement, String> TO_SOLR_QUERY = new Function<SolrQueryElement, String>() {

        @Override
        public String apply(@Nullable SolrQueryElement input) {
            return input != null ? input.toSolrQuery() : "";
        }
    };

    /**
     * Returns a String representing this element. This String can directly be used as part of a solr-query!
     * @return A String representing this element. Never <code>null</code>.
     */
    @Nonnull
    String toSolrQuery();
}
