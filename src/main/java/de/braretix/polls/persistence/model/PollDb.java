/*
 * Holds one row of the poll table as read by findPoll, and PollDAO turns it into a Poll. All
 * fields are final and set once by the constructor, so an instance cannot change after MyBatis
 * builds it. Equality, hash code and text form all cover the same five fields.
 */
package de.braretix.polls.persistence.model;

import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.polls.model.pollid.PollId;

import java.util.Objects;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Database object used for mapping database results to a poll object.
 * Used by mybatis.
 *
 */
@ParametersAreNonnullByDefault
public class PollDb {

  private final PollId _id;
  private final String _question;
  private final boolean _allowMultipleAnswers;
  /**
   * This is the only field compared null-tolerantly in equals. The others are dereferenced there,
   * so they must be non-null.
   */
  private final ItemId _parentId;
  private final TenantId _tenantId;

  /**
   * Stores the arguments as given, without null checks or copies.
   */
  public PollDb(final PollId id,
                final String question,
                final boolean allowMultipleAnswers,
                final ItemId parentId,
                final TenantId tenantId) {
    _id = id;
    _question = question;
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
  public boolean equals(final Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    final PollDb pollDb = (PollDb) o;
    // The cheap boolean comparison runs first. A null _id, _question or _tenantId on this instance
    // would throw here.
    return _allowMultipleAnswers == pollDb._allowMultipleAnswers
        && _id.equals(pollDb._id)
        && _question.equals(pollDb._question)
        && Objects.equals(_parentId, pollDb._parentId)
        && _tenantId.equals(pollDb._tenantId);
  }

  @Override
  public int hashCode() {
    // Uses the same fields as equals, so equal rows always hash alike.
    return Objects.hash(_id, _question, _allowMultipleAnswers, _parentId, _tenantId);
  }

  @Override
  public String toString() {
    return "PollDb{"
        + "_id=" + _id
        + ", _question='" + _question + '\''
        + ", _allowMultipleAnswers=" + _allowMultipleAnswers
        + ", _parentId=" + _parentId
        + ", _tenantId=" + _tenantId
        + '}';
  }
}
