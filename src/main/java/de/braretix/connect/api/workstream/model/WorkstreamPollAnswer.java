/*
 * Represents one poll answer as seen by a particular user. The mapping constructor copies the id,
 * text and voter set from a PollAnswer, and it marks the answer checked when that user's profile
 * is among the voters. Alternatively, the no-argument constructor and chaining setters fill an
 * instance field by field, each setter returning this.
 */
package de.braretix.connect.api.workstream.model;

import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.polls.model.PollAnswer;
import de.braretix.polls.model.PollAnswerId;

import java.util.Set;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class WorkstreamPollAnswer {

    private PollAnswerId _id;
    private String _text;
    private Set<ProfileId> _votes;
    private boolean _isChecked;


    /**
     * Leaves every reference null and the checked flag false until the setters run.
     */
    public WorkstreamPollAnswer() {
    }


    public WorkstreamPollAnswer(PollAnswer answer, ProfileId currentUser) {
        this._id = answer.getId();
        this._text = answer.getText();
        this._votes = answer.getVotes();
        // The flag comes from a membership test on the voter set. For example, voters {p1, p2}
        // with currentUser p2 give true, and currentUser p3 gives false.
        this._isChecked = answer.getVotes().contains(currentUser);
    }


    public PollAnswerId getId() {
        return _id;
    }


    public WorkstreamPollAnswer setId(PollAnswerId id) {
        this._id = id;
        return this;
    }


    public String getText() {
        return _text;
    }


    public WorkstreamPollAnswer setText(String text) {
        this._text = text;
        return this;
    }


    public Set<ProfileId> getVotes() {
        return _votes;
    }


    /**
     * Replacing the voters does not recompute the checked flag, so a caller that changes one must
     * keep the other consistent.
     */
    public WorkstreamPollAnswer setVotes(Set<ProfileId> votes) {
        this._votes = votes;
        return this;
    }


    public boolean isIsChecked() {
        return _isChecked;
    }


    public WorkstreamPollAnswer setIsChecked(boolean isChecked) {
        this._isChecked = isChecked;
        return this;
    }

}
