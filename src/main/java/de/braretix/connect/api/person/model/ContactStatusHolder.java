/*
 * Pairs a contact status with the profile actions allowed in that state.
 */
package de.braretix.connect.api.person.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableSet;

import java.util.Set;

import javax.annotation.Nonnull;

public class ContactStatusHolder {

  private final ContactStatus _contactStatus;
  private final ImmutableSet<ProfileAction> _allowedActions;

  public ContactStatusHolder(@Nonnull @JsonProperty("contactStatus") ContactStatus contactStatus,
          @JsonProperty("allowedActions") @Nonnull Set<ProfileAction> allowedActions) {
    _contactStatus = contactStatus;
    // ImmutableSet.copyOf takes a snapshot, so later changes to the caller's set are not seen
    // here. A null set or a null element throws NullPointerException.
    _allowedActions = ImmutableSet.copyOf(allowedActions);
  }

  @Nonnull
  public ContactStatus getContactStatus() {
    return _contactStatus;
  }

  @Nonnull
  public ImmutableSet<ProfileAction> getAllowedActions() {
    return _allowedActions;
  }
}
