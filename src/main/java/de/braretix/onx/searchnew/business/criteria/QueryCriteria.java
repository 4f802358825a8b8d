/*
 * Criteria container whose constructor passes the parameter name q to the parent.
 */
package de.braretix.onx.searchnew.business.criteria;

public class QueryCriteria extends AbstractCriteria {

    public QueryCriteria() {
        super("q");
    }
}
