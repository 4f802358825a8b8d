/*
 * Implements the people connector over a RestOperations client, building each request URL from the
 * base URL in the just-people.internalApi.url property plus a fixed path. Most operations catch
 * RestClientException, log it and throw the ServiceException that logAndThrow returns. available()
 * instead logs and answers false, and migrateAllUsersRole lets failures pass through unwrapped.
 * The local version is captured once at construction, and hasSameJucoVersion compares it with the
 * version the service reports.
 */
package de.braretix.onx.people.business.impl;

import com.ellebex.toro.common.shared.model.ServiceException;

import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.people.business.PeopleInternalApiConnector;
import de.braretix.onx.server.business.JucoServerVersionService;
import de.braretix.onx.server.model.JucoVersion;
import de.braretix.onx.usergroup.model.UserGroupId;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestOperations;

@Service
@ParametersAreNonnullByDefault
public class PeopleInternalApiConnectorImpl implements PeopleInternalApiConnector {
    private static final Logger LOGGER = LoggerFactory.getLogger(PeopleInternalApiConnectorImpl.class);
    private final String _peopleInternalApiUrl;
    private final RestOperations _restTemplate;
    private final String _jucoVersion;

    @Autowired
    public PeopleInternalApiConnectorImpl(@Value("${just-people.internalApi.url}") String peopleInternalApiUrl,
            JucoServerVersionService versionService,
            @Qualifier("defaultRestTemplate") RestOperations restTemplate) {
        _peopleInternalApiUrl = peopleInternalApiUrl;
        // Read once here, so the value used by hasSameJucoVersion stays fixed for this bean's
        // lifetime.
        _jucoVersion = versionService.getCurrentVersion();
        _restTemplate = restTemplate;
    }

    @Override
    public void publishAllUserGroups() {
        try {
            _restTemplate.postForLocation(_peopleInternalApiUrl + "/publish/groups", null);
        } catch (RestClientException e) {
            throw logAndThrow("Failed to publish all user groups.", e);
        }
    }

    @Override
    public void reindexAllUserGroups() {
        try {
            _restTemplate.postForLocation(_peopleInternalApiUrl + "/reindex/groups", null);
        } catch (RestClientException e) {
            throw logAndThrow("Failed to reindex all user groups.", e);
        }
    }

    @Override
    public boolean available() {
        try {
            // Any successful POST to /status counts as available; every RestClientException is
            // logged and turned into false rather than thrown.
            _restTemplate.postForLocation(_peopleInternalApiUrl + "/status", null);
            return true;
        } catch (RestClientException e) {
            LOGGER.error("Failed get the status of the internal people api", e);
            return false;
        }
    }

    @Nonnull
    public String getPeopleVersion() {
        try {
            return _restTemplate.getForEntity(_peopleInternalApiUrl + "/version", String.class).getBody();
        } catch (RestClientException e) {
            throw logAndThrow("Failed to load people version.", e);
        }
    }

    @Override
    public boolean hasSameJucoVersion() {
        try {
            // compareWithoutBuildNumber returning 0 means the versions match apart from the build
            // number; a ServiceException, such as the one getPeopleVersion throws when the request
            // fails, yields false instead of propagating.
            return JucoVersion.compareWithoutBuildNumber(_jucoVersion, getPeopleVersion()) == 0;
        } catch (ServiceException e) {
            return false;
        }
    }

    /**
     * Returns rather than throws the exception so callers can write throw logAndThrow(...), which
     * tells the compiler the branch ends there.
     */
    @Nonnull
    private static ServiceException logAndThrow(String msg, @Nullable Throwable e) {
        LOGGER.error(msg, e);
        return new ServiceException(msg + "See log for more details.", e);
    }

    @Override
    public void migrateAllUsersRole() {
        // No catch here, so a RestClientException reaches the caller as is, not as a
        // ServiceException.
        _restTemplate.put(_peopleInternalApiUrl + "/migrate/allUsersRole", null);
    }

    @Override
    public UserGroupId createUserGroupFromPersonRoleForMigration(String userGroupName, TenantId tenantId) {
        try {
            // query values are passed as uri variables so they get encoded
            final String url = String.format("%s/usergroup/create?tenantId={tenantId}&name={name}", _peopleInternalApiUrl);
            // The trailing arguments fill {tenantId} and {name} by position, so
            // tenantId.asString() must come before userGroupName.
            return _restTemplate.postForObject(url, null, UserGroupId.class, tenantId.asString(), userGroupName);
        } catch (RestClientException e) {
            throw logAndThrow("Failed to createPeopleGroupFromPersonRole.", e);
        }
    }

}
