package de.braretix.onx.menu.shared.model;

import javax.annotation.Nonnull;

/**
 * Interface for top level navigation links.
 * 
 */
public interface HasStaticMenuLink {
  /**
   * Must never return null; StaticMenuLink constants return themselves.
   */
  @Nonnull
  StaticMenuLink getStaticMenuLink();
}
