/*
 * Records one participant's answer to one survey question: a free-text string or the id of a
 * chosen option, plus who answered, which question and when it last changed. Four static Guava
 * functions each map an answer to one of those fields, so a list of answers can be turned into a
 * list of participant ids, question ids, option ids or dates. Each function extends
 * NullPermeableFunction and implements only applySafe, so handling of a null input is left to that
 * base class. SurveyParticipantAnswerValidator checks lists of these against a DBSurveyQuestion.
 */
package de.braretix.onx.survey.shared.model;

import com.google.common.base.Function;
import com.google.common.base.MoreObjects;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.util.Dates;
import de.braretix.onx.util.shared.NullPermeableFunction;

import java.io.Serializable;
import java.util.Date;

import javax.annotation.Nonnull;

public class DBSurveyParticipantAnswer implements Serializable
{
	/**
	 * A participant with several answers yields the same id once per answer, so the mapped results
	 * may repeat.
	 */
	public static final Function<DBSurveyParticipantAnswer, PersonId> TO_PARTICIPANT_ID =
			new NullPermeableFunction<DBSurveyParticipantAnswer, PersonId>()
			{
				@Override
				protected PersonId applySafe(DBSurveyParticipantAnswer input)
				{
					return input.getParticipantId();
				}
			};
			
	public static final Function<DBSurveyParticipantAnswer, SurveyQuestionId> TO_SURVEY_QUESTION_ID =
			new NullPermeableFunction<DBSurveyParticipantAnswer, SurveyQuestionId>()
			{
				@Override
				protected SurveyQuestionId applySafe(DBSurveyParticipantAnswer input)
				{
					return input.getQuestionId();
				}
			};
			
	public static final Function<DBSurveyParticipantAnswer, MultipleChoiceAnswerId> TO_MULTIPLE_CHOICE_ANSWER_ID =
			new NullPermeableFunction<DBSurveyParticipantAnswer, MultipleChoiceAnswerId>()
			{
				@Override
				protected MultipleChoiceAnswerId applySafe(DBSurveyParticipantAnswer input)
				{
					return input.getMultipleChoiceAnswerId();
				}
			};
			
	/**
	 * Reads through getModifyDate, so it returns what Dates.clone gives for the stored date, not
	 * the field itself.
	 */
	public static final Function<DBSurveyParticipantAnswer, Date> TO_MODIFY_DATE =
			new NullPermeableFunction<DBSurveyParticipantAnswer, Date>()
			{
				@Override
				protected Date applySafe(DBSurveyParticipantAnswer input)
				{
					return input.getModifyDate();
				}
			};
	
			
	private static final long serialVersionUID = 1L;
	
	/**
	 * Free text and option id both live on the same row; the validator rejects a non-blank free
	 * text when the question is not a free-text question.
	 */
	private String _freetextAnswer;
	
	private MultipleChoiceAnswerId _multipleChoiceAnswerId;
	
	private PersonId _participantId;
	
	/**
	 * Must equal the id of the question the answer is validated against, or validation fails.
	 */
	private SurveyQuestionId _questionId;
	
	private Date _modifyDate;
	
	
	public String getFreetextAnswer()
	{
		return _freetextAnswer;
	}
	
	
	public void setFreetextAnswer(String freetextAnswer)
	{
		this._freetextAnswer = freetextAnswer;
	}
	
	
	public MultipleChoiceAnswerId getMultipleChoiceAnswerId()
	{
		return _multipleChoiceAnswerId;
	}
	
	
	public void setMultipleChoiceAnswerId(MultipleChoiceAnswerId multipleChoiceAnswerId)
	{
		this._multipleChoiceAnswerId = multipleChoiceAnswerId;
	}
	
	
	public PersonId getParticipantId()
	{
		return _participantId;
	}
	
	
	public void setParticipantId(PersonId participantId)
	{
		this._participantId = participantId;
	}
	
	
	public SurveyQuestionId getQuestionId()
	{
		return _questionId;
	}
	
	
	public void setQuestionId(SurveyQuestionId questionId)
	{
		this._questionId = questionId;
	}

	
	/**
	 * The annotations state the contract: callers set a date before reading it. The field starts
	 * null until setModifyDate runs.
	 */
	@Nonnull
	public Date getModifyDate()
	{
		return Dates.clone(_modifyDate);
	}
	
	
	public void setModifyDate(@Nonnull Date modifyDate)
	{
		this._modifyDate = Dates.clone(modifyDate);
	}
	
	
	@Override
	public String toString()
	{
		// Prints _modifyDate from the field directly, without Dates.clone.
		return MoreObjects.toStringHelper(this)
							.add("freetextAnswer", _freetextAnswer)
							.add("multipleChoiceAnswerId", _multipleChoiceAnswerId)
							.add("participantId", _participantId)
							.add("questionId", _questionId)
							.add("modifyDate", _modifyDate)
							.toString();
	}
}
