/*
 * Contract for surveys as entity and profile modules. It covers looking up and checking surveys,
 * inserting and updating their base data, and saving questions and participant answers. It also
 * builds teasers, details and results, and deletes surveys one at a time or as dependents of a
 * parent. Many calls take an AuthorizationCheckContextWithUserId for the acting user, while
 * deleteDependentSurveys takes a DeletionContext instead.
 */
package de.braretix.onx.survey.business;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.common.deletion.DeletionContext;
import de.braretix.onx.common.shared.model.ListAndCount;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.business.EntityModuleHandler;
import de.braretix.onx.container.business.ProfileModuleHandler;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.survey.shared.model.DBSurvey;
import de.braretix.onx.survey.shared.model.DBSurveyParticipantAnswer;
import de.braretix.onx.survey.shared.model.DBSurveyQuestion;
import de.braretix.onx.survey.shared.model.QuestionSaveResult;
import de.braretix.onx.survey.shared.model.SurveyDetails;
import de.braretix.onx.survey.shared.model.SurveyId;
import de.braretix.onx.survey.shared.model.SurveyResult;
import de.braretix.onx.survey.shared.model.SurveyTeaser;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

public interface SurveyService extends EntityModuleHandler, ProfileModuleHandler {
	public static final int MAX_SURVEYS_PER_REQUEST = 100;

	public boolean hasParticipateSurvey(PersonId personId, SurveyId surveyId);

	/**
	 * Declared nullable, so callers must check the result before using it.
	 */
	@CheckForNull
	public DBSurvey getBySurveyId(SurveyId surveyId);

	/**
	 * Takes a loaded DBSurvey rather than an ID, such as one returned by getBySurveyId or
	 * getSurveysByIds.
	 */
	public boolean isExpired(DBSurvey surveyEntity);

	public Map<SurveyId, DBSurvey> getSurveysByIds(Collection<SurveyId> surveyIds);

	public void deleteSurveyParticipantAnswers(@Nonnull SurveyId surveyId, @Nonnull AuthorizationCheckContextWithUserId authorizationContext);

	public void saveSurveyParticipantAnswers(@Nonnull SurveyId surveyId, @Nonnull List<DBSurveyParticipantAnswer> surveyParticipantAnswers,
			@Nonnull AuthorizationCheckContextWithUserId authorizationContext);

	public void deleteSurvey(@Nonnull SurveyId surveyId, @Nonnull AuthorizationCheckContextWithUserId authorizationContext);

	/**
	 * Delete surveys with IDs <code>surveyIds</code> that belong to
	 * <code>parentId</code> with context <code>deletionContext</code>.
	 */
	public void deleteDependentSurveys(@Nonnull Iterable<SurveyId> surveyIds, @Nonnull GlobalId parentId, @Nonnull DeletionContext deletionContext);

	public SurveyResult getSurveyResultById(SurveyId surveyId);

	public SurveyId insertSurveyBaseData(PersonId personId, DBSurvey surveyEntity);

	public void updateSurveyBaseData(DBSurvey surveyEntity);

	@Nonnull
	public QuestionSaveResult saveQuestions(@Nonnull SurveyId surveyId, @Nonnull List<DBSurveyQuestion> dbQuestions, boolean updateOnly,
			@Nonnull AuthorizationCheckContextWithUserId authorizationContext);

	/**
	 * Paged by start and limit; the ListAndCount result is declared non-null.
	 */
	@Nonnull
	public ListAndCount<SurveyTeaser> getSurveyTeasersByParentId(@Nonnull GlobalId parentId, int start, int limit,
			@Nonnull AuthorizationCheckContextWithUserId actualAuthorizationContext);

	@Nonnull
	public SurveyTeaser getSurveyTeaser(@Nonnull DBSurvey surveyEntity, @Nonnull AuthorizationCheckContextWithUserId authorizationContext);

	public SurveyDetails getSurveyDetailsById(SurveyId surveyId, @Nonnull AuthorizationCheckContextWithUserId authorizationContext);

	/**
	 * Gets survey ids with parent <code>parentId</code>.
	 */
	@Nonnull
	public ImmutableSet<SurveyId> getSurveyIdsByParentId(@Nonnull GlobalId parentId);

	@Nonnull
	public ImmutableList<DBSurveyParticipantAnswer> getParticipantAnswersBySurveyId(@Nonnull SurveyId surveyId,
			@Nonnull AuthorizationCheckContextWithUserId authorizationContext);

	/**
	 * Declared nullable, so callers must handle the case where no redirect survey is returned.
	 */
	@CheckForNull
	public SurveyId getRedirectSurveyOnNewMembership(@Nonnull EntityId newMemberEntityId, @Nonnull AuthorizationCheckContextWithUserId authorizationContext);
}
