package de.braretix.onx.common.business.configfile.model;

import com.google.common.base.MoreObjects;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * All parameters are non-null by default; only iconUrl is marked nullable.
 */
@ParametersAreNonnullByDefault
public class ExternalAppConfigModel {

  /** this url will be opened, if the icon is clicked */
  private final String _url;

  /** the bg color of the icon on the dashboard */
  private final String _appColor;

  /** the url of the icon on the dashboard. If null, a default icon will be shown. */
  private final String _iconUrl;

  /**
   * If true, an iFrame open the app in an dialog. Otherwise, the app will be opened in a new browser
   * window.
   */
  private final boolean _iFrameApp;

  /** Default visibility of the application. */
  private final InitialVisibility _initialVisibility;

  /**
   * iFrameApp is a boxed Boolean unboxed into a primitive field, so passing null throws
   * NullPointerException here.
   */
  public ExternalAppConfigModel(final String url, final String appColor, @Nullable final String iconUrl,
                                final Boolean iFrameApp, final InitialVisibility initialVisibility) {
    _url = url;
    _appColor = appColor;
    _iconUrl = iconUrl;
    _iFrameApp = iFrameApp;
    _initialVisibility = initialVisibility;
  }

  @Nonnull
  public String getUrl() {
    return _url;
  }

  @Nonnull
  public String getAppColor() {
    return _appColor;
  }

  /**
   * Null means no icon URL was configured.
   */
  @CheckForNull
  public String getIconUrl() {
    return _iconUrl;
  }

  public boolean isiFrameApp() {
    return _iFrameApp;
  }

  @Nonnull
  public InitialVisibility getInitialVisibility() {
    return _initialVisibility;
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
        .add("url", _url)
        .add("appColor", _appColor)
        .add("iconUrl", _iconUrl)
        .add("iFrameApp", _iFrameApp)
        .add("initialVisibility", _initialVisibility)
        .toString();
  }
}
