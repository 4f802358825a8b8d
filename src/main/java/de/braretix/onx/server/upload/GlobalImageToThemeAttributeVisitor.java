/*
 * Maps each global design image kind to the theme attribute type under which its stored file name
 * is saved. Both kinds have a match, so the Optional is never absent here, yet it lets callers
 * skip kinds without one.
 */
package de.braretix.onx.server.upload;

import com.google.common.base.Optional;

import de.braretix.onx.container.shared.model.GlobalDesignImage;
import de.braretix.onx.design.shared.model.ThemeAttributeType;

/** Converts image types of GlobalDesignImage to their corresponding ThemeAttributeTypes */
public class GlobalImageToThemeAttributeVisitor
    implements GlobalDesignImage.GlobalDesignImagesVisitor<Optional<ThemeAttributeType>> {

  @Override
  public Optional<ThemeAttributeType> visitNgLoginPageLogo() {
    return Optional.of(ThemeAttributeType.NG_LOGIN_PAGE_LOGO);
  }

  @Override
  public Optional<ThemeAttributeType> visitEmailHeaderLogo() {
    return Optional.of(ThemeAttributeType.EMAIL_HEADER_LOGO);
  }
}
