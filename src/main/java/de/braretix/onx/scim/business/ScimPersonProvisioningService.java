/*
 * Provisions SCIM user profiles into the person store, scoped by tenant. createOrUpdate looks for
 * an existing person, first through the external-id mapping and then by email within the tenant.
 * It then inserts a new person, re-creates one whose match is flagged deleted, rejects a match
 * owned by another tenant, or replaces the match's attributes. Both write paths save the person
 * without a feed message, rewrite and publish the external-id mapping, apply the optional profile
 * picture and reload the result through byId. Views pair the stored person with its mapped
 * external id, and a tenant mismatch is reported like a missing person.
 */
package de.braretix.onx.scim.business;

import com.unboundid.scim2.common.exceptions.BadRequestException;
import com.unboundid.scim2.common.exceptions.ResourceConflictException;
import com.unboundid.scim2.common.exceptions.ResourceNotFoundException;
import com.unboundid.scim2.common.exceptions.ScimException;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.PersonUid;
import de.braretix.onx.common.shared.model.ValidatableException;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.migration.business.model.ImportMethod;
import de.braretix.onx.migration.integration.persistence.PersonImportMappingDAO;
import de.braretix.onx.person.business.PersonExternalIdPublisher;
import de.braretix.onx.person.business.PersonInsertCommand;
import de.braretix.onx.person.business.PersonReadDataService;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.business.PersonUpdateCommand;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.scim.model.ProfilePicture;
import de.braretix.onx.scim.model.ProfilePictureUpdate;
import de.braretix.onx.scim.model.ScimProfileInput;

import java.time.Clock;
import java.time.Instant;
import java.util.Base64;
import java.util.Date;
import java.util.Objects;
import java.util.Optional;

import org.jspecify.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.stereotype.Service;

@Service
public class ScimPersonProvisioningService {

    private static final Logger LOG = LoggerFactory.getLogger(ScimPersonProvisioningService.class);

    private final PersonService _personService;

    private final PersonReadDataService _personReadDataService;

    private final ScimPersonService _scimPersonService;

    /**
     * Stores the link between a person id and the SCIM external id per tenant, together with a
     * timestamp and the import method; lookups go both ways (external id to person id, and person
     * id to external id).
     */
    private final PersonImportMappingDAO _externalIdDAO;

    private final PersonExternalIdPublisher _personExternalIdPublisher;

    /**
     * Mapping timestamps are taken from this injected clock rather than read from the system time
     * directly.
     */
    private final Clock _clock;

    /**
     * Encodes incoming plaintext passwords, so that only the resulting hash is set on the person.
     */
    private final PasswordEncoder _passwordEncoder;

    @Autowired
    public ScimPersonProvisioningService(
            final PersonService personService,
            final PersonReadDataService personReadDataService,
            final ScimPersonService scimPersonService,
            final PersonImportMappingDAO externalIdDAO,
            final PersonExternalIdPublisher personExternalIdPublisher,
            final Clock clock,
            final PasswordEncoder passwordEncoder
    ) {
        _personService = personService;
        _personReadDataService = personReadDataService;
        _scimPersonService = scimPersonService;
        _externalIdDAO = externalIdDAO;
        _personExternalIdPublisher = personExternalIdPublisher;
        _clock = clock;
        _passwordEncoder = passwordEncoder;
    }

    /**
     * Decides between insert and update for an incoming profile. A person found by mapping or
     * email who belongs to a different tenant raises a conflict rather than being moved or
     * duplicated into the requested tenant.
     */
    public ScimPersonView createOrUpdate(final ScimProfileInput user, final TenantId tenantId)
            throws ScimException {
        DBPerson person = findExisting(user, tenantId);

        if (person == null) {
            return create(user, tenantId);
        }

        // A deleted match is not revived; its old mapping is dropped so that the external id
        // afterwards points at the freshly created person rather than the deleted one.
        if (person.isDeleted()) {
            LOG.info(
                    "Profile marked as 'deleted' found for user with id {}. Removing importedperson mapping.",
                    person.getId());

            _externalIdDAO.removeIdMapping(person.getId());
            return create(user, tenantId);
        }

        if (!tenantId.equals(person.getTenantId())) {
            throw new ResourceConflictException(
                    String.format(
                            "Account with id %s is already present in tenant %s, but tried to add it in tenant %s",
                            person.getId(), person.getTenantId(), tenantId));
        }

        return replace(person.getId(), user, tenantId);
    }

    /**
     * Overwrites an existing person's profile from the input. A missing person and a person of
     * another tenant both yield ResourceNotFoundException, so callers cannot tell the two apart.
     */
    public ScimPersonView replace(
            final PersonId personId,
            final ScimProfileInput replacement,
            final TenantId tenantId
    ) throws ScimException {
        DBPerson person = _personService.getPersonById(personId);
        if (person == null) {
            throw new ResourceNotFoundException(
                    String.format(
                            "Tried to replace profile %s, but was not found in database",
                            personId));
        }

        if (!tenantId.equals(person.getTenantId())) {
            throw new ResourceNotFoundException(
                    String.format(
                            "Person %s is not a member in tenant %s", personId, tenantId));
        }

        final String externalId = replacement.externalId();
        try {
            // The update command copies the SCIM attributes onto the loaded person; the stored
            // password hash changes only when the input carries a password.
            PersonUpdateCommand updateCommand = new PersonUpdateCommand() {
                @Override
                @SuppressWarnings("NullAway")
                public DBPerson execute(DBPerson existing) {
                    return setProfileAttributes(existing, replacement);
                }
            };
            _personService.savePerson(
                    personId, updateCommand, PersonService.FeedMessageControl.DONT_GENERATE_FEED_MESSAGE);
            // The mapping is removed and inserted again rather than edited, so a changed external
            // id replaces the old one and an unchanged one gets a fresh timestamp.
            _externalIdDAO.removeIdMapping(personId);
            _externalIdDAO.insertIdMapping(
                    personId, externalId, Date.from(Instant.now(_clock)), ImportMethod.SCIM, tenantId);
            _personExternalIdPublisher.publishMapping(personId, externalId, tenantId);
            updateProfilePicture(personId, replacement.profilePicture());
        } catch (ValidatableException e) {
            throw new BadRequestException(
                            "Error replacing user.", "invalidValue", e);
        }
        // Reloads through byId so the returned view reflects the saved attributes and the new
        // external id.
        return byId(personId, tenantId);
    }

    /**
     * Deleting an unknown person only logs a warning and returns, so a repeated delete does not
     * fail; a person of another tenant is reported as not found.
     */
    public void delete(final PersonId personId, final TenantId tenantId) throws ScimException {
        DBPerson person = _personService.getPersonById(personId);
        if (person == null) {
            LOG.warn("Tried to delete profile {}, but was not found in database", personId);
            return;
        }
        if (!tenantId.equals(person.getTenantId())) {
            throw new ResourceNotFoundException(
                    String.format(
                            "Tried to delete profile from wrong tenant: "
                                    + "PersonId %s - Supplied TenantId: %s, Actual TenantId: %s",
                            personId, tenantId, person.getTenantId()));
        }
        _scimPersonService.deleteBypassingScimProtection(personId);
    }

    /**
     * Returns null for a missing, deleted or foreign-tenant person. Unlike byId, this method also
     * filters out deleted persons.
     */
    public @Nullable ScimPersonView byUid(final PersonUid uid, final TenantId tenantId) {
        DBPerson person = _personReadDataService.getPersonByUid(uid);
        if (person == null || person.isDeleted() || !tenantId.equals(person.getTenantId())) {
            return null;
        }
        return toScimPersonView(person, tenantId);
    }

    public ScimPersonView byId(final PersonId personId, final TenantId tenantId) throws ScimException {
        DBPerson person = _personService.getPersonById(personId);
        if (person == null || !tenantId.equals(person.getTenantId())) {
            throw new ResourceNotFoundException(
                    String.format(
                            "Tried to retrieve profile %s, but was not found in tenant %s",
                            personId, tenantId));
        }
        return toScimPersonView(person, tenantId);
    }

    /**
     * Inserts a new person with a random uid in the given tenant. Tenant membership is published
     * only on this path, and not on replace.
     */
    private ScimPersonView create(final ScimProfileInput user, final TenantId tenantId)
            throws ScimException {
        String externalId = user.externalId();
        try {
            PersonInsertCommand insertCommand = new PersonInsertCommand() {
                @Override
                @SuppressWarnings("NullAway")
                public DBPerson execute(DBPerson ignored) {
                    DBPerson importedPerson = new DBPerson();
                    importedPerson.setUid(PersonUid.random());
                    importedPerson.setTenantId(tenantId);
                    return setProfileAttributes(importedPerson, user);
                }
            };

            // No id is passed, so savePerson inserts through the command and returns the new
            // person's id, which the mapping, the publication and the reload all need.
            PersonId personId = _personService.savePerson(
                    null, insertCommand, PersonService.FeedMessageControl.DONT_GENERATE_FEED_MESSAGE);
            _externalIdDAO.insertIdMapping(
                    personId, externalId, Date.from(Instant.now(_clock)), ImportMethod.SCIM, tenantId);
            _personExternalIdPublisher.publishMapping(personId, externalId, tenantId);
            _personService.publishTenantMembership(personId, tenantId);
            updateProfilePicture(personId, user.profilePicture());
            return byId(personId, tenantId);
        } catch (ValidatableException e) {
            throw new BadRequestException(
                            "Error creating user.", "invalidValue", e);
        }
    }

    /**
     * An external-id mapping takes precedence over email. If a mapping exists but its person
     * cannot be loaded, the result is null and the caller creates a new person, with no email
     * fallback. If there is no mapping, a person with the same email in the tenant is adopted.
     */
    private @Nullable DBPerson findExisting(final ScimProfileInput user, final TenantId tenantId) {
        PersonId internalId = _externalIdDAO.getInternalId(user.externalId(), tenantId);
        return internalId != null
                ? _personService.getPersonById(internalId)
                : _personService.getPersonByEmailAndTenant(user.email(), tenantId);
    }

    /**
     * A null update leaves the picture unchanged, while a delete request removes it. Otherwise the
     * base64 payload is decoded and stored with its MIME type; undecodable data becomes a 400
     * invalidValue.
     */
    private void updateProfilePicture(final PersonId personId,
        final @Nullable ProfilePictureUpdate update)
            throws ValidatableException, ScimException {
        if (update == null) {
            return;
        }

        if (update.delete()) {
            _scimPersonService.deleteImageFromScim(personId);
            return;
        }

        // An update that is not a delete must carry a picture; otherwise this throws
        // NullPointerException.
        ProfilePicture picture = Objects.requireNonNull(update.picture());
        final byte[] imageData;
        try {
            imageData = Base64.getDecoder().decode(picture.data());
        } catch (IllegalArgumentException e) {
            throw new BadRequestException(
                    String.format("Profile picture of profile %s is not valid base64.", personId),
                    "invalidValue", e);
        }

        _scimPersonService.updateImageFromScim(personId, picture.mimeType(), imageData);
    }

    /**
     * Names, titles, email and the active flag are overwritten with the input values as given. The
     * password is the only field skipped when it is absent.
     */
    private DBPerson setProfileAttributes(final DBPerson profile, final ScimProfileInput input) {
        profile.setFirstName(input.firstName());
        profile.setLastName(input.lastName());
        profile.setTitle(input.honorificPrefix());
        profile.setAdditionalTitle(input.honorificSuffix());
        profile.setEmail(input.email());
        profile.setActive(input.active());
        Optional.ofNullable(input.password()).map(_passwordEncoder::encode)
                .ifPresent(profile::setPasswordHash);
        return profile;
    }

    /**
     * Failures while reading the external id are rewrapped with the person id, and a person
     * without an email fails fast here, since the view requires an email.
     */
    private ScimPersonView toScimPersonView(final DBPerson person, final TenantId tenantId) {
        final String externalId;
        try {
            externalId = _externalIdDAO.getExternalId(person.getId());
        } catch (RuntimeException e) {
            throw new IllegalStateException(
                    "Could not read external id of person " + person.getId(), e);
        }
        return new ScimPersonView(
                person.getId(),
                person.getUid(),
                externalId,
                tenantId,
                Objects.requireNonNull(person.getEmail()),
                person.getFullName(),
                person.getFirstName(),
                person.getLastName(),
                person.getTitle(),
                person.getAdditionalTitle(),
                person.getImage(),
                person.isActive(),
                person.isBlocked(),
                person.isDeleted());
    }
}
