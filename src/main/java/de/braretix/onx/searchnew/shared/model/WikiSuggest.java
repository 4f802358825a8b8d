/*
 * A suggest model for wikis with WikiId ids; its only behaviour is sending suggest visitors to
 * visitWiki.
 */
package de.braretix.onx.searchnew.shared.model;

import de.braretix.onx.container.shared.model.ItemType;
import de.braretix.onx.wiki.shared.model.WikiId;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Suggestmodell für Wikis
 */
@ParametersAreNonnullByDefault
public class WikiSuggest extends SuggestModel<WikiId, ItemType> {

    @Override
    public <T> T visit(final SearchSuggestModelVisitor<T> visitor) {
        return visitor.visitWiki(this);
    }

}
