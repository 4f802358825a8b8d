/*
 * Suggestion entry for a wiki chapter, keyed by ChapterId, whose only own behaviour is sending a
 * suggestion visitor to its chapter branch.
 */
package de.braretix.onx.searchnew.shared.model;

import de.braretix.onx.container.shared.model.ItemType;
import de.braretix.onx.wiki.shared.model.ChapterId;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class ChapterSuggest extends SuggestModel<ChapterId, ItemType> {

  private static final long serialVersionUID = 1L;

  public ChapterSuggest() {
    super();
  }

  @Override
  public <T> T visit(final SearchSuggestModelVisitor<T> visitor) {
    return visitor.visitChapter(this);
  }
}
