/*
 * Search result badge for a wiki chapter, with optional wiki info. visit goes to the chapter
 * branch of the badge visitor, while invite uses the federated visitor's generic badge branch, the
 * same one used for articles.
 */
package de.braretix.onx.searchnew.shared.model;

import de.braretix.onx.container.shared.model.ItemType;
import de.braretix.onx.wiki.shared.model.ChapterId;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class ChapterSearchResultBadgeModel extends AbstractSearchResultBadgeModel<ChapterId, ItemType> {

  private static final long serialVersionUID = 1L;

  private WikiInfo _wikiInfo;

  public ChapterSearchResultBadgeModel() {
    super();
  }

  @Override
  public <R> R visit(final SearchResultBadgeVisitor<R> visitor) {
    return visitor.visitChapter(this);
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
