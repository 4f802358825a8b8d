/*
 * Builds the workstream message that reports a published survey, with the origin typed as an
 * EntityId. One constructor rebuilds the message from a stored DBWorkstreamMessage and reads the
 * survey id from its attributes. The other creates a fresh message from author, origin and survey
 * ids. accept sends visitors to visitSurveyPublished. The survey title is the only field that can
 * change after construction.
 */
package de.braretix.onx.workstream.shared.model.messages;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.person.shared.model.PersonTeaserModel;
import de.braretix.onx.survey.shared.model.SurveyId;
import de.braretix.onx.workstream.shared.model.DBWorkstreamMessage;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageType;

import java.util.Date;

import javax.annotation.Nonnull;

public class SurveyPublished extends AbstractActivityWorkstreamMessage<EntityId> {

  /**
   * Attribute key under which the stored message keeps the survey id that the first constructor
   * parses.
   */
  public static final String SURVEY_ID_KEY = "survey_id";

  private static final long serialVersionUID = 1L;

  private final SurveyId _surveyId;

  private String _surveyTitle;

  public SurveyPublished(
      @Nonnull final DBWorkstreamMessage message,
      @Nonnull final PersonTeaserModel author,
      @Nonnull final ImmutableSet<Action> may,
      final String surveyTitle) {
    super(message, author, may);
    // SurveyId.parse receives whatever getAttribute returns for this key; nothing here handles a
    // missing attribute.
    _surveyId = SurveyId.parse(message.getAttribute(SURVEY_ID_KEY));
    _surveyTitle = surveyTitle;
  }

  public SurveyPublished(
      @Nonnull final PersonId authorId,
      @Nonnull final EntityId originId,
      @Nonnull final SurveyId surveyId) {
    // Passes the current time as the Date argument. The title stays null until setSurveyTitle is
    // called.
    super(authorId, originId, new Date());
    _surveyId = surveyId;
  }

  @Override
  public <T> T accept(final MessageVisitor<T> visitor) {
    return visitor.visitSurveyPublished(this);
  }

  @Override
  public WorkstreamMessageType getType() {
    return WorkstreamMessageType.SURVEY_PUBLISHED;
  }

  public String getSurveyTitle() {
    return _surveyTitle;
  }

  public void setSurveyTitle(final String surveyTitle) {
    _surveyTitle = surveyTitle;
  }

  @Nonnull
  public SurveyId getSurveyId() {
    return _surveyId;
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
        .add("surveyId", _surveyId)
        .add("surveyTitle", _surveyTitle)
        .toString();
  }
}
