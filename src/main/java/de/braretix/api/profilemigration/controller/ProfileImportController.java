/*
 * Handles a POST carrying one profile: it turns the profile's optional parts into non-null
 * collections, passes them with the caller's tenant and authorization context to the person import
 * service, and turns the returned import statistics into a single result. The statistics' counters
 * choose the result type in a fixed order. Only when there was neither an insert nor an update are
 * the statistics' errors searched for one recorded under this profile's external ID. Bad input,
 * meaning an empty external ID or profile attribute values that are neither strings nor lists of
 * strings, is rejected with an IllegalArgumentApiException before the service is called.
 */
package de.braretix.api.profilemigration.controller;

import com.google.common.base.MoreObjects;
import com.google.common.base.Strings;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ListMultimap;

import de.braretix.api.profilemigration.exception.IllegalArgumentApiException;
import de.braretix.api.profilemigration.model.ProfileImportResult;
import de.braretix.api.profilemigration.model.ProfileImportResult.ProfileImportErrorType;
import de.braretix.api.profilemigration.model.ProfileImportResult.ProfileImportResultType;
import de.braretix.api.profilemigration.model.SingleProfileImportModel;
import de.braretix.onx.authorization.business.AuthorizationCheckContext;
import de.braretix.onx.authorization.common.AuthorizedContext;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.migration.business.PersonDataImportService;
import de.braretix.onx.migration.business.model.ImportStatistics;
import de.braretix.onx.migration.business.model.ImportStatistics.ImportErrorType;
import de.braretix.onx.usergroup.model.UserGroupId;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.jspecify.annotations.Nullable;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(path = "/profile-migration/api/v1/import")
public class ProfileImportController {
    private final PersonDataImportService _personDataImportService;

    /**
     * Holder that lets the forEach lambda in convertToErrorType record a value, since a captured
     * local must be effectively final; it starts at UNKNOWN so a profile with no matching error
     * still yields a type.
     */
    private static final class MutableImportErrorType {
        private ProfileImportErrorType _errorType = ProfileImportErrorType.UNKNOWN;

        public ProfileImportErrorType getErrorType() {
            return _errorType;
        }

        /**
         * Maps the service's error enum onto the API's enum case by case; null resets to UNKNOWN,
         * while a value with no case here leaves whatever was set before. It is called once per
         * matching error, so the last match wins.
         */
        public void setErrorType(final @Nullable ImportErrorType errorType) {
            if (errorType == null) {
                _errorType = ProfileImportErrorType.UNKNOWN;
                return;
            }
            switch (errorType) {
                case MISSING_EXTERNAL_ID -> _errorType = ProfileImportErrorType.MISSING_EXTERNAL_ID;
                case MISSING_EMAIL -> _errorType = ProfileImportErrorType.MISSING_EMAIL;
                case MISSING_FIRSTNAME -> _errorType = ProfileImportErrorType.MISSING_FIRSTNAME;
                case MISSING_LASTNAME -> _errorType = ProfileImportErrorType.MISSING_LASTNAME;
                case INVALID_INTERNAL_ID -> _errorType = ProfileImportErrorType.INVALID_INTERNAL_ID;
                case EXCEPTION -> _errorType = ProfileImportErrorType.EXCEPTION;
                case DELETED_IN_JUST -> _errorType = ProfileImportErrorType.DELETED_IN_JUST;
                case INVALID_TENANT_ID -> _errorType = ProfileImportErrorType.INVALID_TENANT_ID;
                default -> {
                    // do nothing
                }
            }
        }
    }

    @Autowired
    public ProfileImportController(final PersonDataImportService personDataImportService) {
        _personDataImportService = personDataImportService;
    }

    @RequestMapping(method = RequestMethod.POST, produces = MediaType.APPLICATION_JSON_VALUE)
    @Operation(description = "import a single profile")
    @ApiResponses({@ApiResponse(responseCode = "200", description = "success - returns profile data"),
            @ApiResponse(responseCode = "404", description = "error - profile not found"),
            @ApiResponse(responseCode = "400", description = "error - invalid id"),
            @ApiResponse(responseCode = "500", description = "fatal error - some internal error")})
    public ProfileImportResult importProfile(@RequestBody final SingleProfileImportModel importModel,
            @AuthorizedContext final AuthorizationCheckContext authorizationContext) {
        // The external ID keys both the import and the later search for this profile's errors, so
        // a null or empty one is refused before any other work or service call.
        final var profile = importModel.getProfile();
        final String externalId = profile.getExternalId();
        if (Strings.isNullOrEmpty(externalId)) {
            throw new IllegalArgumentApiException("No external ID provided");
        }
        final TenantId tenantId = authorizationContext.getTenantId();
        // Optional inputs become empty collections so the service never receives null: missing
        // base attributes become an empty map and missing roles an empty set, and duplicate role
        // names collapse, e.g. ["admin","admin","user"] becomes {admin, user}.
        final Map<String, String> staticAttributes = MoreObjects.firstNonNull(profile.getBaseAttributes(), ImmutableMap.of());
        final List<String> rolesList = profile.getRoles();
        final ImmutableSet<String> roles = rolesList != null ? ImmutableSet.copyOf(rolesList) : ImmutableSet.of();

        final var dynamicAttributes = createDynamicAttributesMap(profile.getProfileAttributes());
        final var addedUserGroups = toUserGroupIds(importModel.getAddedUserGroupMemberships());
        final var removedUserGroups = toUserGroupIds(importModel.getRemovedUserGroupMemberships());

        // The request's flags and import mode and the profile's block flag are passed through
        // unchanged.
        final var statistics =
                _personDataImportService.importPerson(externalId,
                        tenantId,
                        staticAttributes,
                        dynamicAttributes,
                        roles,
                        importModel.getReplaceExistingRoles(),
                        importModel.getTermsAccepted(),
                        importModel.getSendMailToNewUser(),
                        importModel.getActivateNewUser(),
                        importModel.getReimportDeletedUser(),
                        importModel.getImportMode(),
                        profile.getBlockUser(),
                        addedUserGroups,
                        removedUserGroups,
                        authorizationContext);

        return createProfileImportResult(statistics, externalId);
    }

    /**
     * Checks the counters in precedence order (insert, update, skipped) and falls to ERROR only
     * when all three are zero; for example 0 inserts, 0 updates and 1 skip give SKIPPED.
     */
    private ProfileImportResultType convertToResultType(final ImportStatistics statistics) {
        if (statistics.getInsertCount() > 0) {
            return ProfileImportResultType.INSERTED;
        }
        if (statistics.getUpdateCount() > 0) {
            return ProfileImportResultType.UPDATED;
        }
        if (statistics.getSkippedCount() > 0) {
            return ProfileImportResultType.SKIPPED;
        }
        return ProfileImportResultType.ERROR;
    }

    /**
     * Walks every (error type, external ID) entry of the statistics and keeps the type of the last
     * entry whose ID equals this profile's; entries for other IDs are ignored, and no match leaves
     * UNKNOWN.
     */
    private ProfileImportErrorType convertToErrorType(final ImportStatistics statistics, final String externalId) {
        final ImmutableListMultimap<ImportErrorType, String> importErrors = statistics.getErrors();
        final MutableImportErrorType mutableErrorType = new MutableImportErrorType();
        importErrors.forEach((errorType, errorExternalId) -> {
            if (Objects.equals(errorExternalId, externalId)) {
                mutableErrorType.setErrorType(errorType);
            }
        });
        return mutableErrorType.getErrorType();
    }

    private ProfileImportResult createProfileImportResult(final ImportStatistics statistics, final String externalId) {
        final var resultType = convertToResultType(statistics);
        // Successful outcomes carry no error type, so the error search is skipped for them;
        // SKIPPED and ERROR both get one, which may be UNKNOWN.
        if (resultType == ProfileImportResultType.INSERTED || resultType == ProfileImportResultType.UPDATED) {
            return new ProfileImportResult(resultType, null);
        }
        final var errorType = convertToErrorType(statistics, externalId);
        return new ProfileImportResult(resultType, errorType);
    }

    /**
     * Flattens request profile attributes into a multimap: a string or null value becomes one
     * entry, and a list adds one entry per element in order, e.g. {"dept": ["a","b"]} gives dept→a
     * and dept→b. A list element that is not a string, null included, or a value of any other type
     * throws, discarding everything collected so far.
     */
    private ListMultimap<String, String> createDynamicAttributesMap(final @Nullable Map<String, Object> dynamicAttributes) {
        final var results = ArrayListMultimap.<String, String>create();
        if (dynamicAttributes == null || dynamicAttributes.isEmpty()) {
            return results;
        }
        dynamicAttributes.forEach((attributeName, attributeValues) -> {
            if (attributeValues instanceof String || attributeValues == null) {
                results.put(attributeName, (String) attributeValues);
            } else if (attributeValues instanceof List) {
                ((List<?>) attributeValues).forEach(attributeValue -> {
                    if (attributeValue instanceof String) {
                        results.put(attributeName, (String) attributeValue);
                    } else {
                        throw new IllegalArgumentApiException("unexpected value of type "
                                + (attributeValue == null ? "null" : attributeValue.getClass()));
                    }
                });
            } else {
                throw new IllegalArgumentApiException("unexpected value of type " + attributeValues.getClass());
            }
        });
        return results;
    }

    /**
     * A missing list is treated as empty; each string is converted with UserGroupId.fromString
     * into a new list, keeping order and duplicates.
     */
    private List<UserGroupId> toUserGroupIds(final @Nullable List<String> uuids) {
        final List<String> nonnullList = MoreObjects.firstNonNull(uuids, ImmutableList.<String>of());
        return nonnullList.stream().map(UserGroupId::fromString).collect(Collectors.toList());
    }
}
