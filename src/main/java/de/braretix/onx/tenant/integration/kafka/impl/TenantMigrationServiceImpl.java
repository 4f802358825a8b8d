/*
 * Publishes one migration record per tenant to a Kafka topic, carrying name, logo, highlight and
 * app colors, managers and manual-permission flags. It first walks the entity tenants, resolving
 * each one's root entity, that entity's theme and its admins; if that walk reports zero, it falls
 * back to migrating the single tenant from the default theme and the site title. Logos are copied
 * from the storage server into a temporary file and uploaded through the drive connector, and the
 * resulting document ID is what gets published. All sends happen inside one refill run of the
 * cleaning producer, and nothing runs when no producer is injected.
 */
package de.braretix.onx.tenant.integration.kafka.impl;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.io.ByteSource;

import de.braretix.kafka.client.KafkaCleaningProducer;
import de.braretix.kafka.client.KafkaCleaningProducerState;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.container.business.EntityAdministrationWorkflowService;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityMember;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.design.business.ThemeService;
import de.braretix.onx.design.persistence.ThemeDao;
import de.braretix.onx.design.shared.model.Theme;
import de.braretix.onx.design.shared.model.ThemeAttribute;
import de.braretix.onx.design.shared.model.ThemeAttributeType;
import de.braretix.onx.design.shared.model.ThemeId;
import de.braretix.onx.drive.business.DriveInternalApiConnector;
import de.braretix.onx.server.model.TenantKafkaDto;
import de.braretix.onx.storage.business.StorageServerService;
import de.braretix.onx.tenant.integration.kafka.TenantMigrationService;
import de.braretix.onx.tenant.integration.persistence.EntityTenantDAO;
import de.braretix.onx.tenant.integration.persistence.TenantDAO;
import de.braretix.permission.client.model.CoreApp;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.commons.io.FileUtils;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

/**
 * Implementation of {@link TenantMigrationService}.
 */
@Service
@ParametersAreNonnullByDefault
public class TenantMigrationServiceImpl implements TenantMigrationService {

    /**
     * Package-visible so tests can refer to the same topic name.
     */
    @VisibleForTesting
    static final String TENANT_MIGRATION_TOPIC = "just.toro.migration.tenants";
    private static final Logger LOG = LoggerFactory.getLogger(TenantMigrationServiceImpl.class);

    private final KafkaCleaningProducer<String, String> _producer;
    private final EntityTenantDAO _entityTenantDAO;
    private final Settings _settings;
    private final TenantDAO _tenantDAO;
    private final ThemeService _themeService;
    private final ThemeDao _themeDao;
    private final EntityAdministrationWorkflowService _entityAdministrationWorkflowService;
    private final StorageServerService _storageServerService;
    private final DriveInternalApiConnector _driveInternalApiConnector;

    @Autowired
    public TenantMigrationServiceImpl(
        @Nullable @Qualifier("KAFKA_STRING_PRODUCER") KafkaCleaningProducer<String, String> producer,
        EntityTenantDAO entityTenantDAO,
        Settings settings,
        TenantDAO tenantDAO,
        ThemeService themeService,
        ThemeDao themeDao,
        EntityAdministrationWorkflowService entityAdministrationWorkflowService,
        final StorageServerService storageServerService,
        final DriveInternalApiConnector driveInternalApiConnector
    ) {
        _producer = producer;
        _entityTenantDAO = entityTenantDAO;
        _settings = settings;
        _tenantDAO = tenantDAO;
        _themeService = themeService;
        _themeDao = themeDao;
        _entityAdministrationWorkflowService = entityAdministrationWorkflowService;
        _storageServerService = storageServerService;
        _driveInternalApiConnector = driveInternalApiConnector;
    }

    @SuppressFBWarnings(
        value = "RCN",
        justification = "false positives for try with resource https://github.com/spotbugs/spotbugs/issues/756"
    )
    @Override
    public void migrateTenants() {
        // Without a producer nothing could be sent, so the migration stops before any DAO is read.
        if (_producer == null) {
            LOG.warn("Abort migrateTenants because _producer is null!");
            return;
        }

        // try-with-resources closes the refill state on every exit, while finishRefill is called
        // only when both migration paths complete without throwing.
        try (KafkaCleaningProducerState<String> state = _producer.beginRefill(TENANT_MIGRATION_TOPIC)) {
            // Check if multi tenant migration flow is needed
            final int numberOfEntityTenants = _entityTenantDAO.forAllEntityTenants(this::migrateMultiTenant);
            // The int returned by the entity-tenant walk decides the path: zero leads to the
            // single-tenant migration, any other value skips it.
            if (numberOfEntityTenants == 0) {
                migrateSingleTenant();
            }
            state.finishRefill();
        }
    }

    private void migrateMultiTenant(TenantId tenantId, String tenantName) {
        // get root entity by tenant id
        final EntityId rootEntityId = _entityTenantDAO.getEntityIdForEntityTenant(tenantId);
        // A tenant without a linked root entity is logged and gets no migration record.
        if (rootEntityId == null) {
            LOG.warn("No root entity found could not perform migration for tenant " + tenantId);
            return;
        }

        // get theme by root entity id
        final ThemeId rootThemeId = _themeDao.findThemeByEntityId(rootEntityId);

        // collect theme and corresponding attributes
        final Theme theme = getTenantTheme(rootThemeId);
        final String storageId = getLogoId(theme);
        // The logo is migrated only when the theme has a brand-logo attribute; a failed migration
        // also yields null, so the tenant is still published, just without a logo.
        final String documentId = storageId != null ? migrateTenantLogo(tenantId, storageId) : null;
        final String globalHighlightColor = getGlobalHighlightColor(theme);
        final Map<CoreApp, String> appColors = getAppColors(theme);

        // get managers of entity
        final List<ProfileId> managers = getManagers(rootEntityId);

        final TenantKafkaDto tenantKafkaDto = new TenantKafkaDto.Builder()
            .setTenantId(tenantId)
            .setName(tenantName)
            .setLogoId(documentId)
            .setGlobalHighlightColor(globalHighlightColor)
            .setManagers(managers)
            .setAppColors(appColors)
            .setHasManualPermissions(createHasManualPermissions())
            .build();

        publishToKafka(tenantKafkaDto);
    }

    @Nullable
    private String migrateTenantLogo(final TenantId tenantId, final String storageId) {
        String documentId;
        // Logos are read from the storage server's entity originals folder, with the storage ID as
        // file name.
        final String path = "images/original/entity/" + storageId;
        try {
            ByteSource byteSource = _storageServerService.loadFileFromStorageServer(path);
            InputStream inputStream = byteSource.openBufferedStream();
            // This is a hack to keep the file extension as the one at the end
            final String[] filenameParts = storageId.split("\\.(?=[^\\.]+$)");
            // createTempFile rejects prefixes shorter than three characters with
            // IllegalArgumentException, which the catch below also handles by returning null.
            final File tempFile = File.createTempFile(filenameParts[0], "." + filenameParts[1]);
            try {
                FileUtils.copyInputStreamToFile(inputStream, tempFile);
                // The returned drive ID is turned into a string with every "DRIVE_" removed, so
                // "DRIVE_abc" becomes "abc"; that bare string is the published logo ID.
                documentId = _driveInternalApiConnector.replaceFile(tenantId, tempFile, PersonId.valueOf(Long.valueOf(0L)), null).asString().replace(
                                                                                                                                                                "DRIVE_",
                        "");
            } finally {
                // The temp file is removed whether or not the upload succeeded.
                FileUtils.deleteQuietly(tempFile);
            }
        } catch (IOException | IllegalArgumentException | ArrayIndexOutOfBoundsException ex) {
            ex.printStackTrace();
            // Load, temp-file and split failures all end with a null document ID, so the caller
            // publishes the tenant without a logo.
            LOG.error("Couldn't load file for storageId: " + storageId);
            documentId = null;
        }
        return documentId;
    }

    private void migrateSingleTenant() {
        // get default theme
        final Theme defaultTheme = _themeService.getDefaultTheme();

        // collect default theme attributes
        final String globalHighlightColor = getGlobalHighlightColor(defaultTheme);
        final Map<CoreApp, String> appColors = getAppColors(defaultTheme);

        // get all tenants and skip if count > 1
        final List<TenantId> allTenants = _tenantDAO.getAllTenants();
        // With two or more tenants the single-tenant path publishes nothing; the zero-tenant case
        // is handled next.
        if (allTenants.size() > 1) {
            LOG.info("Skip single tenant migration since multiple tenants exist!");
            return;
        }

        final Optional<TenantId> singleTenantId = allTenants.stream().findFirst();
        if (singleTenantId.isEmpty()) {
            LOG.info("Skip single tenant migration since no tenant exist!");
            return;
        }

        final TenantId tenantId = singleTenantId.get();
        final String storageId = getLogoId(defaultTheme);
        final String documentId = storageId != null ? migrateTenantLogo(tenantId, storageId) : null;

        final TenantKafkaDto tenantKafkaDto = new TenantKafkaDto.Builder()
            .setTenantId(tenantId)
            .setName(_settings.getDefaultSiteTitle())
            .setLogoId(documentId)
            .setGlobalHighlightColor(globalHighlightColor)
            .setManagers(Collections.emptyList())
            .setAppColors(appColors)
            .setHasManualPermissions(createHasManualPermissions())
            .build();

        publishToKafka(tenantKafkaDto);
    }

    private void publishToKafka(final TenantKafkaDto tenantKafkaDto) {
        // Makes direct calls a no-op without a producer, matching the early return in
        // migrateTenants.
        if (_producer == null) {
            return;
        }
        final String tenantIdAsString = tenantKafkaDto.getTenantId().asString();
        // Keyed by the tenant ID string; the value is the DTO's own topic JSON.
        _producer.send(new ProducerRecord<>(TENANT_MIGRATION_TOPIC, tenantIdAsString, tenantKafkaDto.toTopicJson()));
    }

    private Theme getTenantTheme(@Nullable final ThemeId themeId) {
        // Falls back to the default theme both when the entity has no theme ID and when the ID
        // does not resolve to a theme.
        if (themeId == null) {
            return _themeService.getDefaultTheme();
        }
        final Theme theme = _themeService.getByIdUnauthorized(themeId);
        if (theme == null) {
            return _themeService.getDefaultTheme();
        }
        return theme;
    }

    private String getLogoId(final Theme theme) {
        final ThemeAttribute logo = theme.getAttribute(ThemeAttributeType.BRAND_LOGO);
        // Null means no logo, which callers use to skip the logo migration.
        return logo != null ? logo.getValue() : null;
    }

    private String getGlobalHighlightColor(final Theme theme) {
        final ThemeAttribute color = theme.getAttribute(ThemeAttributeType.HORIZONTAL_NAVIGATION_NOTIFICATION_COUNT_COLOR);
        // A missing color becomes an empty string rather than null, unlike the logo ID.
        return color != null ? color.getValue() : "";
    }

    private Map<CoreApp, String> getAppColors(final Theme theme) {
        return Arrays
            .stream(CoreApp.values())
            .collect(Collectors.toMap(app -> app, app -> {
                // The attribute type is built by name, so CoreApp DRIVE looks up
                // APP_DRIVE_BACKGROUND_COLOR; valueOf throws IllegalArgumentException when no such
                // type exists, so each CoreApp needs a matching constant.
                final ThemeAttribute attribute = theme.getAttribute(ThemeAttributeType.valueOf("APP_" + app.name() + "_BACKGROUND_COLOR"));
                // Missing attributes and null values both map to an empty string, since
                // Collectors.toMap rejects null values with a NullPointerException.
                return attribute != null && attribute.getValue() != null ? attribute.getValue() : "";
            }));
    }

    private List<ProfileId> getManagers(final EntityId rootEntityId) {
        final List<ProfileId> managers = new ArrayList<>();
        // The admin, if any, is listed first, followed by the direct co-admins in the order the
        // workflow service returns them; a person in both roles appears twice.
        final EntityMember admin = _entityAdministrationWorkflowService.getAdmin(rootEntityId);
        if (admin != null) {
            managers.add(admin.getPersonId().asProfileId());
        }

        _entityAdministrationWorkflowService
                .getDirectCoAdmins(rootEntityId)
                .forEach(coadmin -> managers.add(coadmin.getPersonId().asProfileId()));

        return managers;
    }

    /**
     * Only DRIVE and PEOPLE get an entry, both true; every other core app is absent from the map
     * rather than mapped to false.
     */
    private Map<CoreApp, Boolean> createHasManualPermissions() {
        final Map<CoreApp, Boolean> hasManualPermissions = new HashMap<>();
        hasManualPermissions.put(CoreApp.DRIVE, true);
        hasManualPermissions.put(CoreApp.PEOPLE, true);

        return hasManualPermissions;
    }
}
