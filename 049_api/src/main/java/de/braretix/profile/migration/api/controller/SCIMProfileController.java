/*
 * Serves SCIM user requests under /internal/profile/scim/users by mapping them onto person
 * records. GET, PUT and DELETE work on one profile id, and POST creates or updates a person
 * matched by email. Every request carries a tenantId parameter, and reads, replacements and
 * deletions are refused unless PersonTenantService lists that tenant for the person. Writes go
 * through PersonService.savePerson with a command object that builds or edits the DBPerson, with
 * feed messages suppressed. The stored person is then read back through getById to build the
 * ProfileForSCIM reply, while deletion is handed to ScimPersonService.
 */
package de.braretix.profile.migration.api.controller;

import com.google.common.collect.Iterables;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.common.shared.model.ValidatableException;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.person.business.PersonInsertCommand;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.business.PersonUpdateCommand;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.scim.business.ScimPersonService;
import de.braretix.onx.tenant.business.PersonTenantService;
import de.braretix.onx.tenant.integration.persistence.model.Tenant;
import de.braretix.profile.migration.api.model.ProfileForSCIM;
import de.braretix.profile.migration.api.model.ProfileFromSCIM;

import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * REST endpoints for reading, creating, replacing and deleting profiles via SCIM.
 */
@RestController
@ParametersAreNonnullByDefault
@RequestMapping(path = "/internal/profile/scim/users")
public class SCIMProfileController {

    private final static Logger LOG = LoggerFactory.getLogger(SCIMProfileController.class);

    @Nonnull
    private final PersonService _personService;

    /**
     * Source of all tenant membership used here, both for the access checks and for the tenant id
     * written to error logs.
     */
    @Nonnull
    private final PersonTenantService _personTenantService;

    /**
     * Used only by deleteUser.
     */
    @Nonnull
    private final ScimPersonService _scimPersonService;

    /**
     * Create a SCIMProfileController
     *
     * @param personService       the person Service
     * @param personTenantService the personTenantService
     * @param scimPersonService   the person operations of SCIM requests
     */
    @Autowired
    public SCIMProfileController(PersonService personService, PersonTenantService personTenantService,
            ScimPersonService scimPersonService) {
        _personService = personService;
        _personTenantService = personTenantService;
        _scimPersonService = scimPersonService;
    }

    /**
     * Getting a ProfileForSCIM by its corresponding ProfileId
     *
     * @param id       the ProfileId
     * @param tenantId the TenantId
     * @return the ResponseEntity containing {@link ProfileForSCIM}
     */
    @Nonnull
    @GetMapping(value = "/{id}")
    public ResponseEntity<ProfileForSCIM> getById(@PathVariable("id") ProfileId id, @RequestParam("tenantId") @Nullable TenantId tenantId) {
        // The path id is turned into a PersonId, and the reply turns the stored id back with
        // asProfileId, so both name the same record.
        final var personId = PersonId.valueOf(id);
        final var person = _personService.getPersonById(personId);
        // An unknown person gives 404 before any tenant check is made.
        if (person == null) {
            return ResponseEntity.notFound().build();
        }
        // Looked up only for the log message below.
        final var actualTenantId = getTenantIdForPerson(personId);
        // A missing tenantId, or one the person does not belong to, is answered with 500 and an
        // empty body, so no person data is returned for a foreign tenant.
        if (tenantId == null || !isPersonInTenant(personId, tenantId)) {
            LOG.error("Tried to retrieve profile from wrong tenant: ProfileId {} - Supplied TenantId: {}, Actual TenantId: {}", id, tenantId, actualTenantId);
            return new ResponseEntity<>(HttpStatus.INTERNAL_SERVER_ERROR);
        }
        // The reply echoes the requested tenantId, which the check above showed to be one of the
        // person's tenants. The uid, full name, blocked and deleted flags and image come from the
        // stored person, not from any request.
        return ResponseEntity.ok(new ProfileForSCIM(person.getId().asProfileId(), person.getUid(), tenantId, person.getFirstName(),
                person.getLastName(), person.getFullName(), person.getEmail(), person.isActive(), person.isBlocked(), person.isDeleted(),
                person.getImage()));
    }


    /**
     * Creating a user, or updating the existing one with the same email, with the specified parameters.
     *
     * @param user     the user to be created or updated
     * @param tenantId the tenantId of the user
     * @return the ResponseEntity containing {@link ProfileForSCIM}
     */
    @Nonnull
    @PostMapping
    public ResponseEntity<ProfileForSCIM> createOrUpdateUser(@RequestBody ProfileFromSCIM user, @RequestParam("tenantId") @Nullable TenantId tenantId) {
        // Matching is by email only, so a person that already has this address is replaced instead
        // of a second one being created. If that person is not in the given tenant, replaceUser
        // answers 400.
        final var person = _personService.getPersonByEmail(user.getEmail());
        // Without a tenant nothing is written and the answer is 500.
        if (tenantId == null) {
            LOG.error("Tried to create/update user without supplying a tenantId");
            return new ResponseEntity<>(HttpStatus.INTERNAL_SERVER_ERROR);
        }
        if (person == null) {
            return createUser(user, tenantId);
        } else {
            return replaceUser(person.getId().asProfileId(), tenantId, user);
        }
    }

    /**
     * Inserts a new person from the SCIM data, links it to the tenant, and answers 201 with the
     * profile read back through getById.
     */
    @Nonnull
    private ResponseEntity<ProfileForSCIM> createUser(ProfileFromSCIM user, TenantId tenantId) {
        try {
            final var insertCommand = new PersonInsertCommand() {

                @Override
                public DBPerson execute(@SuppressWarnings("unused") DBPerson currentPerson) {
                    // The insert command ignores its argument and builds a fresh DBPerson with a
                    // random uid. Only the names, email and active flag come from the request, and
                    // blocked, image and full name are not set here.
                    final var importedPerson = new DBPerson();
                    importedPerson.setUid(UUID.randomUUID());
                    importedPerson.setFirstName(user.getFirstName());
                    importedPerson.setLastName(user.getLastName());
                    importedPerson.setEmail(user.getEmail());
                    importedPerson.setActive(user.isActive());
                    return importedPerson;
                }
            };

            // A null id makes this an insert, and the returned id is needed to link the tenant.
            final var personId = _personService.savePerson(null, insertCommand, PersonService.FeedMessageControl.DONT_GENERATE_FEED_MESSAGE);
            // The link must follow the save, because getById below rejects a person who is not in
            // the tenant.
            _personTenantService.addPersonToTenant(personId, tenantId);
            // The status is set to 201, while the body is taken from the reply that getById
            // builds.
            return ResponseEntity.status(HttpStatus.CREATED).body(getById(personId.asProfileId(), tenantId).getBody());
        } catch (ValidatableException e) {
            // A ValidatableException from any step in the try yields 400 with no body.
            return ResponseEntity.status(HttpStatus.BAD_REQUEST).build();
        }
    }

    /**
     * @param id       the ProfileId for the user to be deleted
     * @param tenantId the TenantId of the user
     * @return the ResponseEntity
     */
    @Nonnull
    @DeleteMapping(value = "/{id}")
    public ResponseEntity<Void> deleteUser(@PathVariable("id") ProfileId id, @RequestParam("tenantId") @Nullable TenantId tenantId) {
        final var personId = PersonId.valueOf(id);
        // Used only in the log message below.
        final var actualTenantId = getTenantIdForPerson(personId);
        // Same tenant rule as getById, but an unknown id is not checked first, so a person with no
        // tenants fails the membership test and gets 500 rather than 404.
        if (tenantId == null || !isPersonInTenant(personId, tenantId)) {
            LOG.error("Tried to delete profile from wrong tenant: ProfileId {} - Supplied TenantId: {}, Actual TenantId: {}", id, tenantId, actualTenantId);
            return new ResponseEntity<>(HttpStatus.INTERNAL_SERVER_ERROR);
        }
        // On success the reply is 200 with an empty body.
        _scimPersonService.deleteFromScim(personId);
        return ResponseEntity.ok().build();
    }

    /**
     * @param id          the ProfileId of the user
     * @param tenantId    the TenantId of the user
     * @param replacement the ProfileFromSCIM containing all the user information
     * @return the ResponseEntity containing the {@link ProfileForSCIM}
     */
    @Nonnull
    @PutMapping(value = "/{id}")
    public ResponseEntity<ProfileForSCIM> replaceUser(@PathVariable("id") ProfileId id, @RequestParam("tenantId") @Nullable TenantId tenantId, @RequestBody
    ProfileFromSCIM replacement) {
        try {
            final var personId = PersonId.valueOf(id);
            // Collects all tenant ids of the person. An empty set makes the membership check below
            // fail.
            Set<TenantId> tenantIds = _personTenantService.getPersonTenants(personId).stream()
                    .map(Tenant::getId)
                    .collect(Collectors.toSet());

            // Unlike getById and deleteUser, a tenant mismatch here gives 400 rather than 500.
            if (!tenantIds.contains(tenantId)) {
                LOG.error("Person {} is not a member in tenant {}", id, tenantId);
                return ResponseEntity.status(HttpStatus.BAD_REQUEST).build();
            }

            final var updateCommand = new PersonUpdateCommand() {

                @Override
                public DBPerson execute(DBPerson currentPerson) {
                    // The update edits the loaded person in place, overwriting first name, last
                    // name, email and active flag and keeping every other stored field.
                    currentPerson.setFirstName(replacement.getFirstName());
                    currentPerson.setLastName(replacement.getLastName());
                    currentPerson.setEmail(replacement.getEmail());
                    currentPerson.setActive(replacement.isActive());
                    return currentPerson;
                }
            };

            // Feed messages are suppressed here as they are in createUser.
            _personService.savePerson(personId, updateCommand, PersonService.FeedMessageControl.DONT_GENERATE_FEED_MESSAGE);
        } catch (ValidatableException e) {
            LOG.error(e.getMessage());
            return ResponseEntity.status(HttpStatus.BAD_REQUEST).build();
        }
        // The reply is read back through getById, so it shows the stored state and repeats that
        // method's 404 and tenant checks.
        return getById(id, tenantId);
    }

    /**
     * Returns one tenant id of the person, or null when there is none. With several tenants the
     * pick follows the set's iteration order, which is enough because the value only appears in
     * log messages.
     */
    @CheckForNull
    private TenantId getTenantIdForPerson(PersonId personId) {
        final var tenantIds = _personTenantService.getPersonTenants(personId).stream()
                .map(Tenant::getId)
                .collect(Collectors.toSet());
        return Iterables.getFirst(tenantIds, null);
    }

    /**
     * True when any of the person's tenants has the given id, and false for a person with no
     * tenants.
     */
    private boolean isPersonInTenant(PersonId personId, TenantId tenantId) {
        return _personTenantService.getPersonTenants(personId).stream()
                .map(Tenant::getId)
                .anyMatch(tenantId::equals);
    }
}
