/*
 * REST controller serving GET /v1/entity/{entityId}/preview. The caller's read-details permission
 * is checked before the entity is loaded. The handler builds the shared preview parts: icon,
 * subscription option, internal path URL, visible linked-entity teasers, start and end times, and
 * dynamic attributes marked always-show. The amount parameter, or the configured default when it
 * is absent, chooses between a basic and an extended preview. The extended preview adds admin and
 * assignee teasers, loaded in one batch, plus privacy visibility rules and restriction, tags when
 * the type enables them, and version information that may be null.
 */
package de.braretix.connect.api.entity.controller;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.github.gwtbootstrap.client.ui.constants.IconType;
import com.google.common.base.Function;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import de.braretix.api.connect.common.IdCustomEditors;
import de.braretix.connect.api.entity.converter.EntityDataConverterFactory;
import de.braretix.connect.api.entity.converter.EntityTeaserConverterFactory;
import de.braretix.connect.api.entity.model.EntityOption;
import de.braretix.connect.api.entity.model.EntityPreview;
import de.braretix.connect.api.entity.model.EntityTeaser;
import de.braretix.connect.api.entity.model.EntityVersionInfo;
import de.braretix.connect.api.entity.service.EntityOptionService;
import de.braretix.connect.api.module.model.DynamicEntityAttribute;
import de.braretix.connect.api.person.converter.PersonTeaserConverterFactory;
import de.braretix.api.connect.person.model.PersonTeaser;
import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.authorization.common.AuthorizedContext;
import de.braretix.onx.common.business.InternalLinkService;
import de.braretix.onx.common.business.configfile.EntityConfigService;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.action.StaticEntityAction;
import de.braretix.onx.common.shared.model.attributes.DynamicAttributeConfig;
import de.braretix.onx.container.business.EntityAdministrationWorkflowService;
import de.braretix.onx.container.business.EntityService;
import de.braretix.onx.container.business.EntityTeaserService;
import de.braretix.onx.container.business.EntityVersionService;
import de.braretix.onx.container.business.model.EntityVersion;
import de.braretix.onx.container.server.shared.model.EntityPreviewAmount;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityInfo;
import de.braretix.onx.container.shared.model.EntityInfoTabPrivacySettings;
import de.braretix.onx.container.shared.model.EntityMember;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.container.shared.model.teasers.StaticTeaser;
import de.braretix.onx.person.shared.model.PersonTeaserModel;
import de.braretix.onx.profile.business.ProfileTeaserService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.Authorization;

import java.util.List;
import java.util.Objects;
import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("${api.root}/v1/entity")
@Api(tags = {"Entity", "Entity Preview"})
@ParametersAreNonnullByDefault
public class EntityPreviewController extends IdCustomEditors {

    private final Settings _settings;
    private final EntityService _entityService;
    private final EntityConfigService _entityConfigService;
    private final EntityOptionService _entityOptionService;
    private final InternalLinkService _internalLinkService;
    private final EntityAdministrationWorkflowService _adminService;
    private final ProfileTeaserService _profileTeaserService;
    // Taken once from the factory in the constructor and reused for every admin and assignee
    // conversion.
    private final Function<PersonTeaserModel, PersonTeaser> _personConverter;
    private final EntityTeaserService _entityTeaserService;
    private final EntityTeaserConverterFactory _entityConverterFactory;
    private final EntityDataConverterFactory _entityDataConverterFactory;
    private final EntityVersionService _entityVersionService;

    @Autowired
    public EntityPreviewController(
            Settings settings,
            EntityService entityService,
            EntityConfigService entityConfigService,
            EntityOptionService entityOptionService,
            InternalLinkService internalLinkService,
            EntityAdministrationWorkflowService adminService,
            ProfileTeaserService profileTeaserService,
            PersonTeaserConverterFactory personConverterFactory,
            EntityTeaserService entityTeaserService,
            EntityTeaserConverterFactory entityConverterFactory,
            EntityDataConverterFactory entityDataConverterFactory,
            EntityVersionService entityVersionService
    ) {

        _settings = settings;
        _entityService = entityService;
        _entityConfigService = entityConfigService;
        _entityOptionService = entityOptionService;
        _internalLinkService = internalLinkService;
        _adminService = adminService;
        _profileTeaserService = profileTeaserService;
        // The person converter is built from the factory here once, rather than the factory being
        // kept.
        _personConverter = personConverterFactory.converter();
        _entityTeaserService = entityTeaserService;
        _entityConverterFactory = entityConverterFactory;
        _entityDataConverterFactory = entityDataConverterFactory;
        _entityVersionService = entityVersionService;
    }

    @RequestMapping(value = "/{entityId}/preview", method = RequestMethod.GET)
    @Nonnull
    @ApiOperation(value = "Returns data needed for showing a preview of an entity.", authorizations = @Authorization("oauth2"))
    public EntityPreview get(
            @PathVariable
            EntityId entityId,
            @AuthorizedContext
            AuthorizationContext authContext,
            @Nullable
            @RequestParam(name = "amount", required = false)
            EntityPreviewAmount previewAmount
    ) {
        authContext.check(entityId, StaticEntityAction.ENTITY_READ_DETAILS);

        final DBEntity dbEntity = _entityService.getByIdNotNull(entityId);
        final IconType icon = _entityConfigService.icon(dbEntity.getType());
        final ImmutableList.Builder<EntityOption> optionBuilder = ImmutableList.builder();

        {
            final EntityOption subscriptionOption = _entityOptionService.getSubscriptionOption(entityId, authContext);
            if (!subscriptionOption.getPossibleStates().isEmpty()) {
                optionBuilder.add(subscriptionOption);
            }
        }

        final String entityUrl = _internalLinkService.getEntityUrl(entityId, InternalLinkService.LinkType.PATH);
        final Set<EntityId> linkedEntityIds = dbEntity.getLinkedEntityIds();
        // The linked ids are copied into a list for the teaser service. Teasers failing
        // EntityInfo.IS_VISIBLE are dropped before conversion, so hidden linked entities never
        // show up in the preview.
        final ImmutableList<EntityTeaser> linkedEntities = _entityTeaserService
                .getTeasersByIds(StaticTeaser.ONE_LINE_ENTITY_NAME, List.copyOf(linkedEntityIds), authContext)
                .stream()
                .filter(EntityInfo.IS_VISIBLE)
                .map(_entityConverterFactory.converter())
                .collect(ImmutableList.toImmutableList());

        // Start and end stay null when the entity has none; otherwise they are wrapped as Joda
        // DateTime values.
        final DateTime startTime = dbEntity.getStartAt() != null ? new DateTime(dbEntity.getStartAt()) : null;
        final DateTime endTime = dbEntity.getEndAt() != null ? new DateTime(dbEntity.getEndAt()) : null;
        // Each dynamic attribute goes through a converter bound to this type, the caller and
        // ALWAYS_SHOW_IN_RESULT. Attributes it maps to null are dropped.
        final ImmutableList<DynamicEntityAttribute> attributes = dbEntity.getDynamicAttributes()
                .stream()
                .map(_entityDataConverterFactory.converter(dbEntity.getType(), authContext, DynamicAttributeConfig.ALWAYS_SHOW_IN_RESULT))
                .filter(Objects::nonNull)
                .collect(ImmutableList.toImmutableList());

        final ImmutableList<EntityOption> entityOptions = optionBuilder.build();
        // && binds tighter than ||, so the basic preview is chosen when the parameter is BASIC, or
        // when it is absent and the setting is BASIC. For example, no parameter with a setting of
        // BASIC gives basic; an explicit non-BASIC value gives extended whatever the setting.
        if (previewAmount == null && _settings.entityPreviewAmount() == EntityPreviewAmount.BASIC ||
                previewAmount == EntityPreviewAmount.BASIC) {
            return new EntityPreview(
                    dbEntity.getId(),
                    dbEntity.getName(),
                    dbEntity.getType().getName(),
                    _entityService.getAppForEntityType(dbEntity.getType()).getSimpleName(),
                    icon.name(),
                    entityOptions,
                    entityUrl,
                    linkedEntities,
                    startTime,
                    endTime,
                    dbEntity.getLocation(),
                    attributes
            );
        }
        else {
            // Reuses every part already built and adds the extended-only data.
            return extendedPreview(dbEntity, icon, entityOptions, entityUrl, linkedEntities, startTime, endTime, attributes, authContext);
        }
    }

    @Nonnull
    private EntityPreview extendedPreview(DBEntity dbEntity, final IconType icon,
            final ImmutableList<EntityOption> entityOptions, final String entityUrl,
            final ImmutableList<EntityTeaser> linkedEntities, @Nullable final DateTime startTime,
            @Nullable final DateTime endTime, final ImmutableList<DynamicEntityAttribute> attributes,
            AuthorizationContext authContext) {
        // Both the admin and the assignee may be absent.
        final EntityMember admin = _adminService.getAdmin(dbEntity.getId());
        final PersonId assigneeId = dbEntity.getAssignee();
        // Both teasers stay null when the entity has neither an assignee nor an admin.
        PersonTeaser adminTeaser = null;
        PersonTeaser assignee = null;

        // Admin and assignee are loaded in one call. The set removes duplicates, so when person 5
        // is both, only one id is requested.
        if (assigneeId != null || admin != null) {
            final ImmutableSet.Builder<PersonId> teasersToLoad = ImmutableSet.builder();

            if (assigneeId != null) {
                teasersToLoad.add(assigneeId);
            }

            if (admin != null) {
                teasersToLoad.add(admin.getPersonId());
            }

            final ImmutableMap<PersonId, PersonTeaserModel> personTeasersByIds = _profileTeaserService.getPersonTeasersByIds(teasersToLoad.build(), authContext);

            if (admin != null) {
                // The admin teaser is converted only when an admin exists.
                adminTeaser = _personConverter.apply(personTeasersByIds.get(admin.getPersonId()));
            }

            assignee = _personConverter.apply(personTeasersByIds.get(assigneeId));
        }

        // These settings supply both the visibility rules and the restriction level passed below.
        final EntityInfoTabPrivacySettings privacySettings = _entityService
                .getEntityInfoTabPrivacySettings(dbEntity.getId(), authContext);

        final EntityVersionInfo versionInfo = getEntityVersionInfoForPreview(dbEntity.getId(), authContext);

        // Tags are included only when the entity type enables them; otherwise null is passed. The
        // version info may also be null.
        return new EntityPreview(
                dbEntity.getId(),
                dbEntity.getName(),
                dbEntity.getType().getName(),
                _entityService.getAppForEntityType(dbEntity.getType()).getSimpleName(),
                icon.name(),
                entityOptions,
                entityUrl,
                linkedEntities,
                startTime,
                endTime,
                dbEntity.getLocation(),
                attributes,
                adminTeaser,
                privacySettings.getVisibilityRules(),
                getVisibilityRestriction(privacySettings),
                _entityConfigService.tagsEnabled(dbEntity.getType()) ? dbEntity.getTags() : null,
                versionInfo,
                assignee
        );
    }

    @CheckForNull
    private EntityVersionInfo getEntityVersionInfoForPreview(EntityId entityId, AuthorizationContext authContext) {
        // A missing version for this user means the preview carries no version info.
        final EntityVersion dbEntityVersion = _entityVersionService.getCurrentEntityVersionForUser(entityId, authContext);

        if (dbEntityVersion == null) {
            return null;
        }
        else {
            // The entity type is taken from the version's status and drives both config lookups
            // below.
            final EntityType entityType = dbEntityVersion.getStatus().getEntityType();
            // Release data, meaning the version string, is included only when the type makes the
            // release process mandatory.
            final boolean includeReleaseData = _entityConfigService.releaseProcessMandatory(entityType);
            String entityStatus = null;
            // The status name is shown only when the type offers more than one status. With a
            // single status it would say nothing, so entityStatus stays null.
            if (_entityConfigService.getAvailableEntityStatus(entityType).size() > 1) {
                entityStatus = dbEntityVersion.getStatus().getName();
            }

            // With neither release data nor a status name, no version info is returned at all.
            if (includeReleaseData || entityStatus != null) {
                // Release and expiration dates become null-safe DateTime values.
                final DateTime publicationTime = dbEntityVersion.getReleaseDate() != null ? new DateTime(dbEntityVersion.getReleaseDate()) : null;
                final DateTime expireTime = dbEntityVersion.getExpirationDate() != null ? new DateTime(dbEntityVersion.getExpirationDate()) : null;

                String versionString = null;

                // The change message, dates and the published and archived flags are always set.
                // Only the version string depends on the release requirement.
                if (includeReleaseData) {
                    versionString = dbEntityVersion.getVersionString();
                }

                return new EntityVersionInfo(
                        versionString,
                        dbEntityVersion.getChangeMessage(),
                        publicationTime,
                        expireTime,
                        dbEntityVersion.getStatus().isPublished(),
                        dbEntityVersion.getStatus().isArchived(),
                        entityStatus
                );
            }
            else {
                return null;
            }
        }
    }

    @Nonnull
    private EntityPreview.VisibilityRestriction getVisibilityRestriction(EntityInfoTabPrivacySettings privacySettings) {
        // Three outcomes: no public workstream roles gives NONE; roles that exist and are visible
        // give OPEN; roles that exist but are not visible give CLOSED.
        if (!privacySettings.isWorkstreamPublicRolesExists()) {
            return EntityPreview.VisibilityRestriction.NONE;
        }

        if (privacySettings.isWorkstreamPublicVisible()) {
            return EntityPreview.VisibilityRestriction.OPEN;
        }

        return EntityPreview.VisibilityRestriction.CLOSED;
    }
}
