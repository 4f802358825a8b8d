/*
 * MyBatis statements for the user_group and user_group_member tables. Repeating a write leaves the
 * tables as they were: group rows are upserted on id, member inserts ignore existing pairs, and
 * deleting absent rows changes nothing.
 */
package de.braretix.onx.usergroup.integration.persistence;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.usergroup.model.UserGroup;
import de.braretix.onx.usergroup.model.UserGroupId;

import java.util.Collection;
import java.util.Set;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.ResultType;
import org.apache.ibatis.annotations.Select;

@Mapper
public interface UserGroupMapper {

  /**
   * When the id already exists, the row's name, tenant and flag are overwritten with the new
   * values, so the latest call for an id wins.
   */
  @Insert({"INSERT INTO user_group (id, name, tenant_id, is_all_tenant_users_group) ",
           "VALUES (#{id}, #{name}, #{tenantId}, #{isAllTenantUsersGroup}) ",
           "ON CONFLICT(id) DO UPDATE SET " + "tenant_id = #{tenantId}, " + "name = #{name}, " +
           "is_all_tenant_users_group = #{isAllTenantUsersGroup}"})
  void upsertUserGroup(@Param("id") final UserGroupId groupId, @Param("name") final String name,
                       @Param("tenantId") final TenantId tenantId,
                       @Param("isAllTenantUsersGroup") final boolean isAllTenantUsersGroup);

  /**
   * Inserting a pair twice is a no-op, because a conflict on (user_group_id, person_id) is
   * ignored.
   */
  @Insert("INSERT INTO user_group_member (user_group_id, person_id) VALUES (#{groupId}, #{personId}) " +
          " ON CONFLICT(user_group_id, person_id) DO NOTHING")
  void insertUserGroupMember(@Param("groupId") final UserGroupId groupId, @Param("personId") final PersonId personId);

  @Delete("DELETE FROM user_group WHERE id=#{id}")
  void deleteUserGroup(@Param("id") final UserGroupId groupId);

  @Delete("DELETE FROM user_group_member WHERE user_group_id=#{groupId} AND person_id=#{personId}")
  void deleteUserGroupMember(@Param("groupId") final UserGroupId groupId, @Param("personId") final PersonId personId);

  /**
   * With one unannotated parameter, MyBatis binds #{userGroupId} to that argument; when no row
   * matches, the result is null.
   */
  @Select("SELECT ug.id, ug.name, ug.tenant_id, ug.is_all_tenant_users_group FROM user_group ug WHERE ug.id = #{userGroupId}")
  @ResultType(UserGroup.class)
  UserGroup getUserGroupById(final UserGroupId userGroupId);

  /**
   * The foreach emits one bind per id, so ids a and b give IN (?,?). Persons found in several
   * groups collapse into one Set entry.
   */
  @Select({"<script>",
           "SELECT ugm.person_id FROM user_group_member ugm ",
           "WHERE ugm.user_group_id IN (<foreach collection='userGroupIds' item='i' separator=','>#{i}</foreach>)",
           "</script>" })
  @ResultType(PersonId.class)
  Set<PersonId> getUserGroupMembers(@Param("userGroupIds") final Collection<UserGroupId> userGroupIds);
}
