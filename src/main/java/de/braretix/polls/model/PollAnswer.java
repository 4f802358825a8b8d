/*
 * One answer choice in a poll: its id, its position, its text and the profiles that voted for it.
 * The constructor copies the votes into an ImmutableSet, so later changes to the caller's set do
 * not show up here. Votes count in equals and hashCode along with the other fields.
 */
package de.braretix.polls.model;

import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.ProfileId;

import java.io.Serializable;
import java.util.Objects;
import java.util.Set;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class PollAnswer implements Serializable {

   private static final long serialVersionUID = 1L;

   private PollAnswerId _id;
   /**
    * Position within the poll; PollService.createPoll assigns 0, 1, 2 and so on in the order of
    * the answer list.
    */
   private int _position;
   private String _text;
   private ImmutableSet<ProfileId> _votes;

   public PollAnswer() {
   }

   public PollAnswer(PollAnswerId id, int position, String text, Set<ProfileId> votes) {

      _id = id;
      _position = position;
      _text = text;
      // A null votes set fails here with a NullPointerException from ImmutableSet.copyOf.
      _votes = ImmutableSet.copyOf(votes);
   }

   public PollAnswerId getId() {
      return _id;
   }

   public int getPosition() {
      return _position;
   }

   public String getText() {
      return _text;
   }

   public ImmutableSet<ProfileId> getVotes() {
      return _votes;
   }

   @Override
   public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;
      PollAnswer that = (PollAnswer) o;
      if (_position != that._position) return false;
      if (!_id.equals(that._id)) return false;
      if (!_text.equals(that._text)) return false;
      // Votes are part of equality, so the same answer with different voters is not equal.
      return _votes.equals(that._votes);
   }

   @Override
   public int hashCode() {
      return Objects.hash(_id, _position, _text, _votes);
   }

   @Override
   public String toString() {
      final StringBuilder sb = new StringBuilder("PollAnswer{");
      sb.append("_id=").append(_id);
      sb.append(", _position=").append(_position);
      sb.append(", _text='").append(_text).append('\'');
      sb.append(", _votes=").append(_votes);
      sb.append('}');
      return sb.toString();
   }
}
