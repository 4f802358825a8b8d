/*
 * Defines the fixed set of core apps. Each app has an upper-case name, a lower-case simple name,
 * and an AppId built once from the simple name when the constant is created. TO_NAME maps an app
 * to its name, and the NullPermeableFunction base handles null input.
 */
package de.braretix.onx.appswitcher.shared.model;

import com.google.common.base.Function;

import de.braretix.onx.util.shared.NullPermeableFunction;

public enum CoreApp
{
  CONVERSATIONS("CONVERSATIONS", "chat"),
  SOCIAL("SOCIAL", "connect"),
  DRIVE("DRIVE", "drive"),
  PEOPLE("PEOPLE", "people"),
  NEWS("NEWS", "news"),
  WIKI("WIKI", "wiki"),
  ADMIN("ADMIN", "admin"),
  AI("AI", "ai");

  public static final Function<CoreApp, String> TO_NAME = new NullPermeableFunction<CoreApp, String>()
  {
    @Override
    protected String applySafe(final CoreApp input)
    {
      return input.getName();
    }
  };

  private final AppId _appId;

  private final String _name;

  private final String _simpleName;

  CoreApp(final String name, final String simpleName)
  {
    _name = name;
    _simpleName = simpleName;
    // The id is built from the simple name, not the name. For example, CONVERSATIONS gets new
    // AppId("chat").
    _appId = new AppId(simpleName);
  }

  public String getName()
  {
    return _name;
  }

  public String getSimpleName()
  {
    return _simpleName;
  }

  public AppId getAppId()
  {
    return _appId;
  }

}
