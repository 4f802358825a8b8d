/*
 * Suggestion entry for a wiki article, keyed by ArticleId, whose only own behaviour is sending a
 * suggestion visitor to its article branch.
 */
package de.braretix.onx.searchnew.shared.model;

import de.braretix.onx.container.shared.model.ItemType;
import de.braretix.onx.wiki.shared.model.ArticleId;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class ArticleSuggest extends SuggestModel<ArticleId, ItemType> {

  private static final long serialVersionUID = 1L;

  public ArticleSuggest() {
    super();
  }

  @Override
  public <T> T visit(final SearchSuggestModelVisitor<T> visitor) {
    return visitor.visitArticle(this);
  }
}
