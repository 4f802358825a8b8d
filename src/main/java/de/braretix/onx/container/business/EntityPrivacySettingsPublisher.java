package de.braretix.onx.container.business;

/**
 * The only method takes no arguments, so republishing cannot be limited to a subset of entities.
 */
public interface EntityPrivacySettingsPublisher
{

  /**
   * Republish all entities using the authorization locking mechanism
   */
  void republishAllEntities();

}
