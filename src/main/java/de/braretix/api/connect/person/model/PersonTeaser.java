/*
 * Immutable teaser for a person profile. It extends BasicTeaser with a deleted flag, blocked and
 * activated flags, and an optional URL. The teaser type is always the PROFILE item type name, and
 * the app id is always the core PEOPLE app, so callers never supply either.
 */
package de.braretix.api.connect.person.model;

import de.braretix.api.connect.common.model.BasicTeaser;
import de.braretix.onx.app.model.AppId;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.container.shared.model.ItemType;
import de.braretix.permission.client.model.CoreApp;

import org.jspecify.annotations.Nullable;

public class PersonTeaser extends BasicTeaser<ProfileId> {
  public static final String TEASER_TYPE = ItemType.PROFILE.name();
  private static final long serialVersionUID = 1L;
  private final boolean _deleted;
  /**
   * Blocked and activated are boxed and may be null, unlike deleted. Callers must handle a missing
   * value instead of treating it as false.
   */
  private final @Nullable Boolean _blocked;
  private final @Nullable Boolean _activated;
  private final @Nullable String _url;

  public PersonTeaser(
      ProfileId id,
      String name,
      @Nullable String imageUrl,
      @Nullable String imageUrlPattern,
      boolean deleted,
      @Nullable Boolean blocked,
      @Nullable Boolean active,
      @Nullable String url) {
    // The constructor parameter is named active but is stored as _activated and read back through
    // isActivated().
    super(id, TEASER_TYPE, name, imageUrl, imageUrlPattern, new AppId(CoreApp.PEOPLE.asShortId()));
    _deleted = deleted;
    _blocked = blocked;
    _activated = active;
    _url = url;
  }

  public boolean isDeleted() {
    return _deleted;
  }

  public @Nullable Boolean isBlocked() {
    return _blocked;
  }

  public @Nullable String getUrl() {
    return _url;
  }

  public @Nullable Boolean isActivated() {
    return _activated;
  }
}
