/*
 * Holds one survey question: its survey id, text, position, whether it takes free text, optional
 * minimum and maximum answer counts, and its multiple-choice options. Identity is by id only, so
 * equals and hashCode ignore every other field. SurveyParticipantAnswerValidator reads the
 * minimum, maximum, free-text flag and option list to check a participant's answers.
 */
package de.braretix.onx.survey.shared.model;

import com.google.common.base.MoreObjects;

import java.io.Serializable;
import java.util.List;

public class DBSurveyQuestion implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	private SurveyQuestionId _id;
	
	private SurveyId _surveyId;
	
	private String _question;
	
	private int _order;
	
	private boolean _isFreetextAnswer;
	
	/**
	 * Null is treated like 0 by isOptional; the validator passes it to Numbers.intValue.
	 */
	private Integer _minAnswers;
	
	/**
	 * When null, the validator uses the number of options instead; for example, 4 options and a
	 * null maximum allow up to 4 selections.
	 */
	private Integer _maxAnswers;
	
	private List<DBMultipleChoiceAnswer> _multipleChoiceAnswers;
	
	
	public SurveyQuestionId getId()
	{
		return _id;
	}
	
	
	public void setId(SurveyQuestionId id)
	{
		this._id = id;
	}
	
	
	public SurveyId getSurveyId()
	{
		return _surveyId;
	}
	
	
	public void setSurveyId(SurveyId surveyId)
	{
		this._surveyId = surveyId;
	}
	
	
	public String getQuestion()
	{
		return _question;
	}
	
	
	public void setQuestion(String question)
	{
		this._question = question;
	}
	
	
	public int getOrder()
	{
		return _order;
	}
	
	
	public void setOrder(int order)
	{
		this._order = order;
	}
	
	
	public boolean isFreetextAnswer()
	{
		return _isFreetextAnswer;
	}
	
	
	public void setFreetextAnswer(boolean isFreetextAnswer)
	{
		this._isFreetextAnswer = isFreetextAnswer;
	}
	
	
	public Integer getMinAnswers()
	{
		return _minAnswers;
	}
	
	
	/**
	 * Example: minimum null or 0 gives true, minimum 1 gives false; the maximum is not consulted.
	 */
	public boolean isOptional()
	{
		return _minAnswers == null || _minAnswers.intValue() == 0;
	}
	
	
	public void setMinAnswers(Integer minAnswers)
	{
		this._minAnswers = minAnswers;
	}
	
	
	public Integer getMaxAnswers()
	{
		return _maxAnswers;
	}
	
	
	public void setMaxAnswers(Integer maxAnswers)
	{
		this._maxAnswers = maxAnswers;
	}
	
	
	public List<DBMultipleChoiceAnswer> getMultipleChoiceAnswers()
	{
		return _multipleChoiceAnswers;
	}
	
	
	public void setMultipleChoiceAnswers(List<DBMultipleChoiceAnswer> multipleChoiceAnswers)
	{
		this._multipleChoiceAnswers = multipleChoiceAnswers;
	}
	
	
	/**
	 * All unsaved questions hash to 0 and share one bucket. Assigning an id after a question is
	 * put into a hash set changes its hash.
	 */
	@Override
	public int hashCode()
	{
		// unsaved questions have no id yet
		return getId() == null ? 0 : getId().hashCode();
	}
	
	
	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
		{
			return true;
		}
		// A question with a null id only matches itself, through the identity check above, so two
		// distinct unsaved questions never compare equal.
		if (obj == null || getId() == null)
		{
			return false;
		}
		// Comparing getClass rather than using instanceof means a subclass instance never equals a
		// plain DBSurveyQuestion.
		if (getClass() != obj.getClass())
		{
			return false;
		}
		DBSurveyQuestion other = (DBSurveyQuestion) obj;
		return getId().equals(other.getId());
	}
	
	
	@Override
	public String toString()
	{
		// @formatter:off
		return MoreObjects.toStringHelper(this)
							.add("id", _id)
							.add("surveyId", _surveyId)
							.add("question", _question)
							.add("order", _order)
							.add("isFreetextAnswer", _isFreetextAnswer)
							.add("minAnswers", _minAnswers)
							.add("maxAnswers", _maxAnswers)
							.add("multipleChoiceAnswers", _multipleChoiceAnswers == null ? null : _multipleChoiceAnswers.size())
							.toString();
		// @formatter:on
	}
}
