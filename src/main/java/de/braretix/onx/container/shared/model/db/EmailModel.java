/*
 * Carries the participants, subject and body of one email as a serializable value with plain
 * setters and getters.
 */
package de.braretix.onx.container.shared.model.db;

import com.google.common.base.MoreObjects;

import java.io.Serializable;
import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class EmailModel implements Serializable {

    /**
     * Part of this class's Java serialization identity; a stream written with a different value
     * fails to deserialize.
     */
    private static final long serialVersionUID = 2L;
    private List<String> _participants;
    private String _subject;
    private String _body;

    /**
     * Stores the caller's list itself, so later changes to it show up here, and getParticipants
     * returns that same reference.
     */
    public void setParticipants(@Nonnull List<String> participants) {
        _participants = participants;
    }

    @Nonnull
    public List<String> getParticipants() {
        return _participants;
    }

    public void setSubject(@Nullable String subject) {
        _subject = subject;
    }

    @CheckForNull
    public String getSubject() {
        return _subject;
    }

    public void setBody(@Nullable String body) {
        _body = body;
    }

    @CheckForNull
    public String getBody() {
        return _body;
    }

    /**
     * Prints only the participant count, or null when no list was set, so the addresses stay out
     * of the output; subject and body appear in full.
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("participants", _participants == null ? null : _participants.size())
                .add("subject", _subject)
                .add("body", _body)
                .toString();
    }
}
