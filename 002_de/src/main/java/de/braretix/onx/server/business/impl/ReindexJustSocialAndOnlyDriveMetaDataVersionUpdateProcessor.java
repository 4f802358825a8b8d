/*
 * Reindexes search data after a server update: every search index type except DRIVE is reindexed
 * through the search connector, and drive metadata is then reindexed through the drive connector.
 * preconditionsMet gates the run on both connectors being available and on the search service
 * reporting the same version string as this server. The update behaviour binds the step to version
 * "25.9".
 */
package de.braretix.onx.server.business.impl;

import de.braretix.onx.drive.business.DriveInternalApiConnector;
import de.braretix.onx.search.business.SearchInternalApiConnector;
import de.braretix.onx.search.shared.model.SearchIndexType;
import de.braretix.onx.server.business.JucoServerVersionService;
import de.braretix.onx.server.business.JucoServerVersionUpdateProcessor;
import de.braretix.onx.server.business.UpdateBehaviour;
import de.braretix.onx.server.model.JucoVersionUpdateProcess;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ReindexJustSocialAndOnlyDriveMetaDataVersionUpdateProcessor implements JucoServerVersionUpdateProcessor {

  private final SearchInternalApiConnector _searchInternalApiConnector;
  private final JucoServerVersionService _jucoServerVersionService;
  private final DriveInternalApiConnector _driveInternalApiConnector;

  @Autowired
  public ReindexJustSocialAndOnlyDriveMetaDataVersionUpdateProcessor(
      final SearchInternalApiConnector searchInternalApiConnector,
      final DriveInternalApiConnector driveInternalApiConnector,
      final JucoServerVersionService jucoServerVersionService) {
    _searchInternalApiConnector = searchInternalApiConnector;
    _driveInternalApiConnector = driveInternalApiConnector;
    _jucoServerVersionService = jucoServerVersionService;
  }

  @Override
  public JucoVersionUpdateProcess getProcessType() {
    return JucoVersionUpdateProcess.REINDEX_JUST_SOCIAL_AND_ONLY_DRIVE_META_DATA;
  }

  @Override
  public UpdateBehaviour getUpdateBehaviour() {
    return UpdateBehaviour.onceOnPrimaryForVersion(this, "25.9");
  }

  @Override
  public boolean preconditionsMet() {
    // Availability of both connectors is checked first, so version() is only requested from a
    // search service that reports itself available.
    if (_searchInternalApiConnector.isAvailable() && _driveInternalApiConnector.isAvailable()) {
      final String searchVersion = _searchInternalApiConnector.version();
      // This is an exact String equality, so a search version of "25.9.1" does not match a current
      // version of "25.9" and the step stays blocked.
      return _jucoServerVersionService.getCurrentVersion().equals(searchVersion);
    }
    return false;
  }

  @Override
  public void process() {
    // DRIVE is skipped here because drive data is handled by the reindexDriveMetadata call after
    // the loop; with five index types, for example, four reindex calls go to the search connector,
    // and all of them finish before the drive reindex starts.
    for (final SearchIndexType type : SearchIndexType.values()) {

      if (type == SearchIndexType.DRIVE) {
        continue;
      }

      _searchInternalApiConnector.reindex(type);
    }

    _driveInternalApiConnector.reindexDriveMetadata();
  }

  /**
   * Increasing this version number will cause this update process to run again
   *
   * @return the processor version
   */
  @Override
  public int getProcessorVersion() {
    return 3;
  }

}
