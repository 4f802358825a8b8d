/*
 * Moves the global mail design's legacy header logo from the storage server into drive. process
 * loads the single global design, turns its legacy logo value into a bare filename, skips empty
 * and default logos, and has drive copy the storage-server file, which returns a new id. Inside a
 * transaction the design gets that id, loses its legacy filename and is saved, and deletion of the
 * old storage-server file is registered to run after the transaction. Only drive availability and
 * version gate the run.
 */
package de.braretix.onx.server.business.impl;

import com.ellebex.toro.common.shared.server.storage.StorageServerHelper;
import com.ellebex.toro.common.shared.util.ImageSize;
import com.ellebex.toro.common.shared.util.ImageType;
import com.ellebex.toro.common.shared.util.ImageUrlUtil;

import de.braretix.onx.common.shared.server.TransactionHelper;
import de.braretix.onx.drive.business.DriveInternalApiConnector;
import de.braretix.onx.mail.integration.persistence.MailDesignGlobalDAO;
import de.braretix.onx.mail.integration.persistence.model.DBMailDesignGlobal;
import de.braretix.onx.server.business.JucoServerVersionUpdateProcessor;
import de.braretix.onx.server.business.UpdateBehaviour;
import de.braretix.onx.server.model.JucoVersionUpdateProcess;

import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class MigrateGlobalMailLogoToDriveUpdateProcessor implements JucoServerVersionUpdateProcessor {

  private static final Logger LOG = LoggerFactory.getLogger(MigrateGlobalMailLogoToDriveUpdateProcessor.class);

  private final MailDesignGlobalDAO _mailDesignGlobalDAO;
  private final StorageServerHelper _storageServerHelper;
  private final DriveInternalApiConnector _driveInternalApiConnector;
  private final TransactionHelper _transactionHelper;

  @Autowired
  MigrateGlobalMailLogoToDriveUpdateProcessor(
    final MailDesignGlobalDAO mailDesignGlobalDAO,
    final StorageServerHelper storageServerHelper,
    final DriveInternalApiConnector driveInternalApiConnector,
    final TransactionHelper transactionHelper
  ) {
    _mailDesignGlobalDAO = mailDesignGlobalDAO;
    _storageServerHelper = storageServerHelper;
    _driveInternalApiConnector = driveInternalApiConnector;
    _transactionHelper = transactionHelper;
  }

  @Override
  public JucoVersionUpdateProcess getProcessType() {
    return JucoVersionUpdateProcess.MIGRATE_GLOBAL_MAIL_LOGO_TO_DRIVE;
  }

  @Override
  public UpdateBehaviour getUpdateBehaviour() {
    return UpdateBehaviour.onceOnPrimaryForVersion(this, "26.8.0");
  }

  @Override
  public boolean preconditionsMet() {
    return _driveInternalApiConnector.isAvailable() && _driveInternalApiConnector.hasSameJucoVersion();
  }

  @Override
  public void process() {
    final Optional<DBMailDesignGlobal> globalOpt = _mailDesignGlobalDAO.getGlobal();
    if (globalOpt.isEmpty()) {
      return;
    }

    final DBMailDesignGlobal globalDesign = globalOpt.get();
    final String legacyLogo = globalDesign.getHeaderLogoLegacyFileName();
    // Blank covers a design that never had a legacy logo and one this step already migrated, since
    // the save below nulls the field; a rerun therefore ends here.
    if (StringUtils.isBlank(legacyLogo)) {
      return;
    }

    // For example "img/logo.png" yields "logo.png", while a value ending in "/" yields an empty
    // name and hits the warning below.
    final String legacyLogoFileName = extractFilename(legacyLogo);
    if (StringUtils.isBlank(legacyLogoFileName)) {
      LOG.warn("Skipping global mail logo migration because filename cannot be extracted from {}", legacyLogo);
      return;
    }
    // Compared ignoring case, so "DEFAULT.PNG" is skipped too; the design is left unchanged.
    if ("default.png".equalsIgnoreCase(legacyLogoFileName)) {
      LOG.info("Legacy Logo is default logo. Nothing to migrate.");
      return;
    }

    final String legacyLogoPath =
      "/storageserver/" + ImageUrlUtil.getImagePath(ImageSize.EMAIL_HEADER_LOGO, ImageType.EMAIL_HEADER_LOGO, legacyLogoFileName);

    // Called before the transaction opens; the returned id is what the save below stores as the
    // header logo id.
    final String persistedLogoId = _driveInternalApiConnector.migrateStorageServerFile(legacyLogoPath, "PLATFORM,0");

    _transactionHelper.doInTransactionWithoutResult((TransactionHelper.NoResultTransactionCallback) status -> {
      globalDesign.setHeaderLogoId(persistedLogoId);
      globalDesign.setHeaderLogoLegacyFileName(null);
      _mailDesignGlobalDAO.save(globalDesign);

      // Deletion is registered with doAfterTransaction rather than run here, so the storage-server
      // file is touched only after the transactional save.
      _transactionHelper.doAfterTransaction(() -> deleteLegacyLogo(legacyLogoFileName));
    });

    LOG.info("Migrated legacy global mail logo to drive from {}", legacyLogo);
  }

  private static String extractFilename(final String legacyLogo) {
    if (legacyLogo.contains("/")) {
      return StringUtils.substringAfterLast(legacyLogo, "/");
    }
    return legacyLogo;
  }

  /**
   * Any reply other than "ok", ignoring case and surrounding spaces with null treated as empty, is
   * only logged; no exception is thrown, so the completed migration stands.
   */
  private void deleteLegacyLogo(final String legacyLogoFileName) {
    final String deleteResult =
      _storageServerHelper.deleteFileOnStorageServerPermanently(ImageType.EMAIL_HEADER_LOGO.getPath(), legacyLogoFileName);
    if (!"ok".equalsIgnoreCase(StringUtils.trimToEmpty(deleteResult))) {
      LOG.warn("Failed to delete migrated legacy global mail logo {} from storageserver: {}", legacyLogoFileName, deleteResult);
    }
  }
}
