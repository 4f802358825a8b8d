/*
 * Compact reference to a person profile, built on BasicTeaser with a fixed teaser type and the
 * people app's id. It adds deletion, block and activation flags and an optional URL.
 */
package de.braretix.connect.api.person.model;

import de.braretix.connect.api.common.model.BasicTeaser;
import de.braretix.onx.appswitcher.shared.model.CoreApp;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.container.shared.model.ItemType;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class PersonTeaser
        extends BasicTeaser<ProfileId> {

  /**
   * Holds the enum constant's name as a string, shared by every person teaser.
   */
  public static final String TEASER_TYPE = ItemType.PROFILE.name();

  private static final long serialVersionUID = 1L;

  private final boolean _deleted;

  /**
   * Boxed so that null can stand for a state that was not supplied, apart from true and false. The
   * same holds for activation.
   */
  private final Boolean _blocked;

  private final Boolean _activated;

  private final String _url;

  public PersonTeaser(ProfileId id, String name,
          @Nullable String imageUrl, @Nullable String imageUrlPattern, boolean deleted, @Nullable Boolean blocked, @Nullable Boolean active, @Nullable String url) {
    super(id, TEASER_TYPE, name, imageUrl, imageUrlPattern, CoreApp.PEOPLE.getAppId());
    _deleted = deleted;
    _blocked = blocked;
    _activated = active;
    _url = url;
  }

  public boolean isDeleted() {
    return _deleted;
  }

  @CheckForNull
  public Boolean isBlocked() {
    return _blocked;
  }

  @CheckForNull
  public String getUrl() {
    return _url;
  }

  @CheckForNull
  public Boolean isActivated() {
    return _activated;
  }
}
