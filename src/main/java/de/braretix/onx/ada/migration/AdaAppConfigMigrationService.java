/*
 * Migrates legacy app-switcher configuration into the new app model for every tenant.
 * migrateAppConfig reads all tenants, the apps to migrate and the default visibilities once. It
 * then runs migrateTenantApps for each tenant through the lazily injected self reference, so each
 * tenant gets its own transaction. For each tenant, every legacy app row becomes an
 * AdaAppMigrationDto with a new id, a color, an open mode, placements and, for custom apps, an
 * icon copied into Drive. The batch goes to the admin connector, and only an OK answer triggers
 * rewriting person home screens from legacy ids to new ids.
 */
package de.braretix.onx.ada.migration;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.ellebex.toro.common.shared.util.ImageUrlUtil;
import com.google.common.collect.ImmutableList;
import com.google.common.io.ByteSource;

import de.braretix.onx.app.AdminInternalConnector;
import de.braretix.onx.ada.model.AdaAppId;
import de.braretix.onx.ada.model.AppPlacementType;
import de.braretix.onx.ada.model.OpenUrlIn;
import de.braretix.onx.appswitcher.integration.persistence.AppConfigDAO;
import de.braretix.onx.appswitcher.model.DBAppVisibility;
import de.braretix.onx.appswitcher.shared.model.CoreApp;
import de.braretix.onx.common.business.configfile.model.InitialVisibility;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.drive.business.DriveInternalApiConnector;
import de.braretix.onx.drive.shared.model.DriveDocumentId;
import de.braretix.onx.person.integration.persistence.PersonSettingsDao;
import de.braretix.onx.storage.business.StorageServerService;
import de.braretix.onx.tenant.integration.persistence.TenantDAO;
import de.braretix.onx.tenantdesign.ThemeService;
import de.braretix.onx.tenantdesign.model.Theme;
import de.braretix.onx.usergroup.model.UserGroupId;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Lazy;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@ParametersAreNonnullByDefault
public class AdaAppConfigMigrationService
{
   private static final Logger LOG = LoggerFactory.getLogger( AdaAppConfigMigrationService.class );
   /**
    * Role string that stands for the whole tenant in placements; any other role must parse as a
    * UserGroupId or its visibility is skipped.
    */
   private static final String ALL_TENANT_USERGROUP = "ALL";
   /**
    * Apps with this id get no Drive icon, even though they are not core apps.
    */
   private static final String MEET_APP_ID = "meet";
   private final AdminInternalConnector _adminInternalConnector;
   private final AppConfigDAO _appConfigDao;
   private final TenantDAO _tenantDao;
   private final Settings _settings;
   private final StorageServerService _storageServerService;
   private final DriveInternalApiConnector _driveInternalApiConnector;
   private final ThemeService _themeService;
   private final PersonSettingsDao _personSettingsDao;
   private final AdaAppConfigMigrationService _self;

   @SuppressWarnings( "checkstyle:parametername" )
   public AdaAppConfigMigrationService(
      final AdminInternalConnector adminInternalConnector,
      final AppConfigDAO appConfigDao,
      final TenantDAO tenantDao,
      final Settings settings,
      final StorageServerService storageServerService,
      final DriveInternalApiConnector driveInternalApiConnector,
      final ThemeService themeService,
      final PersonSettingsDao personSettingsDao,
      @Lazy final AdaAppConfigMigrationService self )
   {
      this._adminInternalConnector = adminInternalConnector;
      this._appConfigDao = appConfigDao;
      this._tenantDao = tenantDao;
      this._settings = settings;
      this._storageServerService = storageServerService;
      this._driveInternalApiConnector = driveInternalApiConnector;
      this._themeService = themeService;
      this._personSettingsDao = personSettingsDao;
      this._self = self;
   }

   public void migrateAppConfig()
   {
      final var tenantIds = this._tenantDao.getAllTenants();
      // Apps and visibilities are read once and then shared, unchanged, by every tenant's
      // migration.
      final var allApps = this._appConfigDao.getAppsToMigrate().stream().collect( ImmutableList.toImmutableList() );
      final var defaultVisibilities = this._appConfigDao.getAllDefaultAppVisibilities();
      // One transaction per tenant; an exception thrown for one tenant leaves forEach, and the
      // remaining tenants are not processed.
      tenantIds.forEach( t -> this._self.migrateTenantApps( allApps, defaultVisibilities, t ) );
   }

   @Transactional
   public void migrateTenantApps(
      final ImmutableList<DBAdaAppConfigMigration> allApps,
      final ImmutableList<DBAppVisibility> defaultVisibilities,
      final TenantId tenantId )
   {
      final List<AdaAppMigrationDto> appsToMigrate = convertAppConfigToMigrationData( allApps, defaultVisibilities,
         tenantId );
      // The whole tenant batch goes out in one call; Drive icons are already uploaded by then,
      // because the conversion uploads them.
      final var status = this._adminInternalConnector.migrateAppConfigs( appsToMigrate );
      // Home screens are rewritten only after the admin side accepted the configs; any other
      // status leaves person settings on the legacy ids.
      if( status == HttpStatus.OK )
      {
         migrateHomeScreenApps( appsToMigrate );
      }
   }

   void migrateHomeScreenApps( final List<AdaAppMigrationDto> appsToMigrate )
   {
      // The DTO holds the tenant as its SQL string, which is parsed back here; orElseThrow fails
      // the tenant's transaction if it does not parse.
      appsToMigrate.forEach( a -> this._personSettingsDao.migrateHomeScreen( new AdaAppId( a.getId() ),
         a.getLegacyAppId(), TenantId.parse( a.getTenantId() ).orElseThrow() ) );
   }

   @Nonnull
   List<AdaAppMigrationDto> convertAppConfigToMigrationData(
      final ImmutableList<DBAdaAppConfigMigration> allApps,
      final ImmutableList<DBAppVisibility> defaultVisibilities,
      final TenantId tenantId )
   {
      // Icons are uploaded only for non-core apps whose id is not meet, and once per tenant, so a
      // custom app shared by three tenants yields three Drive documents; every other app gets a
      // null icon.
      final List<AdaAppMigrationDto> appDtos = new ArrayList<>();
      // Social is dropped unless the page app is enabled, and Tasks is dropped unless the list app
      // is enabled; all other apps pass both filters.
      allApps.stream()
         .filter( a -> this._settings.isPageAppEnabled() || !a.getAppId().equals( CoreApp.SOCIAL.getSimpleName() ) )
         .filter( a -> this._settings.isListAppEnabled() || !a.getAppId().equals( CoreApp.TASKS.getSimpleName() ) )
         .forEach( a -> appDtos.add(
            new AdaAppMigrationDto( generateNewAdaAppId( a.getAppId(), a.isCoreApp(), tenantId ),
               isActive( a.getAppId(), defaultVisibilities ), a.getName(), this.getColor( tenantId, a ),
               a.getPosition(), a.isCoreApp(), getOpenUrlIn( a.getIsIframeApp(), a.getOpenInSameTab() ), a.getUrl(),
               getPlacements( defaultVisibilities, a.getAppId() ),
               ( !a.isCoreApp() && !a.getAppId().equals( MEET_APP_ID ) ) ? saveIconInDrive( a.getIcon(),
                  tenantId ) : null, tenantId, a.getAppId() ) ) );
      return appDtos;
   }

   @Nonnull
   private String getColor( final TenantId tenantId, final DBAdaAppConfigMigration appConfigMigration )
   {
      // Used for a core app when the tenant has no theme or the theme holds no color for that app.
      final String defaultColor = "#EC004A";
      // Custom apps keep their stored color; only core apps take the tenant theme color.
      if( !appConfigMigration.isCoreApp() )
      {
         return appConfigMigration.getColor();
      }
      else
      {
         final var theme = this._themeService.getTheme( tenantId );
         if( theme == null )
         {
            LOG.info( "Could not find theme for tenantId: '{}. Using defaultColor, tenant probably deleted.'",
               tenantId );
            return defaultColor;
         }
         // Theme entries are matched by the key's simple name against the legacy app id; the first
         // match supplies the color, otherwise the default is used.
         return theme.getAppColors().entrySet().stream()
            .filter( a -> a.getKey().getSimpleName().equals( appConfigMigration.getAppId() ) ).map( Map.Entry::getValue )
            .findFirst().orElse( defaultColor );
      }
   }

   private boolean isActive( final String appId, final ImmutableList<DBAppVisibility> defaultVisibilities )
   {
      // An app counts as active if it has any default visibility row, whatever its role or
      // visibility, so an app present only as INVISIBLE is still active.
      return defaultVisibilities.stream().anyMatch( v -> v.getAppId().toString().equals( appId ) );
   }

   private AdaAppId generateNewAdaAppId( final String id, final boolean coreApp, final TenantId tenantId )
   {
      // Core app ids are scoped to the tenant; external ids are derived from the legacy id alone.
      if( coreApp )
      {
         return AdaAppId.fromCoreAppId( id, tenantId );
      }
      return AdaAppId.fromExternalAppId( id );
   }

   @Nonnull
   private List<AdaAppPlacementMigrationDto> getPlacements(
      final ImmutableList<DBAppVisibility> defaultVisibilities,
      final String oldAppId )
   {
      final List<AdaAppPlacementMigrationDto> placementDtos = new ArrayList<>();
      defaultVisibilities.stream()
         .filter( av -> av.getAppId().toString().equals( oldAppId ) )
         .forEach( v -> {
            // Example: role ALL with FORCED yields placement (ALL, MANDATORY); a role that is
            // neither ALL nor a parseable user group id is logged and left out.
            if( !v.getVisibleForRole().equals( ALL_TENANT_USERGROUP )
               && !UserGroupId.parse( v.getVisibleForRole() ).isPresent() )
            {
               LOG.info( "Skipped visibility {} because not UserGroup or ALL_TENANT_USERGROUP", v );
            }
            else
            {
               placementDtos.add(
                  new AdaAppPlacementMigrationDto( v.getVisibleForRole(),
                     convertVisibilityToPlacement( v.getVisibility() ) ) );
            }
         } );
      return placementDtos;
   }

   private AppPlacementType convertVisibilityToPlacement( final InitialVisibility initialVisibility )
   {
      switch( initialVisibility )
      {
         case VISIBLE:
            return AppPlacementType.RECOMMENDED;
         case FORCED:
            return AppPlacementType.MANDATORY;
         case INVISIBLE:
            return AppPlacementType.OPTIONAL;
         default:
            // Any enum value outside these three throws and fails the whole conversion for the
            // tenant.
            throw new IllegalArgumentException( "Unknown Visibility" );
      }
   }

   private OpenUrlIn getOpenUrlIn( @Nullable final Boolean isIframeApp, @Nullable final Boolean openInSameTab )
   {
      // A missing flag yields no open mode; iframe wins over same tab, so iframe true with same
      // tab true still gives IFRAME.
      if( ( isIframeApp == null ) || ( openInSameTab == null ) )
      {
         return null;
      }
      if( isIframeApp )
      {
         return OpenUrlIn.IFRAME;
      }
      else if( openInSameTab )
      {
         return OpenUrlIn.SAME_TAB;
      }
      else
      {
         return OpenUrlIn.NEW_TAB;
      }
   }

   @CheckForNull
   private DriveDocumentId saveIconInDrive( @Nullable final String icon, final TenantId tenantId )
   {
      DriveDocumentId documentId = null;
      try
      {
         if( ( icon == null ) || icon.isEmpty() || icon.isBlank() )
         {
            return null;
         }
         // The icon name is turned into the legacy logo URL and read from the storage server; null
         // means nothing is stored there.
         final ByteSource source = this._storageServerService.loadIfFromStorageServer(
            ImageUrlUtil.getCustomAppSwitcherLogoUrl( icon ) );
         if( source == null )
         {
            LOG.error( "no icon found on the StorageServer for " + icon );
            return null;
         }
         // The name splits at the last dot, so logo.png gives prefix logo and suffix .png; a name
         // without a dot makes substring throw, and the catch turns that into a logged null.
         String fileName = icon.substring( 0, icon.lastIndexOf( "." ) );
         final String format = icon.substring( icon.lastIndexOf( "." ) );

         // temp file prefixes must be at least three characters long
         if( fileName.length() < 3 )
         {
            // Example: ab.png gives prefix ab, which becomes abtmp.
            fileName += "tmp";
         }

         final File tempFile = File.createTempFile( fileName, format );
         try
         {
            final InputStream inputStream = source.openBufferedStream();
            FileUtils.copyInputStreamToFile( inputStream, tempFile );

            documentId = this._driveInternalApiConnector.uploadFile(
               tenantId, tempFile, new PersonId( 0L ) );
         }
         finally
         {
            // The temp file is removed whether the upload succeeded or not.
            FileUtils.deleteQuietly( tempFile );
         }
      }
      catch( final Exception e )
      {
         // Any failure is logged, and the app migrates without an icon instead of aborting the
         // tenant.
         LOG.error( e.getLocalizedMessage() );
      }

      return documentId;
   }
}
