package de.braretix.onx.menu.presentation.client.ui;

/**
 * A container that takes {@link MenuIconLink}s: the menu panel itself or a link holding child links.
 */
public interface HasMenuIconLinks {

  void addMenuIconLink(MenuIconLink menuIconLink);
}
