package de.braretix.onx.searchnew.business.criteria;

/**
 * Criteria for the 'q.alt'-Parameter which includes an alternative query expression.
 */
public class AlternativeQueryCriteria extends AbstractCriteria {

    /**
     * Binds the contained criteria to Solr's q.alt parameter.
     */
    public AlternativeQueryCriteria() {
        super("q.alt");
    }

}
