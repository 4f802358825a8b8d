/*
 * Search result badge for a wiki article, with optional wiki info beside the common badge data. It
 * takes part in two visitor schemes: visit goes to the article branch of the badge visitor, while
 * invite passes it to the federated visitor's generic badge branch.
 */
package de.braretix.onx.searchnew.shared.model;

import de.braretix.onx.container.shared.model.ItemType;
import de.braretix.onx.wiki.shared.model.ArticleId;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class ArticleSearchResultBadgeModel extends AbstractSearchResultBadgeModel<ArticleId, ItemType> {

  /**
   * Found-in name for matches in the article body, used alongside the base class tags and name.
   */
  public static final String FOUND_IN_CONTENT = "content";

  private static final long serialVersionUID = 1L;

  private WikiInfo _wikiInfo;

  public ArticleSearchResultBadgeModel() {
    super();
  }

  @Override
  public <R> R visit(final SearchResultBadgeVisitor<R> visitor) {
    return visitor.visitArticle(this);
  }

  @Override
  public <V> V invite(final FederatedSearchResultEntryVisitor<V> visitor) {
    return visitor.visitSearchResultBadgeModel(this);
  }

  /**
   * Null until setWikiInfo is called with a value.
   */
  @CheckForNull
  public WikiInfo getWikiInfo() {
    return _wikiInfo;
  }

  public void setWikiInfo(@Nullable final WikiInfo wikiInfo) {
    _wikiInfo = wikiInfo;
  }
}
