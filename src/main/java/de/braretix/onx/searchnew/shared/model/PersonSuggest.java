/*
 * Suggestion entry for a person, keyed by PersonId and typed by PersonType. It adds blocked and
 * active flags, a modification date and the badge fields to show. Visitors reach it through visit,
 * which calls visitPerson, and its string form extends the parent's toStringBuilder.
 */
package de.braretix.onx.searchnew.shared.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;

import de.braretix.onx.common.shared.model.BadgeField;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.util.Dates;
import de.braretix.onx.person.shared.model.PersonType;

import java.util.Date;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class PersonSuggest extends SuggestModel<PersonId, PersonType> {
  private static final long serialVersionUID = 1L;
  
  /**
   * Both flags stay false until their setters run.
   */
  private boolean _blocked;
  
  private boolean _active;
  
  private Date _modifyDate;
  
  /**
   * Defaults to an empty list, so getVisibleFields returns an empty list rather than null when no
   * setter has run.
   */
  private ImmutableList<BadgeField> _visibleFields = ImmutableList.of();
  
  @Override
  public <T> T visit(SearchSuggestModelVisitor<T> visitor) {
    return visitor.visitPerson(this);
  }
  
  public void setBlocked(boolean blocked) {
    _blocked = blocked;
  }
  
  public boolean isBlocked() {
    return _blocked;
  }
  
  public boolean isActive() {
    return _active;
  }
  
  public void setActive(boolean active) {
    _active = active;
  }
  
  public void setModifyDate(@Nullable Date modifyDate) {
    _modifyDate = Dates.clone(modifyDate);
  }
  
  @CheckForNull
  public Date getModifyDate() {
    // Returns null when no modification date was set; the value passes through Dates.clone as in
    // the setter.
    return Dates.clone(_modifyDate);
  }
  
  @Nonnull
  public ImmutableList<BadgeField> getVisibleFields() {
    return _visibleFields;
  }
  
  public void setVisibleFields(ImmutableList<BadgeField> visibleFields) {
    _visibleFields = visibleFields;
  }
  
  @Override
  protected MoreObjects.ToStringHelper toStringBuilder() {
    // Appends the two flags and the modification date to the helper built by SuggestModel; the
    // visible fields are not printed.
    return super.toStringBuilder()
        .add("blocked", _blocked)
        .add("active", _active)
        .add("modifyDate", _modifyDate);
  }
}
