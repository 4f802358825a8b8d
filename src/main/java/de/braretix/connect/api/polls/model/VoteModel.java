/*
 * Request body for a vote, holding the target poll id and the chosen answer ids. The no-argument
 * constructor and the setters, which return the object for chaining, let it be filled field by
 * field. Nothing is validated here, so a field that is never set stays null.
 */
package de.braretix.connect.api.polls.model;

import de.braretix.polls.model.PollAnswerId;
import de.braretix.polls.model.pollid.PollId;

import java.util.Set;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class VoteModel {

    private PollId _pollId;
    private Set<PollAnswerId> _checkedAnswers;

    public VoteModel(final PollId pollId, final Set<PollAnswerId> checkedAnswers) {
        _pollId = pollId;
        _checkedAnswers = checkedAnswers;
    }

    public VoteModel() {

    }

    public Set<PollAnswerId> getCheckedAnswers() {
        return _checkedAnswers;
    }

    public VoteModel setCheckedAnswers(final Set<PollAnswerId> checkedAnswers) {
        _checkedAnswers = checkedAnswers;
        return this;
    }

    public PollId getPollId() {
        return _pollId;
    }

    public VoteModel setPollId(final PollId pollId) {
        _pollId = pollId;
        return this;
    }
}
