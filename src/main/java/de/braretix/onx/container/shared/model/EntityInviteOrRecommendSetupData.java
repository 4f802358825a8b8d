/*
 * Holds setup values for inviting to or recommending an entity: three boolean flags and optional
 * entity details. Everything is fixed at construction and exposed read-only.
 */
package de.braretix.onx.container.shared.model;

import com.google.common.base.MoreObjects;

import java.io.Serializable;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

public class EntityInviteOrRecommendSetupData implements Serializable {

  private static final long serialVersionUID = 3;

  private boolean _hasContacts;
  private boolean _maySelectHtmlContent;
  private boolean _maySelectMultiWiki;
  private EntityDetails _entityDetails;

  /**
   * Leaves all three flags false and the details null.
   */
  @Deprecated
  public EntityInviteOrRecommendSetupData() {}

  public EntityInviteOrRecommendSetupData(
      boolean hasContacts,
      boolean maySelectHtmlContent,
      boolean maySelectMultiWiki,
      @Nullable EntityDetails entityDetails) {
    _hasContacts = hasContacts;
    _maySelectHtmlContent = maySelectHtmlContent;
    _maySelectMultiWiki = maySelectMultiWiki;
    _entityDetails = entityDetails;
  }

  public boolean isMaySelectMultiWiki() {
    return _maySelectMultiWiki;
  }

  public boolean isMaySelectHtmlContent() {
    return _maySelectHtmlContent;
  }

  public boolean isHasContacts() {
    return _hasContacts;
  }

  /**
   * Null whenever the constructor received no details, so callers must check before use.
   */
  @CheckForNull
  public EntityDetails getEntityDetails() {
    return _entityDetails;
  }

  /**
   * @return nicely formatted string of bean with all fields;
   */
  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
        .add("hasContacts", _hasContacts)
        .add("maySelectHtmlContent", _maySelectHtmlContent)
        .add("maySelectMultiWiki", _maySelectMultiWiki)
        .add("entityDetails", _entityDetails == null ? null : _entityDetails)
        .toString();
  }

}
