/*
 * Declares the SQL that MyBatis binds to Java calls for polls, their answers and their answer
 * votes, in the tables poll, poll_answer and poll_answer_vote. PollDAO checks for an existing poll
 * with findPoll before calling insertPoll, and inserts the answers only after the poll row exists.
 * findVotes returns one flat row per answer and voter, which PollDAO groups back into answers.
 * ItemId and ProfileId values are written through their sqlString property, not as the objects
 * themselves.
 */
package de.braretix.polls.persistence.mapper;

import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.polls.model.PollAnswerId;
import de.braretix.polls.model.pollid.PollId;
import de.braretix.polls.persistence.model.PollDb;
import de.braretix.polls.persistence.model.PollFindVotesDb;

import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.ibatis.annotations.Arg;
import org.apache.ibatis.annotations.ConstructorArgs;
import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

/**
 * Simple mybatis mapper implementation.
 * The functions will be automatically resolved by type.
 *
 */
@ParametersAreNonnullByDefault
@Mapper
public interface PollMapper {

  /**
   * Each answer row points to its poll through poll_id, so PollDAO calls this only after
   * insertPoll for the same poll.
   */
  @Insert({
      "INSERT INTO poll_answer (id, position, text, poll_id)",
      "VALUES (#{answerId}, #{position}, #{text}, #{pollId})"
  })
  void insertAnswer(@Param("answerId") final PollAnswerId answerId,
      @Param("position") final int position,
      @Param("text") final String text,
      @Param("pollId") final PollId pollId
  );

  /**
   * The parent item is stored as its sqlString value; the tenant id is bound directly.
   */
  @Insert({
      "INSERT INTO poll (id, question, allow_multiple_answers, parent_id, tenant_id)",
      "VALUES (#{pollId}, #{question}, #{allowMultipleAnswers}, #{parentId.sqlString}, #{tenantId})"
  })
  void insertPoll(@Param("pollId") final PollId pollId,
      @Param("question") final String question,
      @Param("allowMultipleAnswers") final boolean allowMultipleAnswers,
      @Param("parentId") final ItemId parentId,
      @Param("tenantId") final TenantId tenantId
  );

  /**
   * Stores one vote as a single answer and profile pair; PollDAO calls this once per selected
   * answer id.
   */
  @Insert({
      "<script>",
      "INSERT INTO poll_answer_vote (poll_answer_id, profile_id)",
      "VALUES (#{answerId}, #{profileId.sqlString})",
      "</script>"
  })
  void insertVotes(@Param("answerId") final PollAnswerId answerId,
                   @Param("profileId") final ProfileId profileId);

  /**
   * The subquery limits deletion to answers of the given poll, so the same profile's votes on
   * other polls stay untouched.
   */
  @Delete({
      "<script>",
      "DELETE FROM poll_answer_vote",
      "WHERE profile_id = #{profileId.sqlString}",
      "AND poll_answer_id IN (SELECT id FROM poll_answer WHERE poll_id = #{pollId})",
      "</script>"
  })
  void deleteVotes(@Param("pollId") final PollId pollId,
                   @Param("profileId") final ProfileId profileId);

  /**
   * With a single unannotated parameter, MyBatis binds #{pollId} to that argument whatever its
   * name.
   */
  @Delete("DELETE FROM poll WHERE id = #{pollId}")
  void deletePoll(PollId pollId);

  /**
   * Yields null when no row matches, and PollDAO treats that null as "poll not found".
   */
  @Select("SELECT * FROM poll WHERE id = #{pollId}")
  @CheckForNull PollDb findPoll(@Param("pollId") final PollId pollId);

  /**
   * Matches on the raw parent id string, and returns the newest polls first by ctime.
   */
  @Select("SELECT id FROM poll WHERE parent_id = #{parentId} order by ctime desc")
  @CheckForNull List<PollId> findPollIdByParentId(final @Param("parentId") String parentId) ;

  /**
   * The LEFT JOIN keeps answers that have no votes, each as one row with a null profile_id. For
   * example, answer A voted by p1 and p2 plus an unvoted answer B yields A/p1, A/p2, B/null.
   * Sorting by position lets PollDAO's LinkedHashMap keep answers in display order.
   */
  @Select({
      "SELECT poll_answer.id, poll_answer.position, poll_answer.text, poll_answer_vote.profile_id FROM poll_answer",
      "LEFT JOIN poll_answer_vote",
      "ON poll_answer.id=poll_answer_vote.poll_answer_id",
      "WHERE poll_answer.poll_id = #{pollId}",
      "ORDER BY poll_answer.position ASC"
  })
  @ConstructorArgs({
      // These entries must follow the parameter order of the PollFindVotesDb constructor.
      // profile_id is read as plain text and parsed later.
      @Arg(column = "id", javaType = PollAnswerId.class),
      @Arg(column = "position", javaType = int.class),
      @Arg(column = "text", javaType = String.class),
      @Arg(column = "profile_id", javaType = String.class)
  })
  List<PollFindVotesDb> findVotes(PollId pollId);
}
