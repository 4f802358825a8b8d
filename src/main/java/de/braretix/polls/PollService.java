/*
 * Spring service that builds polls, records votes and forwards lookups and deletes to the DAO.
 * createPoll turns a list of answer texts into a Poll with fresh random ids, positions counted
 * from zero in list order and no votes, then hands it to the DAO and returns whatever the DAO
 * returns. vote swaps a profile's earlier votes on a poll for a new set of checked answers.
 */
package de.braretix.polls;

import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.polls.model.Poll;
import de.braretix.polls.model.PollAnswer;
import de.braretix.polls.model.PollAnswerId;
import de.braretix.polls.model.pollid.PollId;
import de.braretix.polls.persistence.PollDAO;

import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@ParametersAreNonnullByDefault
@Service
public class PollService {

   private final PollDAO _pollDAO;

   @Autowired
   public PollService(PollDAO pollDAO) {

      _pollDAO = pollDAO;
   }

   public Poll createPoll(String question, List<String> answers, boolean allowMultipleAnswers, ItemId parentId, TenantId tenantId) {
      // An empty answer list is rejected before any id is made or the DAO is called; the question
      // text is not checked at all.
      if (answers.isEmpty()) {
         throw new IllegalArgumentException("At least 1 answer is required for a poll!");
      }
      // A mutable counter the stream lambda can advance; with answers ["Yes", "No"] the answers
      // get positions 0 and 1.
      AtomicInteger answerPosition = new AtomicInteger();
      // Each answer gets its own random id, so two identical texts still become two distinct set
      // elements, and the ImmutableSet keeps them in stream order.
      return _pollDAO.createPoll(new Poll(
         PollId.random(), question,
         answers.stream().map(text -> new PollAnswer(PollAnswerId.random(), answerPosition.getAndIncrement(), text, Collections.emptySet())).collect(ImmutableSet.toImmutableSet()),
         allowMultipleAnswers,
         parentId, tenantId));
   }

   public PollId deletePoll(PollId pollId) {
      return _pollDAO.deletePoll(pollId);
   }

   public Optional<Poll> findPoll(PollId pollId) {
      return _pollDAO.findPoll(pollId);
   }

   public Poll getPoll(PollId pollId) {
      return _pollDAO.getPoll(pollId);
   }

   public ItemId getPollParent(PollId pollId) {
      return _pollDAO.getPollParent(pollId);
   }

   @Transactional
   public void vote(ProfileId profileId, PollId pollId, Set<PollAnswerId> checkedAnswers) {
      // Deleting before creating makes a new vote replace the old choices, and @Transactional lets
      // both steps commit or roll back together under Spring's rules.
      _pollDAO.deleteVotes(pollId, profileId);
      _pollDAO.createVotes(checkedAnswers, profileId);
   }
}
