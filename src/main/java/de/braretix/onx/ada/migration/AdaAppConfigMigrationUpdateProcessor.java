/*
 * Hooks the ADA app config migration into the server version update mechanism. getUpdateBehaviour
 * ties it to version "13.8" through onceOnPrimaryForVersion, and preconditionsMet holds it back
 * until the admin and drive connectors report ready. process hands the whole run to
 * AdaAppConfigMigrationService.migrateAppConfig, which loops over every tenant.
 */
package de.braretix.onx.ada.migration;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;

import de.braretix.onx.app.AdminInternalConnector;
import de.braretix.onx.drive.business.DriveInternalApiConnector;
import de.braretix.onx.server.business.JucoServerVersionUpdateProcessor;
import de.braretix.onx.server.business.UpdateBehaviour;
import de.braretix.onx.server.model.JucoVersionUpdateProcess;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Runs the app config migration through onceOnPrimaryForVersion for "13.8".
 */
@ParametersAreNonnullByDefault
@Service
public class AdaAppConfigMigrationUpdateProcessor implements JucoServerVersionUpdateProcessor
{
   private final static Logger LOG = LoggerFactory.getLogger( AdaAppConfigMigrationUpdateProcessor.class );
   private final AdaAppConfigMigrationService _adaAppConfigMigration;
   /**
    * Used here only for the readiness checks; the migration calls themselves go through the
    * service's own admin connector.
    */
   private final AdminInternalConnector _adminInternalConnector;
   private final DriveInternalApiConnector _driveInternalApiConnector;
   private final Settings _settings;

   @Autowired
   @SuppressWarnings("checkstyle:parametername")
   public AdaAppConfigMigrationUpdateProcessor(
      final AdaAppConfigMigrationService adaAppConfigMigration,
      final AdminInternalConnector adminInternalConnector,
      final DriveInternalApiConnector driveInternalApiConnector,
      final Settings settings )
   {
      this._adaAppConfigMigration = adaAppConfigMigration;
      this._adminInternalConnector = adminInternalConnector;
      this._driveInternalApiConnector = driveInternalApiConnector;
      this._settings = settings;
   }

   @Override
   @Nonnull
   public UpdateBehaviour getUpdateBehaviour()
   {
      return UpdateBehaviour.onceOnPrimaryForVersion( this, "13.8" );
   }

   @Override
   public boolean preconditionsMet()
   {
      // Waits until the admin side has the same version and is available. Drive must be available
      // too, because icons are uploaded there.
      return this._adminInternalConnector.hasSameJucoVersion() && this._adminInternalConnector.isAvailable() &&
         this._driveInternalApiConnector.isAvailable();
   }

   @Override
   public void process()
   {
      LOG.info( "Start migration of app configs to ADA." );
      // Each tenant runs in its own transaction through the service's self proxy. An exception
      // from one tenant leaves this call, so the remaining tenants are not migrated in this run
      // and the success message below is not logged.
      this._adaAppConfigMigration.migrateAppConfig();
      // Logged once migrateAppConfig returns. Tenants whose admin call was not OK are not reported
      // here.
      LOG.info( "All app configs successfully migrated to ADA." );
   }

   @Override
   @Nonnull
   public JucoVersionUpdateProcess getProcessType()
   {
      // Identifies this update as the app config to ADA migration among the update process types.
      return JucoVersionUpdateProcess.MIGRATE_APP_CONFIG_TO_ADA;
   }
}
