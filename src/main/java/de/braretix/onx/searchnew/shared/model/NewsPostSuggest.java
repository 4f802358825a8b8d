/*
 * Suggestion entry for a news post, keyed by NewsPostId and typed by ItemType, that adds a
 * modification date to what SuggestModel holds. Visitors reach it through visit, which calls
 * visitNewsPost.
 */
package de.braretix.onx.searchnew.shared.model;

import de.braretix.onx.common.shared.util.Dates;
import de.braretix.onx.container.shared.model.ItemType;
import de.braretix.onx.container.shared.model.NewsPostId;

import java.util.Date;

import javax.annotation.CheckForNull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class NewsPostSuggest extends SuggestModel<NewsPostId, ItemType> {
  private static final long serialVersionUID = 1L;
  
  /**
   * Stays null until setModifyDate runs; both the setter and the getter pass the value through
   * Dates.clone.
   */
  private Date _modifyDate;
  
  @Override
  public <T> T visit(SearchSuggestModelVisitor<T> visitor) {
    return visitor.visitNewsPost(this);
  }
  
  @CheckForNull
  public Date getModifyDate() {
    return Dates.clone(_modifyDate);
  }
  
  public void setModifyDate(Date modifyDate) {
    _modifyDate = Dates.clone(modifyDate);
  }
}
