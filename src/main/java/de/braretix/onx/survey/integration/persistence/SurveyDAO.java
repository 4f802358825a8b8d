/*
 * Declares the persistence operations the survey module relies on, grouped by the records they
 * touch: survey base data, questions, multiple-choice answers and participant answers. Callers
 * pass ids or database model objects and get back plain lists, immutable lists or sets, a count,
 * or a single id. Several lookups are keyed by a parent GlobalId or by an EntityId rather than a
 * SurveyId.
 */
package de.braretix.onx.survey.integration.persistence;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.survey.shared.model.DBMultipleChoiceAnswer;
import de.braretix.onx.survey.shared.model.DBSurvey;
import de.braretix.onx.survey.shared.model.DBSurveyParticipantAnswer;
import de.braretix.onx.survey.shared.model.DBSurveyQuestion;
import de.braretix.onx.survey.shared.model.MultipleChoiceAnswerId;
import de.braretix.onx.survey.shared.model.SurveyId;
import de.braretix.onx.survey.shared.model.SurveyQuestionId;

import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Every parameter of every method is treated as non-null unless annotated otherwise, so no method
 * here promises to accept null ids, models or collections.
 */
@ParametersAreNonnullByDefault
public interface SurveyDAO {

    public DBSurvey getSurveyById(SurveyId surveyId);

    public List<DBSurvey> getSurveysByParentId(GlobalId parentId);

    public void insertSurveyBaseData(DBSurvey survey);

    public void updateSurveyBaseData(DBSurvey survey);

    /**
     * Takes any Iterable, so callers can pass a list, a set or a view without copying it first.
     */
    public void deleteSurveysByIds(Iterable<SurveyId> surveyIds);

    // questions

    public void insertQuestionBaseData(DBSurveyQuestion surveyQuestion);

    public void updateQuestionBaseData(DBSurveyQuestion surveyQuestion);

    public void deleteQuestion(SurveyQuestionId surveyQuestionId);

    public void deleteQuestionsBySurveyId(SurveyId surveyId);

    // multiple choice answer

    public void insertMultipleChoiceAnswer(DBMultipleChoiceAnswer multipleChoiceAnswer);

    /**
     * Batch form of the single insert above, for inserting several answers in one call.
     */
    public void insertMultipleChoiceAnswers(List<DBMultipleChoiceAnswer> multipleChoiceAnswer);

    public void updateMultipleChoiceAnswer(DBMultipleChoiceAnswer multipleChoiceAnswer);

    public void deleteMultipleChoiceAnswer(MultipleChoiceAnswerId multipleChoiceAnswerId);

    // participant

    public void deleteParticipantAnswersByPersonIdAndSurveyId(PersonId personId, SurveyId surveyId);

    public ImmutableList<DBSurveyParticipantAnswer> getParticipantAnswersByPersonIdAndSurveyId(PersonId personId,
            SurveyId surveyId);

    @Nonnull
    public ImmutableList<DBSurveyParticipantAnswer> getParticipantAnswersBySurveyId(SurveyId surveyId);

    public void insertParticipantAnswers(List<DBSurveyParticipantAnswer> questionAnswers);

    /**
     * Returns a count as an int rather than the participant records, for callers that only need
     * the number.
     */
    public int getParticipantCount(SurveyId surveyId);

    public ImmutableList<SurveyId> getParticipatedSurveyIdsByPersonId(PersonId id);

    @Nonnull
    public ImmutableList<DBSurvey> getSurveysByIds(Iterable<SurveyId> surveyIds);

    /**
     * Removes one person's answers across several surveys at once; the second parameter names the
     * surveys whose answers are cleared.
     */
    public void deleteParticipantAnswersByPersonIdAndSurveyIds(PersonId personId,
            Iterable<SurveyId> surveysToUncomplete);

    @Nonnull
    public ImmutableSet<SurveyId> getSurveyIdsByParentId(GlobalId parentId);

    /**
     * May return null when no survey applies to the given entity, so callers must check before
     * use.
     */
    @CheckForNull
    public SurveyId getRedirectSurveyOnNewMembership(EntityId entityId);

}
