/*
 * Implements the SCIM user operations on top of two stores: per-tenant stored SCIM user documents
 * and the person profiles managed by ScimPersonProvisioningService. Users are addressed by the
 * person's uid, which create writes into the resource id. Each write validates the picture size
 * first, then writes both the document row and the profile, and then passes the stored row to the
 * field-mapping import, all inside one transaction. find turns a single-attribute SCIM filter into
 * a paged mapper query plus a separate count.
 */
package de.braretix.onx.scim.business;

import com.unboundid.scim2.common.exceptions.BadRequestException;
import com.unboundid.scim2.common.exceptions.NotImplementedException;
import com.unboundid.scim2.common.exceptions.ResourceConflictException;
import com.unboundid.scim2.common.exceptions.ResourceNotFoundException;
import com.unboundid.scim2.common.exceptions.ScimException;
import com.unboundid.scim2.common.filters.Filter;
import com.unboundid.scim2.common.messages.PatchRequest;
import com.unboundid.scim2.common.messages.SearchRequest;

import de.braretix.onx.common.shared.model.PersonUid;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.scim.model.ProfilePicture;
import de.braretix.onx.scim.model.ProfilePictureUpdate;
import de.braretix.onx.scim.model.ScimPage;
import de.braretix.onx.scim.model.ScimProfileInput;
import de.braretix.onx.scim.model.ValidUserResource;
import de.braretix.onx.scim.persistence.ScimFilterOperator;
import de.braretix.onx.scim.persistence.ScimUserResourceMapper;
import de.braretix.onx.scim.persistence.model.DbScimUserResource;
import de.braretix.onx.scim.util.FilterUtils;
import de.braretix.onx.scim.util.PaginationUtils;
import de.braretix.onx.scim.util.ScimPageRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.jspecify.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.unit.DataSize;

import tools.jackson.core.JacksonException;

@Service
public class ScimUsersService {

    private static final Logger LOG = LoggerFactory.getLogger(ScimUsersService.class);

    private final ScimUserResourceMapper _scimUserResourceMapper;

    private final ScimPersonProvisioningService _profileService;

    private final ScimFieldMappingService _fieldMappingService;

    /**
     * Parsed from a Spring property with a 500KB default; Spring's DataSize treats KB as 1024
     * bytes, so the default limit is 512000 bytes.
     */
    private final DataSize _maxProfilePictureSize;

    @Autowired
    public ScimUsersService(
            final ScimUserResourceMapper scimUserResourceMapper,
            final ScimPersonProvisioningService profileService,
            final ScimFieldMappingService fieldMappingService,
            final @Value("${just.scim.profile.picture.max-size:500KB}") String maxProfilePictureSize
    ) {
        _scimUserResourceMapper = scimUserResourceMapper;
        _profileService = profileService;
        _fieldMappingService = fieldMappingService;
        _maxProfilePictureSize = DataSize.parse(maxProfilePictureSize);
    }

    /**
     * A missing or blank filter lists all users of the tenant. Otherwise the filter is parsed and
     * validated, and its attribute path is converted to a JSON path for the stored document.
     * PRESENT is queried without a value, whereas every other operator requires a comparison value
     * and throws if none exists.
     */
    public ScimPage<ValidUserResource> find(final SearchRequest searchRequest, final TenantId tenantId)
        throws ScimException {
        final ScimPageRequest pageRequest = PaginationUtils.getUserPageRequest(searchRequest);
        String filterString = searchRequest.getFilter();

        if (filterString == null || filterString.isBlank()) {
            return query(tenantId, ScimFilterOperator.ALL, null, null, pageRequest);
        }

        Filter filter = Filter.fromString(filterString);
        FilterUtils.validateFilter(filter);

        final String comparisonValue = FilterUtils.getFilterComparisonValue(filter);

        final String propertyPath = PaginationUtils.toJsonPath(
            FilterUtils.requireAttributePath(filter.getAttributePath()).toString());

        ScimFilterOperator operator = toOperator(filter);
        return query(
            tenantId,
            operator,
            propertyPath,
            operator == ScimFilterOperator.PRESENT ? null : Objects.requireNonNull(comparisonValue),
                pageRequest);
    }

    /**
     * The page and the total are fetched by two separate queries with the same filter. For
     * example, with 45 matches and a limit of 20, the last page holds 5 rows while total stays 45,
     * and itemsPerPage is the number of rows actually returned.
     */
    private ScimPage<ValidUserResource> query(
            final TenantId tenantId,
            final ScimFilterOperator operator,
            final @Nullable String propertyPath,
            final @Nullable String propertyValue,
            final ScimPageRequest pageRequest
    ) throws ScimException {
        List<DbScimUserResource> rows = _scimUserResourceMapper.find(
                tenantId,
                operator,
                propertyPath,
                propertyValue,
                pageRequest.sortPath(),
                pageRequest.ascending(),
                pageRequest.limit(),
                pageRequest.offset());
        int total = _scimUserResourceMapper.count(tenantId, operator, propertyPath, propertyValue);

        List<ValidUserResource> users = new ArrayList<>(rows.size());
        for (DbScimUserResource row : rows) {
            users.add(ValidUserResource.of(row.data()));
        }

        return new ScimPage<>(users, total, pageRequest.startIndex(), users.size());
    }

    /**
     * Only simple attribute comparisons and PRESENT are supported; every other filter type from
     * the parsed filter is answered with NotImplementedException.
     */
    private static ScimFilterOperator toOperator(final Filter filter) throws NotImplementedException {
        return switch (filter.getFilterType()) {
            case EQUAL -> ScimFilterOperator.EQUALS;
            case NOT_EQUAL -> ScimFilterOperator.NOT_EQUALS;
            case CONTAINS -> ScimFilterOperator.CONTAINS;
            case STARTS_WITH -> ScimFilterOperator.STARTS_WITH;
            case ENDS_WITH -> ScimFilterOperator.ENDS_WITH;
            case LESS_THAN -> ScimFilterOperator.LESS_THAN;
            case LESS_OR_EQUAL -> ScimFilterOperator.LESS_OR_EQUAL;
            case GREATER_THAN -> ScimFilterOperator.GREATER_THAN;
            case GREATER_OR_EQUAL -> ScimFilterOperator.GREATER_OR_EQUAL;
            case PRESENT -> ScimFilterOperator.PRESENT;
            default -> throw new NotImplementedException(
                "Filter type " + filter.getFilterType() + " is not supported");
        };
    }

    /**
     * Rejects a userName or external id that already exists among the tenant's stored documents.
     * createOrUpdate may still adopt an existing person, for example one matched by email, and in
     * that case the document row already linked to that person is updated instead of inserted.
     */
    @Transactional
    public ValidUserResource create(final ValidUserResource user, final TenantId tenantId)
            throws ScimException {
        validateProfilePictureSize(user);

        if (_scimUserResourceMapper.findByUserName(tenantId, user.getUserName()) != null) {
            throw new ResourceConflictException("User with this userName already exists");
        }

        if (_scimUserResourceMapper.findByExternalId(tenantId, user.getExternalId()) != null) {
            throw new ResourceConflictException("User with this external ID already exists");
        }

        LOG.debug("Creating SCIM user {} in tenant {}", user.getUserName(), tenantId);
        ScimPersonView profile = _profileService.createOrUpdate(
                ScimProfileInput.fromUserResource(user), tenantId);

        // The SCIM id is the person's uid; byUid, patch, replace and delete all resolve users
        // through it.
        user.setId(profile.uid().toString());

        DbScimUserResource existing = _scimUserResourceMapper.findByProfileId(tenantId, profile.personId());
        final DbScimUserResource persisted;
        if (existing == null) {
            persisted = DbScimUserResource.newResource(
                    tenantId,
                    profile.personId(),
                    user.asUserResource());
            _scimUserResourceMapper.insert(persisted);
        } else {
            persisted = existing.withData(user.asUserResource());
            _scimUserResourceMapper.update(persisted);
        }

        _fieldMappingService.importProfileAttributes(persisted);
        return ValidUserResource.of(persisted.data());
    }

    public ValidUserResource byUid(final PersonUid uid, final TenantId tenantId) throws ScimException {
        return ValidUserResource.of(requireResource(uid, tenantId).data());
    }

    /**
     * Applies the SCIM patch to the stored document, not to the profile. The profile is then
     * replaced from the patched document, so both stores end up with the same values.
     */
    @Transactional
    public ValidUserResource patch(final PersonUid uid, final PatchRequest patch, final TenantId tenantId)
            throws ScimException, JacksonException {
        ScimPersonView profile = requireProfile(uid, tenantId);

        // The row is read with the for-update variant of the lookup before it is modified.
        DbScimUserResource dbResource = _scimUserResourceMapper.findByProfileIdForUpdate(
                tenantId, profile.personId());
        if (dbResource == null) {
            throw userNotFound(uid);
        }

        ValidUserResource patched = ValidUserResource.patch(
                ValidUserResource.of(dbResource.data()), patch);
        // The size check runs on the patched result, because the patch itself may add a picture
        // that was not in the stored document.
        validateProfilePictureSize(patched);
        // Resetting the id keeps the document's id tied to the uid even if the patch touched it.
        patched.setId(uid.toString());
        DbScimUserResource updated = dbResource.withData(patched.asUserResource());
        _scimUserResourceMapper.update(updated);

        _profileService.replace(
                profile.personId(),
                ScimProfileInput.fromUserResource(patched),
                tenantId);
        _fieldMappingService.importProfileAttributes(updated);
        return ValidUserResource.of(updated.data());
    }

    /**
     * Validates before any lookup, so an oversized picture is rejected even for unknown users. The
     * input object is returned as-is after its id is set, not re-read from storage as patch does.
     */
    @Transactional
    public ValidUserResource replace(final PersonUid uid, final ValidUserResource user, final TenantId tenantId)
            throws ScimException {
        validateProfilePictureSize(user);

        ScimPersonView profile = requireProfile(uid, tenantId);

        DbScimUserResource dbResource = _scimUserResourceMapper.findByProfileIdForUpdate(
                tenantId, profile.personId());
        if (dbResource == null) {
            throw userNotFound(uid);
        }

        user.setId(uid.toString());

        DbScimUserResource updated = dbResource.withData(user.asUserResource());
        _scimUserResourceMapper.update(updated);

        _profileService.replace(
                profile.personId(),
                ScimProfileInput.fromUserResource(user),
                tenantId);
        _fieldMappingService.importProfileAttributes(updated);
        return user;
    }

    /**
     * Both the profile and the document must exist, otherwise the result is 404. The document row
     * is removed before the profile is deleted.
     */
    @Transactional
    public void delete(final PersonUid uid, final TenantId tenantId) throws ScimException {
        ScimPersonView profile = requireProfile(uid, tenantId);
        requireResource(uid, tenantId);

        _scimUserResourceMapper.deleteByProfileId(tenantId, profile.personId());
        _profileService.delete(profile.personId(), tenantId);
    }

    /**
     * byUid returns null for missing, deleted and foreign-tenant persons, and all three cases map
     * to the same 404.
     */
    private ScimPersonView requireProfile(final PersonUid uid, final TenantId tenantId)
            throws ResourceNotFoundException {
        ScimPersonView profile = _profileService.byUid(uid, tenantId);
        if (profile == null) {
            throw userNotFound(uid);
        }
        return profile;
    }

    private DbScimUserResource requireResource(final PersonUid uid, final TenantId tenantId)
            throws ResourceNotFoundException {
        ScimPersonView profile = requireProfile(uid, tenantId);
        DbScimUserResource resource = _scimUserResourceMapper.findByProfileId(
                tenantId, profile.personId());
        if (resource == null) {
            throw userNotFound(uid);
        }
        return resource;
    }

    private static ResourceNotFoundException userNotFound(final PersonUid id) {
        return new ResourceNotFoundException(String.format("User with id %s not found", id));
    }

    /**
     * Only an update that carries a picture is checked, so deletes and users without picture
     * changes pass. The check is strictly greater-than: with the default limit, a sizeInBytes of
     * 512000 passes and 512001 is rejected.
     */
    private void validateProfilePictureSize(final ValidUserResource user) throws BadRequestException {
        final ProfilePictureUpdate update = user.getProfilePictureUpdate();
        final ProfilePicture picture = update == null ? null : update.picture();
        if (picture != null && picture.sizeInBytes() > _maxProfilePictureSize.toBytes()) {
            throw new BadRequestException(
                    String.format(
                            "Profile picture must not be larger than %d bytes",
                            _maxProfilePictureSize.toBytes()),
                    "invalidValue");
        }
    }
}
