/*
 * A search-result badge for wiki entries, keyed by WikiId and typed by ItemType. It adds no state
 * and only routes visitors: badge visitors go to visitWiki, and federated-entry visitors go to the
 * generic badge callback.
 */
package de.braretix.onx.searchnew.shared.model;

import de.braretix.onx.container.shared.model.ItemType;
import de.braretix.onx.wiki.shared.model.WikiId;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Modell für Wikieinträge in der Suche
 */
@ParametersAreNonnullByDefault
public class WikiSearchResultBadgeModel extends AbstractSearchResultBadgeModel<WikiId, ItemType> {

    /**
     * In welchem Wiki Field wurde der Treffer gefunden
     */
    public static final String FOUND_IN_DESCRIPTION = "description";

    private static final long serialVersionUID = 1L;

    @Override
    public <R> R visit(final SearchResultBadgeVisitor<R> visitor) {
        return visitor.visitWiki(this);
    }

    /**
     * Federated visitors see this only as a plain badge model, not as a wiki type.
     */
    @Override
    public <V> V invite(final FederatedSearchResultEntryVisitor<V> visitor) {
        return visitor.visitSearchResultBadgeModel(this);
    }
}
