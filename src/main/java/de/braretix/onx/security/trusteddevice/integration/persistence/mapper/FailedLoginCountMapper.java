/*
 * MyBatis mapper for account_failed_logins, with rows keyed by person_id. The select builds
 * DBFailedLoginCount objects, and the upsert writes both the observation start and the count in
 * one statement for either Oracle or PostgreSQL.
 */
package de.braretix.onx.security.trusteddevice.integration.persistence.mapper;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.security.trusteddevice.integration.persistence.model.DBFailedLoginCount;

import java.time.LocalDateTime;

import javax.annotation.CheckForNull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.ibatis.annotations.Arg;
import org.apache.ibatis.annotations.ConstructorArgs;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.ResultType;
import org.apache.ibatis.annotations.Select;

@Mapper
@ParametersAreNonnullByDefault
public interface FailedLoginCountMapper {
  /**
   * The columns feed DBFailedLoginCount's constructor in the listed order (person_id,
   * counted_since, failed_count), and failed_count is read as a primitive int.
   */
  @ConstructorArgs({
      @Arg(column = "person_id",
           javaType = PersonId.class),
      @Arg(column = "counted_since",
           javaType = LocalDateTime.class),
      @Arg(column = "failed_count",
           javaType = int.class) })
  @ResultType(DBFailedLoginCount.class)
  @Select("SELECT * FROM account_failed_logins WHERE person_id=#{personId}")
  @CheckForNull
  DBFailedLoginCount getFailedLoginCountByPerson(@Param("personId") final PersonId personId);


  @Insert("<script>" +
          "<if test=\"_databaseId == 'ORACLE'\">" +
          "MERGE INTO account_failed_logins " +
          "USING dual " +
          "ON (person_id = #{personId}) " +
          "WHEN MATCHED THEN UPDATE SET counted_since = #{startOfObservation}, failed_count = #{count} " +
          "WHEN NOT MATCHED THEN INSERT (person_id, counted_since, failed_count) " +
          "VALUES (#{personId}, #{startOfObservation}, #{count})" +
          "</if>" +
          "<if test=\"_databaseId == 'POSTGRES'\">" +
          "INSERT INTO account_failed_logins(person_id, counted_since, failed_count) " +
          "VALUES(#{personId}, #{startOfObservation}, #{count}) " +
          "ON CONFLICT(person_id) DO UPDATE " +
          "SET counted_since = #{startOfObservation}, " +
          "failed_count = #{count} " +
          "WHERE account_failed_logins.person_id = #{personId}" +
          "</if>" +
          "</script>")
  void upsertFailedLoginAttemptWithObservationPeriodStart(@Param("personId") final PersonId personId,
      @Param("startOfObservation") final LocalDateTime observationPeriodStart,
      @Param("count") final int failedCount);
}
