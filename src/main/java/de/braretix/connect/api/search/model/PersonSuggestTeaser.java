/*
 * Response model for a person suggestion. It hands the suggestion's id (as a profile id), its
 * plain and highlighted names, the people app id and the image URLs to the SuggestTeaser base with
 * the profile item type. It adds a chat presence, dynamic person fields and blocked/active flags.
 * The flags are copied from the suggestion once, at construction.
 */
package de.braretix.connect.api.search.model;

import com.google.common.collect.ImmutableList;

import de.braretix.onx.appswitcher.shared.model.CoreApp;
import de.braretix.onx.chat.shared.model.JabberPresence;
import de.braretix.onx.container.shared.model.ItemType;
import de.braretix.onx.searchnew.shared.model.PersonSuggest;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Model as a response for an suggest request
 * 
 */
public class PersonSuggestTeaser extends SuggestTeaser
{

  private static final long serialVersionUID = 1L;
  private final JabberPresence _jabberPresence;
  private final ImmutableList<DynamicPersonField> _dynamicFields;
  private final boolean _blocked;
  private final boolean _activated;

  /**
   * The suggest's id (a PersonId) is exposed as the matching profile id.
   */
  public PersonSuggestTeaser(@Nonnull PersonSuggest suggestTeaser,
      @Nullable String avatarUrl,
      @Nullable String imageUrlPattern,
      @Nullable JabberPresence jabberPresence,
      @Nonnull ImmutableList<DynamicPersonField> dynamicFields)
  {
    super(suggestTeaser.getId().asProfileId(),
        ItemType.PROFILE.name(),
        suggestTeaser.getName(),
        suggestTeaser.getHtmlHighlightedName(),
        CoreApp.PEOPLE.getAppId(),
        avatarUrl,
        imageUrlPattern);
    _jabberPresence = jabberPresence;
    _dynamicFields = dynamicFields;
    // Both flags are snapshots taken from the PersonSuggest here; later changes to that object are
    // not reflected.
    _blocked = suggestTeaser.isBlocked();
    _activated = suggestTeaser.isActive();
  }

  @CheckForNull
  public JabberPresence getJabberPresence()
  {
    return _jabberPresence;
  }

  @Nonnull
  public ImmutableList<DynamicPersonField> getDynamicFields()
  {
    return _dynamicFields;
  }

  public boolean isBlocked()
  {
    return _blocked;
  }

  public boolean isActivated()
  {
    return _activated;
  }
}
