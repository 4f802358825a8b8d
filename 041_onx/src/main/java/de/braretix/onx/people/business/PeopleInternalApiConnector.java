package de.braretix.onx.people.business;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Client for the internal API of the people micro services. Action methods throw ServiceException
 * on failure, while available and hasSameJucoVersion report failure as false.
 */
@ParametersAreNonnullByDefault
public interface PeopleInternalApiConnector {

  /**
   * Publish all user groups.
   *
   * @throws ServiceException if something went wrong.
   */
  void publishAllUserGroups();

  /**
   * Reindex all user groups.
   *
   * @throws ServiceException if something went wrong.
   */
  void reindexAllUserGroups();

  /** Get the status of the internal people api. */
  boolean available();

  /**
   * Check if the version of the people micro services is the same as the current version.
   */
  boolean hasSameJucoVersion();

  /** Reindex all profiles into the justsocial solr core. */
  void reindexJustSocialProfiles();

  /** Reindex all user groups into the justsocial solr core. */
  void reindexJustSocialUserGroups();
}
