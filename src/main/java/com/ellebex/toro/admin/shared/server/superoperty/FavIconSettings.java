/*
 * Supplies a favicon URL and its MIME type, which is PNG unless overridden.
 */
package com.ellebex.toro.admin.shared.server.superoperty;

public interface FavIconSettings
{
  String DEFAULT_IMAGE_TYPE = "image/png";

  String getFavIconUrl();

  default String getFavIconImageType() {
    return DEFAULT_IMAGE_TYPE;
  }
}
