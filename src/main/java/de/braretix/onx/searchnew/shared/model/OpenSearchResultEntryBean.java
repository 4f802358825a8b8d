/*
 * Mutable bean for one OpenSearch result that serves both as an OpenSearchResultEntry and as a
 * FederatedSearchResultEntry. Visitors over federated entries reach it through invite, which calls
 * visitOpenSearchResultEntry.
 */
package de.braretix.onx.searchnew.shared.model;

import com.google.common.base.MoreObjects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public final class OpenSearchResultEntryBean
    implements OpenSearchResultEntry, FederatedSearchResultEntry {
  private static final long serialVersionUID = 1L;
  
  private String _title;
  
  private String _link;
  
  private String _description;
  
  /**
   * Leaves title, link and description null until the setters are called.
   */
  public OpenSearchResultEntryBean() {
    
  }
  
  /**
   * The description may be null, so getDescription can return null.
   */
  public OpenSearchResultEntryBean(
      @Nonnull String title,
      @Nonnull String link,
      @Nullable String description) {
    _title = title;
    _link = link;
    _description = description;
  }
  
  @Override
  public <V> V invite(FederatedSearchResultEntryVisitor<V> visitor) {
    return visitor.visitOpenSearchResultEntry(this);
  }
  
  public void setDescription(@Nullable String content) {
    _description = content;
  }
  
  @Override
  public String getDescription() {
    return _description;
  }
  
  public void setLink(@Nonnull String link) {
    _link = link;
  }
  
  @Override
  public String getLink() {
    return _link;
  }
  
  public void setTitle(@Nonnull String title) {
    _title = title;
  }
  
  @Override
  public String getTitle() {
    return _title;
  }
  
  /**
   * The description is printed under the label content, not description.
   */
  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
        .add("title", _title)
        .add("link", _link)
        .add("content", _description)
        .toString();
  }
}
