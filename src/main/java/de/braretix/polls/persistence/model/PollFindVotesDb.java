/*
 * Holds one row of the answer and vote join from findVotes: an answer's id, position and text,
 * plus the profile of one voter. The profile is null for an answer with no votes. PollDAO groups
 * these rows by answer id and takes position and text from the first row of each answer.
 */
package de.braretix.polls.persistence.model;

import de.braretix.polls.model.PollAnswerId;

import java.util.Objects;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Database object used for mapping database results to a poll answer object.
 * Used by mybatis.
 *
 */
@ParametersAreNonnullByDefault
public class PollFindVotesDb {

  private final PollAnswerId _answerId;
  private final int _position;
  private final String _text;
  /**
   * This is null when the LEFT JOIN found no vote for the answer.
   */
  private final @Nullable String _profileId;

  public PollFindVotesDb(final PollAnswerId answerId, final int position, final String text, final String profileId) {
    _answerId = answerId;
    _position = position;
    _text = text;
    _profileId = profileId;
  }

  public PollAnswerId getAnswerId() {
    return _answerId;
  }

  public int getPosition() {
    return _position;
  }

  /**
   * Callers must handle null here, since the answer may have no votes. PollDAO wraps the parsed
   * value in an Optional for this reason.
   */
  public @CheckForNull String getProfileId() {
    return _profileId;
  }

  public String getText() {
    return _text;
  }

  @Override
  public boolean equals(final Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    final PollFindVotesDb that = (PollFindVotesDb) o;
    // Only the nullable profile id needs Objects.equals. The other fields are compared directly.
    return _position == that._position
        && _answerId.equals(that._answerId)
        && _text.equals(that._text)
        && Objects.equals(_profileId, that._profileId);
  }

  @Override
  public int hashCode() {
    return Objects.hash(_answerId, _position, _text, _profileId);
  }

  @Override
  public String toString() {
    return "PollFindVotesDb{"
        + "_answerId=" + _answerId
        + ", _position=" + _position
        + ", _text='" + _text + '\''
        + ", _profileId='" + _profileId + '\''
        + '}';
  }
}
