package de.braretix.polls.persistence;

import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.polls.exception.AlreadyExistsException;
import de.braretix.polls.exception.NotFoundException;
import de.braretix.polls.model.Poll;
import de.braretix.polls.model.PollAnswer;
import de.braretix.polls.model.PollAnswerId;
import de.braretix.polls.model.pollid.PollId;
import de.braretix.polls.persistence.mapper.PollMapper;
import de.braretix.polls.persistence.model.PollDb;
import de.braretix.polls.persistence.model.PollFindVotesDb;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * Data access object for polls.
 *
 */
@ParametersAreNonnullByDefault
@Repository
public class PollDAO {

  private final PollMapper _mapper;

  /**
   * Creates an instance of the data access object with a mapper.
   *
   * @param mapper to be injected
   */
  @Autowired
  public PollDAO(final PollMapper mapper) {
    _mapper = mapper;
  }

  /**
   * Creates a new entry in the database for the provided poll.
   *
   * @param poll to be inserted
   * @return the provided poll object
   * @throws AlreadyExistsException if the poll with the provided poll id already exists
   */
  public Poll createPoll(final Poll poll) {
    // Checks for an existing row first so that a duplicate id fails with AlreadyExistsException
    // before anything is written.
    final PollDb pollDb = _mapper.findPoll(poll.getId());

    if (pollDb != null) {
      throw new AlreadyExistsException("Poll with id '" + poll.getId() + "' already exists!");
    }
    // The poll row is written before its answers because every answer row carries this poll id.
    _mapper.insertPoll(poll.getId(), poll.getQuestion(), poll.isAllowMultipleAnswers(), poll.getParentId(),
        poll.getTenantId());
    // One insert per answer. A poll with no answers gets only the poll row.
    poll.getAnswers().forEach(answer -> _mapper.insertAnswer(answer.getId(), answer.getPosition(), answer.getText(),
        poll.getId()));

    return poll;
  }

  /**
   * Inserts a vote of the given profile for each of the provided answers into the database.
   *
   * @param pollAnswerIds the ids of the voted answers
   * @param profileId belonging to the poll answer
   */
  public void createVotes(final Set<PollAnswerId> pollAnswerIds, final ProfileId profileId) {
    // One row per answer id. An empty set writes nothing.
    pollAnswerIds.forEach(answerId -> _mapper.insertVotes(answerId, profileId));
  }

  /**
   * Deletes all votes of the given profile for the given poll.
   *
   * @param pollId of the poll
   * @param profileId belonging to the poll answer
   */
  public void deleteVotes(final PollId pollId, final ProfileId profileId) {
    // Removes this profile's votes only on answers of this poll. Votes on other polls stay.
    _mapper.deleteVotes(pollId, profileId);
  }

  /**
   * Deletes a poll by its id.
   *
   * @param pollId of the poll to be deleted
   * @return the poll id of the deleted poll
   */
  public PollId deletePoll(final PollId pollId) {
    _mapper.deletePoll(pollId);
    return pollId;
  }

  /**
   * Returns an Optional containing a poll if present.
   * <p>
   * Returns an Optional.empty() if no poll was found, that matches
   * the provided poll id.
   *
   * @param pollId of the request poll
   * @return optional containing a poll
   */
  public Optional<Poll> findPoll(final PollId pollId) {
    final PollDb pollDb = _mapper.findPoll(pollId);

    if (pollDb == null) {
      return Optional.empty();
    }
    // Returns one row per answer and vote pair. An answer without votes still yields one row, with
    // a null profile id.
    final List<PollFindVotesDb> votesDbs = _mapper.findVotes(pollId);
    // Keys keep the row order, which is ascending answer position.
    final LinkedHashMap<PollAnswerId, Set<ProfileId>> answersToVotes = organizeQueryResults(votesDbs);
    // ImmutableSet keeps insertion order, so the answers stay sorted by position.
    final ImmutableSet<PollAnswer> answers = answersToVotes.entrySet().stream()
        .map(queryResultToPollAnswers(votesDbs))
        .collect(ImmutableSet.toImmutableSet());

    return Optional.of(
        new Poll(pollId, pollDb.getQuestion(), answers, pollDb.isAllowMultipleAnswers(), pollDb.getParentId(),
            pollDb.getTenantId()));
  }

  /**
   * Returns the poll for the provided id.
   *
   * @param pollId of the request poll
   * @return poll
   */
  public Poll getPoll(final PollId pollId) {
    return findPoll(pollId)
        .orElseThrow(() -> new NotFoundException("Poll with '" + pollId + "' does not exist!"));
  }

  /**
   * Returns the parent item id of the provided poll.
   *
   * @param pollId of the poll
   * @return the parent item id of the poll.
   */
  public @Nonnull ItemId getPollParent(final PollId pollId) {
    // Reads only the poll row. Votes are not loaded here.
    final PollDb pollDb = _mapper.findPoll(pollId);

    if (pollDb == null) {
      throw new NotFoundException("Poll with '" + pollId + "' does not exist!");
    }
    return pollDb.getParentId();
  }

  /**
   * Creates a map (answers to votes, one answer has several entries)
   * from an answers to votes list (several answers have several entries).
   *
   * @param votesDbs containing the data queried from the database
   * @return a LinkedHashMap answers to votes
   */
  @Nonnull
  private LinkedHashMap<PollAnswerId, Set<ProfileId>> organizeQueryResults(final List<PollFindVotesDb> votesDbs) {
    final LinkedHashMap<PollAnswerId, Set<ProfileId>> answersToVotes = new LinkedHashMap<>();

    votesDbs.forEach(result -> {
      final PollAnswerId answerId = result.getAnswerId();
      // A row for an answer without votes has no profile id. Such rows are kept as empty rather
      // than dropped.
      final Optional<ProfileId> profileId = Optional.ofNullable(ProfileId.parse(result.getProfileId()));

      // Stored sets are unmodifiable, so each further vote copies the set before adding. For
      // example, rows (A, p1) and (A, p2) give {p1} and then {p1, p2}.
      if (answersToVotes.containsKey(answerId)) {
        final Set<ProfileId> existingProfileIds = answersToVotes.get(answerId);
        final Set<ProfileId> updatedProfileIds = new HashSet<>(existingProfileIds);

        profileId.ifPresent(updatedProfileIds::add);
        answersToVotes.put(answerId, Collections.unmodifiableSet(updatedProfileIds));
      } else {
        // The first row of an answer creates its entry. If that row has no vote, the answer maps
        // to an empty set so it still appears.
        answersToVotes.put(answerId, profileId.map(Set::of).orElseGet(Set::of));
      }
    });
    return answersToVotes;
  }

  /**
   * Expands a poll answer and the related profile ids into a poll answer object.
   *
   * @param votesDbs containing the data queried from the database
   * @return a poll answer function
   */
  @Nonnull
  private Function<Map.Entry<PollAnswerId, Set<ProfileId>>, PollAnswer> queryResultToPollAnswers(
      final List<PollFindVotesDb> votesDbs) {
    return resultEntry -> {
      final PollAnswerId answerId = resultEntry.getKey();
      final Set<ProfileId> profileIds = resultEntry.getValue();
      // Position and text are the same on every row of one answer, so the first match is used. The
      // whole row list is scanned once per answer.
      final PollFindVotesDb voteDb = votesDbs.stream()
          .filter(pollFindVotesDb -> pollFindVotesDb.getAnswerId().equals(answerId))
          .findFirst()
          .orElseThrow(RuntimeException::new);

      return new PollAnswer(answerId, voteDb.getPosition(), voteDb.getText(), profileIds);
    };
  }
}
