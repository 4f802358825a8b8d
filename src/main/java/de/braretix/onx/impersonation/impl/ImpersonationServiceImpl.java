/*
 * Issues a short-lived login JWT that lets a permitted caller act as another person. becomeUser
 * runs a fixed chain of gates: the caller must hold BECOME_USER, the target must exist, pass the
 * user details checker, hold none of the forbidden roles and belong to exactly one tenant. Only
 * then is the token created for that person and tenant. Failures from the checker and the role
 * query collapse into one generic denial.
 */
package de.braretix.onx.impersonation.impl;

import com.ellebex.toro.common.shared.model.PermissionDeniedException;
import com.ellebex.toro.common.shared.model.ServiceException;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.authorization.business.AuthorizationCheckContext;
import de.braretix.onx.authorization.business.NotFound;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.action.StaticAction;
import de.braretix.onx.impersonation.ImpersonationService;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.security.SecurityUtils;
import de.braretix.onx.security.jwt.JwtConfigurationException;
import de.braretix.onx.security.jwt.JwtService;
import de.braretix.onx.security.model.JustConnectUser;
import de.braretix.onx.tenant.business.PersonTenantService;
import de.braretix.onx.tenant.integration.persistence.model.Tenant;
import de.braretix.permission.client.model.AuthorizationResult;
import de.braretix.permission.client.model.Role;
import de.braretix.permission.client.rest.PermissionRequestConnector;

import java.util.Set;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.userdetails.UserDetailsChecker;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class ImpersonationServiceImpl implements ImpersonationService {

    /**
     * Passed as the lifetime argument of createLoginJWT for every impersonation token.
     */
    public static final int IMPERSONATING_SESSION_LIFETIME_MINUTES = 10;

    /**
     * Each of these roles is queried against the target's profile role; a single OK result blocks
     * impersonation.
     */
    public static final Set<Role> FORBIDDEN_ROLES = Set.of(
        Role.SUPERADMIN,
        Role.create("BACKENDADMIN")
    );

    private final PersonService _personService;
    private final PersonTenantService _personTenantService;
    private final JwtService _jwtService;
    private final UserDetailsChecker _userValidator;
    private final PermissionRequestConnector _permissionRequestConnector;

    public ImpersonationServiceImpl(PersonService personService, PersonTenantService personTenantService, JwtService jwtService, UserDetailsChecker userValidator, PermissionRequestConnector permissionRequestConnector) {
        _personService = personService;
        _personTenantService = personTenantService;
        _jwtService = jwtService;
        _userValidator = userValidator;
        _permissionRequestConnector = permissionRequestConnector;
    }

    @Override
    public String becomeUser(AuthorizationCheckContext authCtx, PersonId personId) {
        // Runs before any lookup, so a caller without the action is rejected before learning
        // whether the person exists.
        authCtx.check(StaticAction.BECOME_USER);

        DBPerson targetPerson = _personService.getPersonById(personId);
        if (targetPerson == null) {
            throw new NotFound(Set.of(Role.profileRole(personId.getId())));
        }

        JustConnectUser userDetails = SecurityUtils.getJustConnectUser(targetPerson);
        try {
            // The details check runs before the remote role query. Both failure kinds are rethrown
            // with the same message, so the caller cannot tell which gate failed.
            _userValidator.check(userDetails);
            checkForbiddenRoles(targetPerson.getId());
        } catch (AuthenticationException | PermissionDeniedException e) {
            throw new PermissionDeniedException("User is not allowed to be impersonated.");
        }

        ImmutableSet<Tenant> personTenants = _personTenantService.getPersonTenants(targetPerson.getId());
        // Zero tenants or, for example, two tenants are both rejected, because the token carries
        // exactly one tenant id.
        if (personTenants.size() != 1) {
            throw new PermissionDeniedException("User can not be impersonated due to not belonging to exactly one tenant.");
        }

        // The size check above leaves exactly one element, so get() finds a value.
        Tenant personTenant = personTenants.stream().findFirst().get();
        try {
            return _jwtService
                .createLoginJWT(
                    targetPerson.getId(), personTenant.getId(), IMPERSONATING_SESSION_LIFETIME_MINUTES
                );
        } catch (JwtConfigurationException e) {
            // The message names the requested person id.
            throw new ServiceException("Could not create JWT for user " + personId);
        }
    }

    private void checkForbiddenRoles(PersonId personId) {
        // The query subject is the target's profile role, built from the person id.
        Set<Role> targetPermissionRole = Set.of(Role.profileRole(personId.getId()));
        ImmutableMap<Role, AuthorizationResult> targetRoleMappings =
            _permissionRequestConnector.hasRoles(FORBIDDEN_ROLES, targetPermissionRole);
        // Only the map values are inspected. For example, SUPERADMIN mapped to OK and BACKENDADMIN
        // mapped to any other result still counts as forbidden.
        boolean hasForbiddenRole = targetRoleMappings.values().stream()
            .anyMatch(it -> it == AuthorizationResult.OK);

        if (hasForbiddenRole) {
            throw new PermissionDeniedException("User is admin and can't be impersonated");
        }
    }
}
