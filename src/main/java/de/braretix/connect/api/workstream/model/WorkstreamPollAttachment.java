/*
 * Builds a read-only view of a poll attachment for one user, computing every value once in the
 * constructor. The poll's id goes to the superclass as the attachment id, together with an empty
 * string and the POLL type. Each answer is wrapped in a WorkstreamPollAnswer that knows whether
 * this user voted for it. The total vote count is summed across the answers.
 */
package de.braretix.connect.api.workstream.model;

import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.workstream.shared.model.attachments.PollAttachment;
import de.braretix.polls.model.Poll;
import de.braretix.polls.model.PollAnswer;
import de.braretix.polls.model.pollid.PollId;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;

public class WorkstreamPollAttachment extends WorkstreamAttachment {

    private final PollId _id;
    private final String _question;
    private final List<WorkstreamPollAnswer> _answers;
    private final boolean _allowMultipleAnswers;
    private final long _totalVotes;


    public WorkstreamPollAttachment(@Nonnull PollAttachment pollAttachment, @Nonnull ProfileId currentUser) {
        // The poll is fetched inside the super call because no statement may come before it, and
        // the local variable is assigned only afterwards.
        super(pollAttachment.getPoll().getId(), "", AttachmentType.POLL);
        Poll poll = pollAttachment.getPoll();

        this._id = poll.getId();
        this._question = poll.getQuestion();
        this._answers =
                poll.getAnswers().stream().map(pollAnswer -> new WorkstreamPollAnswer(pollAnswer, currentUser)).collect(Collectors.toList());
        this._allowMultipleAnswers = poll.isAllowMultipleAnswers();
        // Sums the size of each answer's voter set. For example, answers with 3, 0 and 2 voters
        // give 5, and an empty answer list gives 0. The sum is reduced as int and then widened to
        // long.
        this._totalVotes = poll
                .getAnswers()
                .stream()
                .map(PollAnswer::getVotes)
                .map(Set::size)
                .reduce(0, Integer::sum);
    }


    public long getTotalVotes() {
        return _totalVotes;
    }


    public boolean isAllowMultipleAnswers() {
        return _allowMultipleAnswers;
    }


    public String getQuestion() {
        return _question;
    }


    public List<WorkstreamPollAnswer> getAnswers() {
        return _answers;
    }


    /**
     * Returns the poll id stored here, which is the same value passed to the superclass
     * constructor.
     */
    @Override
    public PollId getId() {
        return _id;
    }

}
