/*
 * Holds the base URL path that mobile API controllers prefix to their routes.
 */
package de.braretix.api.mobile.common.utils;

public final class Controllers {

  public static final String PATH = "/mobile/api/v1";

  private Controllers() {}
}
