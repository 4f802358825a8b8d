/*
 * Holds a person's settings as a serializable value: whether the profile image legal terms were
 * accepted, an optional role name, and an optional default search filter. Each setter stores its
 * argument and returns the same instance, so calls can be chained, e.g. new
 * PersonSettings().setAcceptedProfileImageLegalTerms(true).setDefaultSearchFilter(id). The getters
 * for the role and the filter return null until a value is set, or after null is passed in.
 */
package de.braretix.onx.person.shared.model.settings;

import com.google.common.base.MoreObjects;

import de.braretix.onx.searchnew.shared.model.SearchTextBoxFilterId;

import java.io.Serializable;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class PersonSettings implements Serializable {

  private static final long serialVersionUID = 1L;

  /**
   * False until the setter is called.
   */
  private boolean _acceptedProfileImageLegalTerms;

  private String _multiWikiViewRole;

  private SearchTextBoxFilterId _defaultSearchFilter;

  @CheckForNull
  public String getRoleToViewMultiWiki() {
    return _multiWikiViewRole;
  }

  @Nonnull
  public PersonSettings setRoleToViewMultiWiki(@Nullable final String roleName) {
    _multiWikiViewRole = roleName;
    return this;
  }

  @Nonnull
  public PersonSettings setAcceptedProfileImageLegalTerms(final boolean accepted) {
    _acceptedProfileImageLegalTerms = accepted;
    return this;
  }

  public boolean isAcceptedProfileImageLegalTerms() {
    return _acceptedProfileImageLegalTerms;
  }

  @CheckForNull
  public SearchTextBoxFilterId getDefaultSearchFilter() {
    return _defaultSearchFilter;
  }

  @Nonnull
  public PersonSettings setDefaultSearchFilter(@Nullable final SearchTextBoxFilterId filterId) {
    _defaultSearchFilter = filterId;
    return this;
  }

  @Override
  public String toString() {
    // Prints all three fields, with null values printed as null.
    return MoreObjects.toStringHelper(this).add("acceptedProfileImageLegalTerms", _acceptedProfileImageLegalTerms)
      .add("multiWikiViewRole", _multiWikiViewRole).add("defaultSearchFilter", _defaultSearchFilter).toString();
  }

}
