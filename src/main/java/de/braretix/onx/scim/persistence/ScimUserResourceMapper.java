package de.braretix.onx.scim.persistence;

import com.unboundid.scim2.common.types.UserResource;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.mybatis.typehandler.UserResourceToJsonTypeHandler;
import de.braretix.onx.scim.persistence.model.DbScimUserResource;
import de.braretix.onx.scim.persistence.model.ScimUserResourceId;

import java.time.Instant;
import java.util.List;

import org.apache.ibatis.annotations.Arg;
import org.apache.ibatis.annotations.ConstructorArgs;
import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.ResultType;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.SelectProvider;
import org.apache.ibatis.annotations.Update;
import org.jspecify.annotations.Nullable;

/**
 * MyBatis mapper for the {@code scim_user_resource} table.
 * <p>
 * {@link UserResource} is stored as {@code jsonb} via
 * {@link de.braretix.onx.mybatis.typehandler.UserResourceToJsonTypeHandler}.
 * <p>
 * Dynamic SQL for the find/count filter operators lives in {@link ScimUserResourceSqlProvider},
 * referenced via {@link org.apache.ibatis.annotations.SelectProvider @SelectProvider}
 * in the corresponding methods.
 */
@Mapper
public interface ScimUserResourceMapper {

    /**
     * Column order matches the constructor argument order in the result mappings below.
     */
    String COLUMNS = "id, tenant_id, profile_id, data, created_at, updated_at";

    /**
     * Prefer findByProfileId or findByProfileIdForUpdate. The locking variant also sets the lock
     * timeout first. Returns null when the tenant has no row for the profile.
     */
    @SelectProvider(type = ScimUserResourceSqlProvider.class, method = "byProfileId")
    @ConstructorArgs({
        // Arguments bind by position to the DbScimUserResource constructor. data is read from
        // jsonb through UserResourceToJsonTypeHandler.
        @Arg(javaType = ScimUserResourceId.class, column = "id"),
        @Arg(javaType = TenantId.class, column = "tenant_id"),
        @Arg(javaType = PersonId.class, column = "profile_id"),
        @Arg(javaType = UserResource.class, column = "data", typeHandler = UserResourceToJsonTypeHandler.class),
        @Arg(javaType = Instant.class, column = "created_at"),
        @Arg(javaType = Instant.class, column = "updated_at")
    })
    @ResultType(DbScimUserResource.class)
    @Nullable DbScimUserResource selectByProfileId(
        @Param("tenantId") final TenantId tenantId,
        @Param("profileId") final PersonId profileId,
        @Param("forUpdate") final boolean forUpdate
    );

    /**
     * Plain read that takes no row lock.
     */
    default @Nullable DbScimUserResource findByProfileId(
        final TenantId tenantId,
        final PersonId profileId
    ) {
        return selectByProfileId(tenantId, profileId, false);
    }

    /**
     * Locks the row until the current transaction ends, so it must be called inside one.
     */
    default @Nullable DbScimUserResource findByProfileIdForUpdate(
        final TenantId tenantId,
        final PersonId profileId
    ) {
        // Must run before the locking select in the same transaction. SET LOCAL lasts only until
        // commit or rollback, so without it the FOR UPDATE waits as long as the session setting
        // allows.
        setLockTimeout();
        // If the lock is not granted within 5 seconds, PostgreSQL raises an error and the
        // transaction can no longer be used.
        return selectByProfileId(tenantId, profileId, true);
    }

    /**
     * Sets a transaction-scoped lock timeout: statements of the current transaction that wait
     * longer than 5 seconds for a lock are aborted.
     */
    @Update("SET LOCAL lock_timeout = '5s'")
    void setLockTimeout();

    /**
     * Looks up a user resource by the {@code userName} attribute (embedded in {@code data}).
     *
     * @param tenantId the SCIM tenant ID.
     * @param userName the SCIM {@code userName} to look for (compared case-insensitively).
     * @return the matching {@code DbScimUserResource} or {@code null} if not found.
     */
    @Select("""
        SELECT id, tenant_id, profile_id, data, created_at, updated_at
        FROM scim_user_resource
        WHERE tenant_id = #{tenantId} AND lower(data ->> 'userName') = lower(#{userName})
        """)
    @ConstructorArgs({
        // If two rows differ only in the case of userName, both match and the single-result call
        // throws.
        @Arg(javaType = ScimUserResourceId.class, column = "id"),
        @Arg(javaType = TenantId.class, column = "tenant_id"),
        @Arg(javaType = PersonId.class, column = "profile_id"),
        @Arg(javaType = UserResource.class, column = "data", typeHandler = UserResourceToJsonTypeHandler.class),
        @Arg(javaType = Instant.class, column = "created_at"),
        @Arg(javaType = Instant.class, column = "updated_at")
    })
    @ResultType(DbScimUserResource.class)
    @Nullable DbScimUserResource findByUserName(
        @Param("tenantId") final TenantId tenantId,
        @Param("userName") final String userName
    );

    /**
     * Looks up a user resource by {@code externalId}. Case-sensitive exact match.
     */
    @Select("""
        SELECT id, tenant_id, profile_id, data, created_at, updated_at
        FROM scim_user_resource
        WHERE tenant_id = #{tenantId} AND data ->> 'externalId' = #{externalId}
        """)
    @ConstructorArgs({
        // A missing externalId reads as NULL and never matches. A null argument matches nothing.
        @Arg(javaType = ScimUserResourceId.class, column = "id"),
        @Arg(javaType = TenantId.class, column = "tenant_id"),
        @Arg(javaType = PersonId.class, column = "profile_id"),
        @Arg(javaType = UserResource.class, column = "data", typeHandler = UserResourceToJsonTypeHandler.class),
        @Arg(javaType = Instant.class, column = "created_at"),
        @Arg(javaType = Instant.class, column = "updated_at")
    })
    @ResultType(DbScimUserResource.class)
    @Nullable DbScimUserResource findByExternalId(
        @Param("tenantId") final TenantId tenantId,
        @Param("externalId") final String externalId
    );

    /**
     * Finds SCIM user resources in the specified tenant, optionally filtered, sorted, and paged.
     * SQL is assembled by {@link ScimUserResourceSqlProvider#find(java.util.Map)}.
     *
     * @param tenantId      the tenant ID of the requested user resources. Must not be {@code null}.
     * @param operator      optional filter operator. {@code null} is equivalent to {@link ScimFilterOperator#ALL}.
     * @param propertyPath  path to the property within {@code data} to apply the filter to
     *                      (segments separated by {@code '|'}). {@code null} if operator is {@code null}
     *                      or {@link ScimFilterOperator#ALL}.
     * @param propertyValue value to compare the property to. {@code null} if operator is {@code null}
     *                      or {@link ScimFilterOperator#ALL}.
     * @param sortPath      path to the property within {@code data} to sort against
     *                      (segments separated by {@code '|'}). {@code null} for default sorting.
     * @param ascending     whether to sort ascending (if {@code sortPath != null}).
     * @param limit         the maximum number of user resources to get. {@code null} for no limit.
     * @param offset        the offset after which the user resources must be collected. {@code null} for no offset.
     * @return the filtered {@code DbScimUserResource}s. Never {@code null}.
     */
    @SelectProvider(type = ScimUserResourceSqlProvider.class, method = "find")
    @ConstructorArgs({
        // Without sortPath, rows come ordered by (created_at, id), so paging with limit and offset
        // is repeatable.
        @Arg(javaType = ScimUserResourceId.class, column = "id"),
        @Arg(javaType = TenantId.class, column = "tenant_id"),
        @Arg(javaType = PersonId.class, column = "profile_id"),
        @Arg(javaType = UserResource.class, column = "data", typeHandler = UserResourceToJsonTypeHandler.class),
        @Arg(javaType = Instant.class, column = "created_at"),
        @Arg(javaType = Instant.class, column = "updated_at")
    })
    @ResultType(DbScimUserResource.class)
    List<DbScimUserResource> find(
        @Param("tenantId") final TenantId tenantId,
        @Param("operator") final ScimFilterOperator operator,
        @Param("propertyPath") final @Nullable String propertyPath,
        @Param("propertyValue") final @Nullable String propertyValue,
        @Param("sortPath") final @Nullable String sortPath,
        @Param("ascending") final boolean ascending,
        @Param("limit") final @Nullable Integer limit,
        @Param("offset") final @Nullable Integer offset
    );

    /**
     * Counts the SCIM user resources in the specified tenant, optionally filtered.
     * SQL is assembled by {@link ScimUserResourceSqlProvider#count(java.util.Map)}.
     *
     * @param tenantId      the tenant ID of the counted user resources. Must not be {@code null}.
     * @param operator      optional filter operator. {@code null} is equivalent to {@link ScimFilterOperator#ALL}.
     * @param propertyPath  path to the property within {@code data} to apply the filter to
     *                      (segments separated by {@code '|'}). {@code null} if operator is {@code null}.
     * @param propertyValue value to compare the property to. {@code null} if operator is {@code null}.
     * @return the count of filtered user resources.
     */
    @SelectProvider(type = ScimUserResourceSqlProvider.class, method = "count")
    int count(
        @Param("tenantId") final TenantId tenantId,
        @Param("operator") final ScimFilterOperator operator,
        @Param("propertyPath") final @Nullable String propertyPath,
        @Param("propertyValue") final @Nullable String propertyValue
    );

    /**
     * Inserts a new SCIM user resource.
     */
    @Insert("""
        INSERT INTO scim_user_resource (tenant_id, profile_id, data, created_at, updated_at)
        VALUES (
            #{resource.tenantId},
            #{resource.profileId},
            #{resource.data, typeHandler=de.braretix.onx.mybatis.typehandler.UserResourceToJsonTypeHandler}::jsonb,
            now(), now())
        """)
    void insert(@Param("resource") final DbScimUserResource resource);

    /**
     * Updates the SCIM {@code data} payload and the {@code updated_at} timestamp by primary key.
     * Returns the number of updated rows.
     */
    @Update("""
        UPDATE scim_user_resource
        SET data = #{resource.data, typeHandler=de.braretix.onx.mybatis.typehandler.UserResourceToJsonTypeHandler}::jsonb,
            updated_at = now()
        WHERE id = #{resource.id}
        """)
    int update(@Param("resource") final DbScimUserResource resource);

    /**
     * Deletes the SCIM resource bound to a given profile in the given tenant.
     */
    @Delete("""
        DELETE FROM scim_user_resource
        WHERE tenant_id = #{tenantId} AND profile_id = #{profileId}
        """)
    void deleteByProfileId(
        @Param("tenantId") final TenantId tenantId,
        @Param("profileId") final PersonId profileId
    );
}
