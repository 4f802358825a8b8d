package de.braretix.connect.api.internal.controller;

import de.braretix.onx.ada.AdminInternalConnector;
import de.braretix.onx.admin.SuperAdminService;
import de.braretix.onx.container.business.impl.CloudPrivacyMigrationService;
import de.braretix.onx.migration.conversation.MigratedConversationIdUpdateProcessor;
import de.braretix.onx.news.migration.channel.ChannelMigrationService;
import de.braretix.onx.news.migration.newscover.NewsCoverMigrationService;
import de.braretix.onx.news.migration.post.PostMigrationService;
import de.braretix.onx.searchnew.shared.model.StaticFilterType;
import de.braretix.onx.tenant.integration.kafka.TenantMigrationService;

import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

import springfox.documentation.annotations.ApiIgnore;

/**
 * Internal endpoints for synchronisation, reindexing, cache handling and migrations.
 */
@RestController
@RequestMapping("/internal/admin")
@ApiIgnore
@ParametersAreNonnullByDefault
public class SuperAdminController {

    private static final Logger LOG = LoggerFactory.getLogger(SuperAdminController.class);
    private final AdminInternalConnector _adminInternalConnector;
    private final ChannelMigrationService _channelMigrationService;
    private final PostMigrationService _postMigrationService;
    private final NewsCoverMigrationService _newsCoverMigrationService;
    private final SuperAdminService _superAdminService;
    private final TenantMigrationService _tenantMigrationService;
    private final MigratedConversationIdUpdateProcessor _updateProcessor;
    private final CloudPrivacyMigrationService _cloudVisibilityMigrationService;

    public SuperAdminController(
            AdminInternalConnector adminInternalConnector,
            ChannelMigrationService channelMigrationService,
            PostMigrationService postMigrationService,
            NewsCoverMigrationService newsCoverMigrationService,
            SuperAdminService superAdminService,
            TenantMigrationService tenantMigrationService,
            MigratedConversationIdUpdateProcessor updateProcessor,
            CloudPrivacyMigrationService cloudVisibilityMigrationService) {

        _adminInternalConnector = adminInternalConnector;
        _channelMigrationService = channelMigrationService;
        _postMigrationService = postMigrationService;
        _newsCoverMigrationService = newsCoverMigrationService;
        _superAdminService = superAdminService;
        _tenantMigrationService = tenantMigrationService;
        _updateProcessor = updateProcessor;
        _cloudVisibilityMigrationService = cloudVisibilityMigrationService;
    }

    /**
     * Every endpoint here is a POST that answers 204 with no body, and only after the service call
     * returns; an exception from the service becomes an error response instead of 204.
     */
    @PostMapping("/sync/permissions")
    @ResponseStatus(HttpStatus.NO_CONTENT)
    public void syncPermissions() {
        _superAdminService.syncAllPermissions();
    }

    @PostMapping("/sync/drive")
    @ResponseStatus(HttpStatus.NO_CONTENT)
    public void syncDrive() {
        _superAdminService.syncJustDrive();
    }

    @PostMapping("/sync/driveChanges")
    @ResponseStatus(HttpStatus.NO_CONTENT)
    public void syncDriveChanges() {
        // The two sync steps run in this order within one request; if syncDriveChanges throws,
        // change versions are not synced.
        _superAdminService.syncDriveChanges();
        _superAdminService.syncDriveChangeVersions();
    }

    @PostMapping("/sync/people")
    @ResponseStatus(HttpStatus.NO_CONTENT)
    public void syncPeople() {
        _superAdminService.syncJustPeople();
    }

    /**
     * filterType is bound from the path by StaticFilterType constant name; a value that is not a
     * constant fails conversion before the service is called.
     */
    @PostMapping("/reindex/{filterType}")
    @ResponseStatus(HttpStatus.NO_CONTENT)
    public void reindex(@PathVariable StaticFilterType filterType) {
        _superAdminService.reindex(filterType);
    }

    /**
     * The same path without a segment reindexes everything rather than a single filter type.
     */
    @PostMapping("/reindex")
    @ResponseStatus(HttpStatus.NO_CONTENT)
    public void reindex() {
        _superAdminService.reindexEverything();
    }

    @PostMapping("/flushCache")
    @ResponseStatus(HttpStatus.NO_CONTENT)
    public void flushCache() {
        _superAdminService.flushCache();
    }

    /**
     * Despite the method name, this calls reloadOverrideLess, not flushCache.
     */
    @PostMapping("/reloadOverride")
    @ResponseStatus(HttpStatus.NO_CONTENT)
    public void flushLess() {
        _superAdminService.reloadOverrideLess();
    }

    @PostMapping("/migrateConversationIds")
    @ResponseStatus(HttpStatus.NO_CONTENT)
    public void migrateConversationIds() {
        _updateProcessor.process();
    }

    @PostMapping("/migrate-tenants")
    @ResponseStatus(HttpStatus.NO_CONTENT)
    public void migrateTenants() {
        LOG.info("Starting migrateTenants.");
        // Republishing all tenants runs only after migrateTenants returns normally; if the
        // migration throws, nothing is republished.
        _tenantMigrationService.migrateTenants();
        _adminInternalConnector.republishAllTenants();
    }

    @PostMapping("/cloud/migratePrivacySettings")
    @ResponseStatus(HttpStatus.NO_CONTENT)
    public void migrateCloudPrivacySettings() {
        _cloudVisibilityMigrationService.migratePrivacyForMultiTenant();
    }

    @PostMapping("/migrate-snowball")
    @ResponseStatus(HttpStatus.NO_CONTENT)
    public void migrateSnowball() {
        LOG.info("Starting migrateSnowball.");
        // Channels, then posts, then news covers; a failure in one step skips the later ones.
        _channelMigrationService.migrateChannels();
        _postMigrationService.migratePosts();
        _newsCoverMigrationService.migrateNewsCovers();
    }
}
