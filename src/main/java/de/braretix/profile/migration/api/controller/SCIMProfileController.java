/*
 * Exposes tenant-scoped HTTP endpoints under /internal/profile/scim/users that read, upsert,
 * replace and delete person profiles for a SCIM client. Each request names a tenant through the
 * tenantId parameter, and an existing profile is read, replaced or deleted only when its stored
 * tenant equals that tenant; otherwise the call throws. Writes save the person through
 * PersonService without a feed message, then store an external-id mapping stamped by the injected
 * clock and publish it. Create and replace responses come from calling getById again, so they show
 * what was stored.
 */
package de.braretix.profile.migration.api.controller;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.common.shared.model.ValidatableException;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.migration.business.model.ImportMethod;
import de.braretix.onx.migration.integration.persistence.PersonImportMappingDAO;
import de.braretix.onx.person.business.PersonExternalIdPublisher;
import de.braretix.onx.person.business.PersonInsertCommand;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.business.PersonUpdateCommand;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.scim.business.ScimPersonService;
import de.braretix.api.profilemigration.exception.SCIMInvalidTenantException;
import de.braretix.api.profilemigration.exception.SCIMResourceNotFoundException;
import de.braretix.api.profilemigration.exception.SCIMUserValidationException;
import de.braretix.api.profilemigration.model.ProfileForSCIM;
import de.braretix.api.profilemigration.model.ProfileFromSCIM;

import java.time.Clock;
import java.time.Instant;
import java.util.Date;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import org.jspecify.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(path = "/internal/profile/scim/users")
public class SCIMProfileController {
	private static final Logger LOG = LoggerFactory.getLogger(
		SCIMProfileController.class);

	private final PersonService _personService;
	private final ScimPersonService _scimPersonService;
	/**
	 * Maps external ids to person ids per tenant; lookups read it, and create and replace rewrite
	 * it.
	 */
	private final PersonImportMappingDAO _externalIdDAO;
	private final PersonExternalIdPublisher _personExternalIdPublisher;
	/**
	 * Supplies the timestamp stored with each external-id mapping.
	 */
	private final Clock _clock;
	private final PasswordEncoder _passwordEncoder;

	@Autowired
	public SCIMProfileController(
		final PersonService personService,
		final ScimPersonService scimPersonService,
		final PersonImportMappingDAO externalIdDAO,
		final PersonExternalIdPublisher personExternalIdPublisher,
		final Clock clock,
		final PasswordEncoder passwordEncoder)
	{
		_personService = personService;
		_scimPersonService = scimPersonService;
		_externalIdDAO = externalIdDAO;
		_personExternalIdPublisher = personExternalIdPublisher;
		_clock = clock;
		_passwordEncoder = passwordEncoder;
	}

	/**
	 * A missing profile and a tenant mismatch both end in a not-found exception, so the caller
	 * cannot tell whether the id exists in another tenant.
	 */
	@GetMapping("/{id}")
	public ResponseEntity<ProfileForSCIM> getById(
		@PathVariable("id")
		final ProfileId id,
		@RequestParam("tenantId")
		final @Nullable TenantId tenantId)
	{
		final PersonId personId = PersonId.valueOf(id);
		final DBPerson person = _personService.getPersonById(personId);
		if (person == null) {
			throw new SCIMResourceNotFoundException(
				String.format("Tried to retrieve profile %s, but was not found in database", id));
		}
		final TenantId actualTenantId = person.getTenantId();
		// A null tenantId also takes the else branch and reports "null" as the supplied tenant.
		if (tenantId != null && tenantId.equals(actualTenantId)) {
			final String externalId = _externalIdDAO.getExternalId(personId);
			// The stored email must be non-null; a person without one makes this throw
			// NullPointerException instead of building a response.
			return ResponseEntity.ok(new ProfileForSCIM(
				externalId,
				person.getId().asProfileId(),
				person.getUid().getId(),
				tenantId,
				person.getFirstName(),
				person.getLastName(),
				person.getFullName(),
				person.getTitle(),
				person.getAdditionalTitle(),
				Objects.requireNonNull(person.getEmail()),
				person.isActive(),
				person.isBlocked(),
				person.isDeleted(),
				person.getImage()
			));
		} else {
			throw new SCIMResourceNotFoundException(
				String.format(
					"Tried to retrieve profile from wrong tenant: ProfileId %s - Supplied TenantId: %s, Actual TenantId: %s",
					id,
					tenantId,
					actualTenantId));
		}
	}

	/**
	 * Upserts a profile in this order: require a tenant, find an existing profile, create when
	 * there is none or it is deleted, reject a profile held by another tenant, and otherwise
	 * replace it. Under Spring's default rules, an unchecked exception rolls back the mapping
	 * changes made so far.
	 */
	@PostMapping
	@Transactional
	public ResponseEntity<ProfileForSCIM> createOrUpdateUser(
		@RequestBody
		final ProfileFromSCIM user,
		@RequestParam("tenantId")
		@Nullable final TenantId tenantId)
	{
		if (tenantId == null) {
			throw new SCIMUserValidationException("Tried to create/update user without supplying a tenantId");
		}

		final DBPerson person = getExistingProfile(user, tenantId);

		if (person == null) {
			return createUser(user, tenantId);
		}

		if (person.isDeleted()) {
			LOG.info("Profile marked as 'deleted' found for user with id {}. Removing importedperson mapping.", person.getId());
			// The old mapping is dropped so that the external id can be mapped to the newly
			// created person instead of the deleted one.
			_externalIdDAO.removeIdMapping(person.getId());
			return createUser(user, tenantId);
		}

		// Rather than moving the profile between tenants, a profile held by another tenant is
		// rejected as a conflict.
		if (!tenantId.equals(person.getTenantId())) {
			throw new SCIMInvalidTenantException(
				String.format(
					"Account with id %s is already present in tenant %s, but tried to add it in tenant %s",
					person.getId(),
					person.getTenantId(),
					tenantId));
		}

		// This is a direct self-call, so it runs inside the current transaction and not through
		// the Spring proxy. replaceUser re-checks its inputs, so a profile matched only by email
		// with no externalId in the request fails there with a validation error.
		return replaceUser(person.getId().asProfileId(), tenantId, user);
	}

	/**
	 * The external-id mapping takes precedence. Email is looked up only when the request has no
	 * externalId or the mapping has no entry for it. A mapping that points to a missing person
	 * returns null, which leads to a new profile, with no fallback to email.
	 */
	private @Nullable DBPerson getExistingProfile(
		final ProfileFromSCIM user,
		final TenantId tenantId)
	{
		final String externalId = user.externalId();
		final PersonId internalId = externalId == null
			? null
			: _externalIdDAO.getInternalId(externalId, tenantId);

		final DBPerson existingProfile;
		if (internalId != null) {
			existingProfile = _personService.getPersonById(internalId);
		} else {
			existingProfile = _personService
				.getPersonByEmailAndTenant(user.email(), tenantId);
		}

		return existingProfile;
	}

	/**
	 * A new profile needs an externalId. The personId returned by savePerson is needed before the
	 * mapping can be inserted, the mapping published and the tenant membership published. The
	 * response has status 201 and the body from getById.
	 */
	private ResponseEntity<ProfileForSCIM> createUser(
		final ProfileFromSCIM user,
		final TenantId tenantId)
	{
		final String externalId = user.externalId();
		if (externalId == null) {
			throw new SCIMUserValidationException(
				String.format("ExternalId is mandatory for creating a new user, was missing for user %s", user.email()));
		}

		try {
			final PersonInsertCommand insertCommand = new PersonInsertCommand()
			{
				// The passed-in person is ignored; a fresh DBPerson gets a random uid and the
				// request's tenant before attributes are copied.
				@Override
				public DBPerson execute(final DBPerson ignored)
				{
					final DBPerson importedPerson = new DBPerson();

					importedPerson.setUid(UUID.randomUUID());
					importedPerson.setTenantId(tenantId);

					return setProfileAttributes(importedPerson, user);
				}
			};
			final PersonId personId = _personService.savePerson(
				null,
				insertCommand,
				PersonService.FeedMessageControl.DONT_GENERATE_FEED_MESSAGE);
			_externalIdDAO.insertIdMapping(
				personId,
				externalId,
				Date.from(Instant.now(_clock)),
				ImportMethod.SCIM,
				tenantId);
			this._personExternalIdPublisher.publishMapping(personId, externalId, tenantId);
			_personService.publishTenantMembership(personId, tenantId);
			// getById re-reads the saved person, and its tenant check passes because the tenant
			// was just set.
			return ResponseEntity.status(HttpStatus.CREATED)
				.body(getById(personId.asProfileId(), tenantId).getBody());
		} catch (final ValidatableException e) {
			throw new SCIMUserValidationException("Error creating user.", e);
		}
	}

	/**
	 * Overwrites names, titles, email and active flag from the request, so absent values replace
	 * stored ones. honorificPrefix maps to title and honorificSuffix to additionalTitle. The
	 * password is hashed only when supplied, so a replace without a password keeps the old hash.
	 * Returns the same instance it received.
	 */
	private DBPerson setProfileAttributes(
		final DBPerson profile,
		final ProfileFromSCIM input)
	{
		profile.setFirstName(input.firstName());
		profile.setLastName(input.lastName());
		profile.setTitle(input.honorificPrefix());
		profile.setAdditionalTitle(input.honorificSuffix());
		profile.setEmail(input.email());
		profile.setActive(input.active());

		Optional.ofNullable(input.password())
			.map(_passwordEncoder::encode)
			.ifPresent(profile::setPasswordHash);

		return profile;
	}

	/**
	 * A missing profile is logged and answered with 200, so repeating a delete succeeds. A null or
	 * different tenant is reported as not found, and the actual deletion is left to
	 * ScimPersonService.
	 */
	@DeleteMapping("/{id}")
	public ResponseEntity<Void> deleteUser(
		@PathVariable("id")
		final ProfileId id,
		@RequestParam("tenantId")
		final @Nullable TenantId tenantId)
	{
		final PersonId personId = PersonId.valueOf(id);
		final DBPerson person = _personService.getPersonById(personId);
		if (person == null) {
			LOG.warn("Tried to delete profile {}, but was not found in database", id);
			return ResponseEntity.ok().build();
		}
		final TenantId actualTenantId = person.getTenantId();
		if (tenantId != null && tenantId.equals(actualTenantId)) {
			_scimPersonService.deleteFromScim(personId);
			return ResponseEntity.ok().build();
		} else {
			throw new SCIMResourceNotFoundException(
				String.format(
					"Tried to delete profile from wrong tenant: ProfileId %s - Supplied TenantId: %s, Actual TenantId: %s",
					id,
					tenantId,
					actualTenantId));
		}
	}

	/**
	 * Checks run in order: the person exists, then a tenant is supplied, then the tenant matches,
	 * then an externalId is present. For example, an unknown id with no tenant gives not found,
	 * not a validation error. After saving, the mapping is rebuilt with a new timestamp and
	 * published, and the response comes from getById with status 200.
	 */
	@PutMapping("/{id}")
	@Transactional
	public ResponseEntity<ProfileForSCIM> replaceUser(
		@PathVariable("id")
		final ProfileId id,
		@RequestParam("tenantId")
		final @Nullable TenantId tenantId,
		@RequestBody
		final ProfileFromSCIM replacement)
	{
		try {
			final PersonId personId = PersonId.valueOf(id);
			final DBPerson person = _personService.getPersonById(personId);
			final String externalId = replacement.externalId();

			if (person == null) {
				throw new SCIMResourceNotFoundException(
					String.format(
						"Tried to replace profile %s, but was not found in database", id));
			}
			if (tenantId == null) {
				throw new SCIMUserValidationException(
					String.format("Tried to replace profile %s without supplying a tenant", id));
			}
			if (!tenantId.equals(person.getTenantId())) {
				throw new SCIMResourceNotFoundException(
					String.format("Person %s is not a member in tenant %s", id, tenantId));
			}
			if (externalId == null) {
				throw new SCIMUserValidationException(
					String.format("Tried to replace profile %s without providing an external id.", id));
			}

			final PersonUpdateCommand updateCommand = new PersonUpdateCommand()
			{
				@Override
				public DBPerson execute(final DBPerson existing)
				{
					return setProfileAttributes(existing, replacement);
				}
			};
			_personService.savePerson(
				personId,
				updateCommand,
				PersonService.FeedMessageControl.DONT_GENERATE_FEED_MESSAGE);

			// replace the external id mapping with the supplied one
			_externalIdDAO.removeIdMapping(personId);
			_externalIdDAO.insertIdMapping(
				personId,
				externalId,
				Date.from(Instant.now(_clock)),
				ImportMethod.SCIM,
				tenantId);
			this._personExternalIdPublisher.publishMapping(personId, externalId, tenantId);
		} catch (final ValidatableException e) {
			throw new SCIMUserValidationException("Error replacing user.", e);
		}

		// Re-reads the stored profile, so the response includes the rebuilt mapping's external id.
		return getById(id, tenantId);
	}
}
