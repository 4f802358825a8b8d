package de.braretix.onx.scim.persistence;

import de.braretix.onx.common.shared.model.PersonUid;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.scim.persistence.model.DbScimGroupMember;
import de.braretix.onx.usergroup.model.UserGroup;
import de.braretix.onx.usergroup.model.UserGroupId;

import java.util.Collection;
import java.util.List;

import org.apache.ibatis.annotations.Arg;
import org.apache.ibatis.annotations.ConstructorArgs;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.ResultType;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.SelectProvider;
import org.jspecify.annotations.Nullable;

/**
 * MyBatis mapper for SCIM {@code user_group} reads and the lookups of group members.
 */
@Mapper
public interface ScimGroupMapper {

    /**
     * Columns selected by group reads.
     */
    String GROUP_COLUMNS = "id, name, tenant_id, is_all_tenant_users_group";

    /**
     * Finds groups in the specified tenant, optionally filtered, sorted, and paged.
     *
     * <p>SQL is assembled by {@link ScimGroupSqlProvider#find(java.util.Map)}.</p>
     *
     * @param tenantId      the tenant ID of the requested groups. Must not be {@code null}.
     * @param operator      optional filter operator. {@code null} is equivalent to
     *                      {@link ScimGroupFilterOperator#ALL}.
     * @param name          value to compare against {@code user_group.name}.
     *                      {@code null} if {@code operator} is {@code null} or is {@link ScimGroupFilterOperator#ALL}.
     * @param sortPath      sorts by {@code name} if not {@code null}. {@code null} for default ({@code id}) sorting.
     * @param ascending     whether to sort ascending (if {@code sortPath != null}).
     * @param limit         the maximum number of groups to get. {@code null} for no limit.
     * @param offset        the offset after which the groups must be collected. {@code null} for no offset.
     * @return the filtered user group entities. Never {@code null}.
     */
    @SelectProvider(type = ScimGroupSqlProvider.class, method = "find")
    @ConstructorArgs({
        // Arguments bind by position to the UserGroup constructor, so their order must match it.
        // ScimGroupSqlProvider spells out its own column list rather than using GROUP_COLUMNS, so
        // a column change must be made in both places.
        @Arg(javaType = UserGroupId.class, column = "id"),
        @Arg(javaType = String.class, column = "name"),
        @Arg(javaType = TenantId.class, column = "tenant_id"),
        @Arg(javaType = boolean.class, column = "is_all_tenant_users_group")
    })
    @ResultType(UserGroup.class)
    List<UserGroup> find(
        @Param("tenantId") TenantId tenantId,
        @Param("operator") ScimGroupFilterOperator operator,
        @Param("name") @Nullable String name,
        @Param("sortPath") @Nullable String sortPath,
        @Param("ascending") boolean ascending,
        @Param("limit") @Nullable Integer limit,
        @Param("offset") @Nullable Integer offset
    );

    /**
     * Counts the number of groups in the specified tenant, optionally filtered.
     * SQL is assembled by {@link ScimGroupSqlProvider#count(java.util.Map)}.
     *
     * @param tenantId the tenant ID of the counted groups. Must not be {@code null}.
     * @param operator optional filter operator. {@code null} is equivalent to
     *                 {@link ScimGroupFilterOperator#ALL}.
     * @param name     value to compare against {@code user_group.name}.
     *                 {@code null} if {@code operator} is {@code null} or is {@link ScimGroupFilterOperator#ALL}.
     * @return the count of filtered user group entities.
     */
    @SelectProvider(type = ScimGroupSqlProvider.class, method = "count")
    int count(
        @Param("tenantId") TenantId tenantId,
        @Param("operator") ScimGroupFilterOperator operator,
        @Param("name") @Nullable String name
    );

    /**
     * Finds a single group by id within the specified tenant. Returns {@code null} if no group
     * with that id exists in the tenant.
     *
     * @param groupId  the user group id.
     * @param tenantId the tenant id. Must not be {@code null}.
     * @return the user group, or {@code null} if not found.
     */
    @Select("SELECT " + GROUP_COLUMNS + " FROM user_group WHERE id = #{groupId} AND tenant_id = #{tenantId}")
    @ConstructorArgs({
        // Filtering by tenant_id as well means an id belonging to another tenant also yields null.
        @Arg(javaType = UserGroupId.class, column = "id"),
        @Arg(javaType = String.class, column = "name"),
        @Arg(javaType = TenantId.class, column = "tenant_id"),
        @Arg(javaType = boolean.class, column = "is_all_tenant_users_group")
    })
    @ResultType(UserGroup.class)
    @Nullable
    UserGroup findByIdAndTenantId(
        @Param("groupId") UserGroupId groupId,
        @Param("tenantId") TenantId tenantId
    );

    /**
     * Finds a group by exact (case-insensitive) name within the tenant.
     *
     * @param tenantId the tenant id. Must not be {@code null}.
     * @param name     the group name to look up. Must not be {@code null}.
     * @return the existing group, or {@code null} if absent.
     */
    @Select("SELECT " + GROUP_COLUMNS + " FROM user_group WHERE tenant_id = #{tenantId} AND lower(name) = lower(#{name})")
    @ConstructorArgs({
        // Names differing only in case all match. With more than one row, MyBatis cannot return a
        // single object and throws.
        @Arg(javaType = UserGroupId.class, column = "id"),
        @Arg(javaType = String.class, column = "name"),
        @Arg(javaType = TenantId.class, column = "tenant_id"),
        @Arg(javaType = boolean.class, column = "is_all_tenant_users_group")
    })
    @ResultType(UserGroup.class)
    @Nullable
    UserGroup findByTenantIdAndNameIgnoreCase(
        @Param("tenantId") TenantId tenantId,
        @Param("name") String name
    );

    /**
     * Returns the {@link PersonUid} of all members of the given group, ordered by uid.
     *
     * @param groupId the group whose members should be returned.
     * @return the member uids, never {@code null}.
     */
    @Select("""
        SELECT p.uid
        FROM user_group_member ugm
        JOIN person p ON p.id = ugm.person_id
        WHERE ugm.user_group_id = #{groupId}
        ORDER BY p.uid
        """)
    List<PersonUid> findMemberUids(@Param("groupId") UserGroupId groupId);

    /**
     * Returns ({@code group_id}, {@link PersonUid}) pairs for all groups in {@code groupIds},
     * ordered by {@code (group_id, uid)}, in a single query.
     *
     * @param groupIds the group ids.
     * @return the (group_id, uid) tuples, never {@code null}.
     */
    @ConstructorArgs({
        // Pass a non-empty collection, because an empty one renders "IN ()", which PostgreSQL
        // rejects. Duplicate ids do not duplicate rows. Groups without members produce no rows,
        // and the inner join drops members without a person row. Rows arrive sorted by group id,
        // so each group's members are consecutive.
        @Arg(javaType = UserGroupId.class, column = "user_group_id"),
        @Arg(javaType = PersonUid.class, column = "uid")
    })
    @ResultType(DbScimGroupMember.class)
    @Select("""
        <script>
            SELECT ugm.user_group_id, p.uid
            FROM user_group_member ugm
            JOIN person p ON p.id = ugm.person_id
            WHERE ugm.user_group_id IN
            (<foreach collection='groupIds' item='groupId' separator=','>#{groupId}</foreach>)
            ORDER BY ugm.user_group_id, p.uid
        </script>
        """)
    List<DbScimGroupMember> findMemberUidsByGroupIds(
        @Param("groupIds") Collection<UserGroupId> groupIds
    );
}
