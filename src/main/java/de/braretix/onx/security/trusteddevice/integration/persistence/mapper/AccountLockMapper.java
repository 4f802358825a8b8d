/*
 * MyBatis mapper for the account_lock table with one select, one database-specific upsert and one
 * delete, all keyed by person_id. The select returns null when no row matches.
 */
package de.braretix.onx.security.trusteddevice.integration.persistence.mapper;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.security.trusteddevice.integration.persistence.model.DBAccountLock;

import java.time.LocalDateTime;

import javax.annotation.CheckForNull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.ibatis.annotations.Arg;
import org.apache.ibatis.annotations.ConstructorArgs;
import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.ResultType;
import org.apache.ibatis.annotations.Select;

@Mapper
@ParametersAreNonnullByDefault
public interface AccountLockMapper {
  @ConstructorArgs({
      @Arg(column = "person_id",
           javaType = PersonId.class),
      @Arg(column = "locked_until",
           javaType = LocalDateTime.class) })
  @ResultType(DBAccountLock.class)
  @Select("SELECT * FROM account_lock WHERE #{personId} = person_id")
  @CheckForNull
  DBAccountLock getAccountLockByPerson(@Param("personId") final PersonId personId);

  /**
   * The dynamic script picks its SQL by MyBatis's _databaseId. Oracle uses MERGE against dual, and
   * PostgreSQL uses INSERT with ON CONFLICT(person_id), which PostgreSQL only accepts with a
   * unique constraint or index on person_id. Either way a matching row only has locked_until
   * replaced, and only these two database ids produce a statement.
   */
  @Insert("<script>" +
          "<if test=\"_databaseId == 'ORACLE'\">" +
          "MERGE INTO account_lock " +
          "USING dual " +
          "ON (person_id = #{personId})" +
          "WHEN MATCHED THEN UPDATE SET locked_until = #{lockedUntil}" +
          "WHEN NOT MATCHED THEN INSERT (person_id, locked_until) VALUES (#{personId}, #{lockedUntil})" +
          "</if>" +
          "<if test=\"_databaseId == 'POSTGRES'\">" +
          "INSERT INTO account_lock(person_id, locked_until) VALUES (#{personId}, #{lockedUntil})" +
          "ON CONFLICT(person_id) DO UPDATE SET locked_until = #{lockedUntil}" +
          " WHERE account_lock.person_id = #{personId}" +
          "</if>" +
          "</script>")
  void upsertAccountLockForPerson(@Param("personId") final PersonId personId,
      @Param("lockedUntil") final LocalDateTime lockedUntil);

  /**
   * Deleting a person without a lock row affects zero rows.
   */
  @Delete("DELETE FROM account_lock WHERE person_id = #{personId}")
  void deleteAccountLockForPerson(@Param("personId") final PersonId personId);
}
