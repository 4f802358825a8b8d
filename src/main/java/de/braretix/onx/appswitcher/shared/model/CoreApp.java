/*
 * Lists each core application with an upper-case name, a lower-case simple name and the theme
 * attribute used for its background colour. Each constant also builds its own AppId from the
 * simple name, so lookup by AppId runs on the simple name while valueOfOrNull runs on the constant
 * name. ARCHIVED_NEWS reuses the news background attribute.
 */
package de.braretix.onx.appswitcher.shared.model;

import com.google.common.base.Function;

import de.braretix.onx.design.shared.model.ThemeAttributeType;
import de.braretix.onx.util.shared.NullPermeableFunction;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * All known core applications.
 */
@ParametersAreNonnullByDefault
public enum CoreApp {
  CONVERSATIONS("CONVERSATIONS", "chat", ThemeAttributeType.APP_CHAT_BACKGROUND_COLOR),
  SOCIAL("SOCIAL", "connect", ThemeAttributeType.APP_CONNECT_BACKGROUND_COLOR),
  DRIVE("DRIVE", "drive", ThemeAttributeType.APP_DRIVE_BACKGROUND_COLOR),
  TASKS("TASKS", "tasks", ThemeAttributeType.APP_TASKS_BACKGROUND_COLOR),
  PEOPLE("PEOPLE", "people", ThemeAttributeType.APP_PEOPLE_BACKGROUND_COLOR),
  NEWS("NEWS", "news", ThemeAttributeType.APP_NEWS_BACKGROUND_COLOR),
  WIKI("WIKI", "wiki", ThemeAttributeType.APP_WIKI_BACKGROUND_COLOR),
  ADMIN("ADMIN", "admin", ThemeAttributeType.APP_ADMIN_BACKGROUND_COLOR),
  ARCHIVED_NEWS("ARCHIVED_NEWS", "archivednews", ThemeAttributeType.APP_NEWS_BACKGROUND_COLOR);

  /**
   * An alias, not a tenth constant: it refers to the SOCIAL instance itself.
   */
  public static final CoreApp ENTITY_DEFAULT = SOCIAL;

  /**
   * Maps an app to its upper-case name through getName, the form that valueOfOrNull accepts back.
   */
  public static final Function<CoreApp, String> TO_NAME = new NullPermeableFunction<CoreApp, String>() {
    @Override
    protected String applySafe(final CoreApp input) {
      return input.getName();
    }
  };

  private final String _name;
  private final String _simpleName;
  private final ThemeAttributeType _themeAttributeType;
  private final AppId _appId;

  private CoreApp(final String name, final String simpleName, final ThemeAttributeType themeAttributeType) {
    _name = name;
    _simpleName = simpleName;
    _themeAttributeType = themeAttributeType;

    // Built once per constant from the lower-case simple name, so CONVERSATIONS gets an AppId from
    // "chat", not from "CONVERSATIONS".
    _appId = new AppId(simpleName);
  }

  @Nonnull
  public String getName() {
    return _name;
  }

  @Nonnull
  public String getSimpleName() {
    return _simpleName;
  }

  @Nonnull
  public ThemeAttributeType getThemeAttributeType() {
    return _themeAttributeType;
  }

  @CheckForNull
  public static CoreApp valueOfOrNull(final String name) {
    // Matches the Java constant name exactly and case-sensitively: "DRIVE" gives DRIVE, while
    // "drive" or "Drive" gives null.
    try {
      return valueOf(name);
    } catch (final NullPointerException | IllegalArgumentException ignored) {
      // valueOf throws NullPointerException for a null name and IllegalArgumentException for an
      // unknown one, and both become null here.
      return null;
    }
  }

  @CheckForNull
  public static CoreApp byAppId(final AppId appId) {
    // Linear scan in declaration order that returns the first constant whose AppId equals the
    // argument.
    for (final CoreApp app : values()) {
      if (app.getAppId().equals(appId)) {
        return app;
      }
    }
    // Reached when no constant's AppId matches.
    return null;
  }

  @Nonnull
  public AppId getAppId() {
    return _appId;
  }
}
