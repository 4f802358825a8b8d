/*
 * Serves REST endpoints that read and replace the profile attributes configuration and return its
 * default translations. Read endpoints load a business-model configuration from ProfileService,
 * convert each section with ProfileSectionConfiguration.FROM_BUSINESS_MODEL, and add the hidden
 * and modification-restricted person field names taken from Settings. The update endpoint converts
 * sections the other way with TO_BUSINESS_MODEL before storing them. The request's authorization
 * context goes into every service call that accepts one.
 */
package de.braretix.profile.api.controller;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.authorization.common.AuthorizedContext;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.common.shared.model.Role;
import de.braretix.onx.profile.business.ProfileService;
import de.braretix.profile.api.model.ProfileAttributesConfiguration;
import de.braretix.profile.api.model.ProfileSectionConfiguration;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
@ParametersAreNonnullByDefault
@RequestMapping(path = "/profile/api/v1/attributes")
@Tag(name = "Profile Attributes")
public class ProfileAttributesController {
	private final ProfileService _profileService;
	private final Settings _settings;

	@Autowired
	public ProfileAttributesController(
		final ProfileService profileService,
		final Settings settings) {
		_profileService = profileService;
		_settings = settings;
	}

	@RequestMapping(
		method = RequestMethod.GET,
		path = { "/configuration" },
		produces = { "application/json" })
	@Nonnull
	@Operation(description = "get the general profile attributes configuration")
	public ProfileAttributesConfiguration getConfiguration(@AuthorizedContext final AuthorizationContext authContext) {
		// The service call receives the authorization context, so any access decision for the
		// editable configuration rests with ProfileService.
		final de.braretix.onx.profile.model.ProfileAttributesConfiguration configBM = _profileService.getAttributesConfigurationForEditing(
			authContext);

		// Section order follows the business model; FluentIterable.toList keeps it in an immutable
		// list.
		final ImmutableList<ProfileSectionConfiguration> sectionsBM = FluentIterable.from(configBM.getSections())
			.transform(ProfileSectionConfiguration.FROM_BUSINESS_MODEL)
			.toList();

		final ImmutableSet<String> hiddenPersonFields = _settings.getHiddenPersonFields();
		// Copied into an ImmutableSet to fit the response constructor; duplicate names collapse to
		// one entry.
		final ImmutableSet<String> restrictedPersonFields = ImmutableSet.copyOf(_settings.getModificationRestrictedPersonFields());

		// The editable-roles argument is null here because this general view has no profile to
		// compute roles for; getProfileConfiguration fills that slot.
		return new ProfileAttributesConfiguration(configBM.getModules(), null, sectionsBM, hiddenPersonFields, restrictedPersonFields);
	}

	@RequestMapping(
		method = RequestMethod.PUT,
		path = { "/configuration" },
		produces = { "application/json" })
	@Nonnull
	@Operation(description = "updates the general profile attributes configuration")
	public ProfileAttributesConfiguration updateConfiguration(@RequestBody final ProfileAttributesConfiguration configuration,
																														@AuthorizedContext final AuthorizationContext authContext) {
		// Only modules and sections reach the business model; editable roles, hidden fields and
		// restricted fields in the request body are not stored.
		final ImmutableList<de.braretix.onx.profile.model.ProfileSectionConfiguration> sectionsBM = FluentIterable.from(
			configuration.getSections()).transform(ProfileSectionConfiguration.TO_BUSINESS_MODEL).toList();
		final de.braretix.onx.profile.model.ProfileAttributesConfiguration
			configBM = new de.braretix.onx.profile.model.ProfileAttributesConfiguration(configuration.getModules(), sectionsBM);

		// Must run before returning, because a failure while saving should reach the caller rather
		// than an echoed configuration.
		_profileService.setAttributesConfiguration(configBM, authContext);
		// The response echoes the request body instead of reloading the stored configuration.
		return configuration;
	}

	@RequestMapping(
		method = RequestMethod.GET,
		path = { "/translation/default" },
		produces = { "application/json" })
	@Nonnull
	@Operation(description = "get the translations of the configured profile attributes")
	public ImmutableMap<String, Object> getTranslation() {
		// Takes no authorization context, so the result depends only on the service and not on the
		// caller.
		return _profileService.getProfileAttributesDefaultTranslations();
	}

	@RequestMapping(
		method = RequestMethod.GET,
		path = { "/configuration/{profileId}" },
		produces = { "application/json" })
	@Nonnull
	@Operation(description = "get the visible profile attributes configuration for the current user")
	public ProfileAttributesConfiguration getProfileConfiguration(
		@PathVariable("profileId") final ProfileId profileId,
		@AuthorizedContext final AuthorizationContext authContext) {
		// Loads only the attributes visible for this profile to the current caller, unlike the
		// editing configuration above.
		final de.braretix.onx.profile.model.ProfileAttributesConfiguration configBM = _profileService.getVisibleAttributesConfiguration(
			profileId,
			authContext);

		final ImmutableList<ProfileSectionConfiguration> sectionsBM = FluentIterable.from(configBM.getSections())
			.transform(ProfileSectionConfiguration.FROM_BUSINESS_MODEL)
			.toList();

		// Each Role is mapped to its name with Role.TO_NAME, and toSet drops duplicates, so two
		// equal roles yield one name.
		final ImmutableSet<String> editableRoles = FluentIterable.from(_profileService.getEditableRolesForProfile(profileId, authContext))
			.transform(Role.TO_NAME)
			.toSet();

		final ImmutableSet<String> hiddenPersonFields = _settings.getHiddenPersonFields();
		final ImmutableSet<String> restrictedPersonFields = ImmutableSet.copyOf(_settings.getModificationRestrictedPersonFields());

		// Unlike getConfiguration, this response carries the computed editable role names beside
		// the same hidden and restricted field sets.
		return new ProfileAttributesConfiguration(configBM.getModules(), editableRoles, sectionsBM, hiddenPersonFields, restrictedPersonFields);
	}
}
