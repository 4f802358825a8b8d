/*
 * Serializable value object for one poll: question, answers, whether several answers may be
 * chosen, the parent item and the tenant. Its fields are set only by the full constructor, and it
 * has getters but no setters. equals and hashCode cover all six fields, and those include each
 * answer's votes. Two snapshots of the same poll therefore stop being equal once anyone votes.
 */
package de.braretix.polls.model;

import com.google.common.collect.ImmutableSet;

import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.polls.model.pollid.PollId;

import java.io.Serializable;
import java.util.Objects;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class Poll implements Serializable {

   private static final long serialVersionUID = 1L;
   private PollId _id;
   private String _question;
   /**
    * The answers keep the order of the set as it was built; each answer also carries its own
    * position.
    */
   private ImmutableSet<PollAnswer> _answers;
   private boolean _allowMultipleAnswers;
   private ItemId _parentId;
   private TenantId _tenantId;

   /**
    * Leaves every object field null and the flag false; nothing in the class fills them in later.
    */
   public Poll() {
   }

   public Poll(PollId id, String question, ImmutableSet<PollAnswer> answers, boolean allowMultipleAnswers, ItemId parentId, TenantId tenantId) {
      _id = id;
      _question = question;
      _answers = answers;
      _allowMultipleAnswers = allowMultipleAnswers;
      _parentId = parentId;
      _tenantId = tenantId;
   }

   public PollId getId() {
      return _id;
   }

   public String getQuestion() {
      return _question;
   }

   public ImmutableSet<PollAnswer> getAnswers() {
      return _answers;
   }

   public boolean isAllowMultipleAnswers() {
      return _allowMultipleAnswers;
   }

   public ItemId getParentId() {
      return _parentId;
   }

   public TenantId getTenantId() {
      return _tenantId;
   }

   @Override
   public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;
      Poll poll = (Poll) o;
      // Checks the primitive flag first, then each object field with its own equals; the answer
      // sets compare as sets, so their element order does not matter.
      if (_allowMultipleAnswers != poll._allowMultipleAnswers) return false;
      if (!_id.equals(poll._id)) return false;
      if (!_question.equals(poll._question)) return false;
      if (!_answers.equals(poll._answers)) return false;
      if (!_parentId.equals(poll._parentId)) return false;
      return _tenantId.equals(poll._tenantId);
   }

   @Override
   public int hashCode() {
      // Hashes the same six fields that equals compares, so equal polls get equal hash codes.
      return Objects.hash(_id, _question, _answers, _allowMultipleAnswers, _parentId, _tenantId);
   }

   @Override
   public String toString() {
      final StringBuilder sb = new StringBuilder("Poll{");
      sb.append("_id=").append(_id);
      sb.append(", _question='").append(_question).append('\'');
      sb.append(", _answers=").append(_answers);
      sb.append(", _allowMultipleAnswers=").append(_allowMultipleAnswers);
      sb.append(", _parentId=").append(_parentId);
      sb.append(", _tenantId=").append(_tenantId);
      sb.append('}');
      return sb.toString();
   }
}
