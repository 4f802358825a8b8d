package de.braretix.onx.survey.shared.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMultiset;

import java.io.Serializable;

import javax.annotation.Nonnull;

/**
 * Serializable holder for a survey's aggregated results. The collection fields start empty, so
 * their getters do not return null unless a setter was given null.
 */
public class SurveyResult implements Serializable {
	/**
	 * Changing this value makes instances serialized under the old value unreadable.
	 */
	private static final long serialVersionUID = 5138421710218992855L;

	/**
	 * The survey this result belongs to
	 */
	private DBSurvey _survey;

	/**
	 * The count of participants who have submitted an answer.
	 */
	private int _participantCount;
	
	/**
	 * Maps question ids to their answer results.
	 */
	private ImmutableListMultimap<SurveyQuestionId, SurveyAnswerResult> _answerResults = ImmutableListMultimap.of();
	
	/**
	 * Multiset keyed by question id. The count stored for an id is what
	 * getQuestionParticipantCounts hands back as that question's participant count.
	 */
	private ImmutableMultiset<SurveyQuestionId> _questionParticipantCounts = ImmutableMultiset.of();

	/**
	 * Returns the survey this result belongs to.
	 */
	public DBSurvey getSurvey() {
		return _survey;
	}

	/**
	 * Updates the survey this result belongs to.
	 */
	public void setSurvey(DBSurvey survey) {
		_survey = survey;
	}

	/**
	 * Returns the count of participants who have submitted an answer.
	 */
	public int getParticipantCount() {
		return _participantCount;
	}

	/**
	 * Updates the count of participants who have submitted an answer.
	 */
	public void setParticipantCount(int participantCount) {
		_participantCount = participantCount;
	}

	/**
	 * Starts as an empty multimap, so a result with no answers yields an empty map rather than
	 * null.
	 */
	@Nonnull
	public ImmutableListMultimap<SurveyQuestionId, SurveyAnswerResult> getAnswerResults() {
		return _answerResults;
	}
	
	public void setAnswerResults(
			@Nonnull ImmutableListMultimap<SurveyQuestionId, SurveyAnswerResult> answerResults) {
		_answerResults = answerResults;
	}
	
	public void setQuestionParticipantCounts(
			@Nonnull ImmutableMultiset<SurveyQuestionId> questionParticipantCounts) {
		_questionParticipantCounts = questionParticipantCounts;
	}

	@Nonnull
	public ImmutableMultiset<SurveyQuestionId> getQuestionParticipantCounts() {
		return _questionParticipantCounts;
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this)
				.add("survey", _survey)
				.add("participantCount", _participantCount)
				.add("answerResults", _answerResults)
				.add("questionParticipantCounts", _questionParticipantCounts)
				.toString();
	}
}
