/*
 * Rebuilds every search index except the drive index, then has the drive service reindex its
 * metadata, all as one version-update step. preconditionsMet returns true only when both the
 * search and drive connectors are available and search reports the same version as the server's
 * current version. process runs the search reindexes first, one call per index type, and the drive
 * metadata reindex last.
 */
package de.braretix.onx.server.business.impl;

import java.util.Arrays;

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
          final JucoServerVersionService jucoServerVersionService
  ) {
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
    // Builds the behaviour from this processor and the fixed version string "25.9".
    return UpdateBehaviour.onceOnPrimaryForVersion(this, "25.9");
  }

  @Override
  public boolean preconditionsMet() {
    // The || short-circuits: if search is unavailable, drive is never probed, and version() is
    // never called while either service is down.
    if (!_searchInternalApiConnector.isAvailable() || !_driveInternalApiConnector.isAvailable()) {
      return false;
    }
    String searchVersion = _searchInternalApiConnector.version();
    // Only the search service's version is compared here; the drive service's version is not
    // checked.
    return _jucoServerVersionService.getCurrentVersion().equals(searchVersion);
  }

  /**
   * SearchIndexType.values() is walked in declaration order, so with five index types, four
   * reindex calls happen before reindexDriveMetadata. An exception from any call propagates out of
   * forEach and skips the remaining calls, including the drive metadata reindex.
   */
  @Override
  public void process() {
    // Reindex everything from search, except drive.
    Arrays.stream(SearchIndexType.values())
            .filter(type -> type != SearchIndexType.DRIVE)
            .forEach(_searchInternalApiConnector::reindex);

    // Reindex metadata from drive.
    _driveInternalApiConnector.reindexDriveMetadata();
  }

  @Override
  public int getProcessorVersion() {
    return 2;
  }
}
