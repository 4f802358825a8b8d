/*
 * Serves the profile attributes configuration over REST and converts between the API model and the
 * business model of ProfileService. The general GET and PUT move the section list through the
 * FROM_BUSINESS_MODEL and TO_BUSINESS_MODEL converters. The per-profile GET reads only the
 * sections visible for that profile and adds the caller's manager flag and the names of the
 * editable roles. Both GETs add the hidden and modification-restricted person field names from
 * Settings. The business type has the same simple name as the imported API type, so it is always
 * written fully qualified.
 */
package de.braretix.api.profile.controller;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import de.braretix.api.profile.model.ProfileAttributesConfiguration;
import de.braretix.api.profile.model.ProfileSectionConfiguration;
import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.authorization.common.AuthorizedContext;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.common.shared.model.Role;
import de.braretix.onx.common.shared.model.action.StaticPermissionAction;
import de.braretix.onx.profile.business.ProfileService;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * REST Controller to provide the configuration for profile modules and attributes
 */
@RestController
@RequestMapping(path = "/profile/api/v1/attributes")
@Tag(name = "Profile Attributes")
public class ProfileAttributesController {
    /**
     * Reads and stores the configuration and supplies the default translations and the editable
     * roles of a profile.
     */
    private final ProfileService _profileService;
    /**
     * Supplies the hidden and modification-restricted person field names, which both GET endpoints
     * read again on every request.
     */
    private final Settings _settings;

    /**
     * Creates the REST Controller for profile attributes configuration
     *
     * @param profileService the profile service
     * @param settings       -
     */
    @Autowired
    public ProfileAttributesController(final ProfileService profileService, final Settings settings) {
        _profileService = profileService;
        _settings = settings;
    }

    /**
     * Returns the general profile attributes configuration
     *
     * @return the profile attributes configuration
     */
    @RequestMapping(
            method = RequestMethod.GET,
            path = "/configuration",
            produces = MediaType.APPLICATION_JSON_VALUE
    )
    @Operation(description = "get the general profile attributes configuration")
    public ProfileAttributesConfiguration getConfiguration(
            @AuthorizedContext final AuthorizationContext authContext
    ) {

        // The caller's context is passed to the service, so the service decides what the caller
        // receives.
        final de.braretix.onx.profile.model.ProfileAttributesConfiguration configBM =
                _profileService.getAttributesConfiguration(authContext);

        // Each business section is converted in order into an immutable list of API sections.
        final ImmutableList<ProfileSectionConfiguration> sectionsBM = FluentIterable
                .from(configBM.getSections())
                .transform(ProfileSectionConfiguration.FROM_BUSINESS_MODEL)
                .toList();

        // Already an ImmutableSet, so it is passed through without copying.
        final ImmutableSet<String> hiddenPersonFields = _settings.getHiddenPersonFields();

        // Copied into an ImmutableSet so the response holds an immutable set whatever collection
        // Settings returns.
        final ImmutableSet<String> restrictedPersonFields = ImmutableSet
                .copyOf(_settings.getModificationRestrictedPersonFields());

        // Throws NullPointerException if the service returns no modules. Editable roles are null
        // here because no single profile is in scope.
        return new ProfileAttributesConfiguration(
                Objects.requireNonNull(configBM.getModules()), null, sectionsBM, hiddenPersonFields, restrictedPersonFields);
    }

    /**
     * Update the general profile attributes configuration
     *
     * @param configuration the new configuration
     * @return the updated configuration
     */
    @RequestMapping(
            method = RequestMethod.PUT,
            path = "/configuration",
            produces = MediaType.APPLICATION_JSON_VALUE
    )
    @Operation(description = "updates the general profile attributes configuration")
    public ProfileAttributesConfiguration updateConfiguration(
            @RequestBody final ProfileAttributesConfiguration configuration,
            @AuthorizedContext final AuthorizationContext authContext) {

        // Reverse of the GET conversion: each API section becomes a business section in the same
        // order.
        final ImmutableList<de.braretix.onx.profile.model.ProfileSectionConfiguration> sectionsBM = FluentIterable
                .from(configuration.getSections())
                .transform(ProfileSectionConfiguration.TO_BUSINESS_MODEL)
                .toList();

        // Modules are taken from the request as they are, without the non-null check the GET
        // applies.
        final de.braretix.onx.profile.model.ProfileAttributesConfiguration configBM =
                new de.braretix.onx.profile.model.ProfileAttributesConfiguration(configuration.getModules(), sectionsBM);

        // Stores the configuration with the caller's context.
        _profileService.setAttributesConfiguration(configBM, authContext);

        // Returns the request body unchanged rather than re-reading the stored configuration.
        return configuration;
    }

    /**
     * Returns the default translations for all configured profile modules and attributes (fields).
     *
     * @return the translations
     */
    @RequestMapping(
            method = RequestMethod.GET,
            path = "/translation/default",
            produces = MediaType.APPLICATION_JSON_VALUE
    )
    @Operation(description = "get the translations of the configured profile attributes")
    public ImmutableMap<String, Object> getTranslation() {
        // Passed through from the service; this endpoint takes no authorization context.
        return _profileService.getProfileAttributesDefaultTranslations();
    }

    /**
     * Returns the visible profile attributes configuration for one profile
     *
     * @param profileId   the profile Id
     * @param authContext -
     * @return the profile attributes configuration
     */
    @RequestMapping(
            method = RequestMethod.GET,
            path = "/configuration/{profileId}",
            produces = MediaType.APPLICATION_JSON_VALUE
    )
    @Operation(description = "get the visible profile attributes configuration for the current user")
    public ProfileAttributesConfiguration getProfileConfiguration(
            @PathVariable("profileId") final ProfileId profileId,
            @AuthorizedContext final AuthorizationContext authContext
    ) {

        // Checks MANAGE on the caller's own tenant, not on the tenant of the requested profile.
        final Boolean isManager = authContext.may(authContext.getTenantId(), StaticPermissionAction.MANAGE);

        // Only the attributes visible for this profile to this caller.
        final de.braretix.onx.profile.model.ProfileAttributesConfiguration configBM =
                _profileService.getVisibleAttributesConfiguration(profileId, authContext);

        // The manager flag is passed into each section's conversion, so the same section can come
        // out differently for managers and non-managers.
        final ImmutableList<ProfileSectionConfiguration> sectionsBM = FluentIterable
                .from(configBM.getSections())
                .transform(section -> ProfileSectionConfiguration.FROM_BUSINESS_MODEL_FOR_PROFILE.apply(section, isManager))
                .toList();

        // Roles are reduced to their names, and the set drops duplicate names.
        final ImmutableSet<String> editableRoles = FluentIterable.from(_profileService.getEditableRolesForProfile(profileId, authContext))
                .transform(Role.TO_NAME)
                .toSet();

        // Same field lists as the general configuration.
        final ImmutableSet<String> hiddenPersonFields = _settings.getHiddenPersonFields();

        // Copied into an ImmutableSet as in the general configuration.
        final ImmutableSet<String> restrictedPersonFields = ImmutableSet
                .copyOf(_settings.getModificationRestrictedPersonFields());

        // Differs from the general configuration only in the editable role names and in using the
        // visible sections.
        return new ProfileAttributesConfiguration(
                Objects.requireNonNull(configBM.getModules()), editableRoles, sectionsBM, hiddenPersonFields, restrictedPersonFields);
    }

}
