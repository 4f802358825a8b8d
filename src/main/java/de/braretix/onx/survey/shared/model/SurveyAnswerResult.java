/*
 * Holds one result entry for a survey question: the question id, a free-text string or a chosen
 * option id, how many participants gave it, and who they were. The class holds no logic. A
 * producer fills the fields, and toString summarises them.
 */
package de.braretix.onx.survey.shared.model;

import com.google.common.base.MoreObjects;

import de.braretix.onx.common.shared.model.PersonId;

import java.io.Serializable;
import java.util.LinkedHashMap;

public class SurveyAnswerResult implements Serializable
{
	private static final long serialVersionUID = -5308504740552283331L;
	
	private SurveyQuestionId _questionId;
	
	private String _freetextAnswers;
	
	private MultipleChoiceAnswerId _multipleChoiceAnswerId;
	
	/**
	 * Set separately from _answeredBy; nothing here derives one from the other, so they can
	 * disagree.
	 */
	private int _participantCount = 0;
	
	/**
	 * A LinkedHashMap keeps insertion order, so iteration lists persons in the order the producer
	 * added them, and each person appears at most once as a key. The field is declared as the
	 * concrete class, so callers can rely on that ordering.
	 */
	private LinkedHashMap<PersonId, String> _answeredBy;
	
	
	public SurveyQuestionId getQuestionId()
	{
		return _questionId;
	}
	
	
	public void setQuestionId(SurveyQuestionId questionId)
	{
		this._questionId = questionId;
	}
	
	
	public MultipleChoiceAnswerId getMultipleChoiceAnswerId()
	{
		return _multipleChoiceAnswerId;
	}
	
	
	public void setMultipleChoiceAnswerId(MultipleChoiceAnswerId multipleChoiceAnswerId)
	{
		this._multipleChoiceAnswerId = multipleChoiceAnswerId;
	}
	
	
	public String getFreetextAnswers()
	{
		return _freetextAnswers;
	}
	
	
	public void setFreetextAnswers(String freetextAnswers)
	{
		this._freetextAnswers = freetextAnswers;
	}
	
	
	public int getParticipantCount()
	{
		return _participantCount;
	}
	
	
	public void setParticipantCount(int participantCount)
	{
		this._participantCount = participantCount;
	}
	
	
	public void setAnsweredBy(LinkedHashMap<PersonId, String> answeredBy)
	{
		this._answeredBy = answeredBy;
	}
	
	
	public LinkedHashMap<PersonId, String> getAnsweredBy()
	{
		return _answeredBy;
	}
	
	
	@Override
	public String toString()
	{
		// @formatter:off
		return MoreObjects.toStringHelper(this)
							.add("questionId", _questionId)
							.add("freetextAnswers", _freetextAnswers)
							.add("multipleChoiceAnswerId", _multipleChoiceAnswerId)
							.add("participantCount", _participantCount)
							.add("answeredBy", _answeredBy == null ? null : _answeredBy.size())
							.toString();
		// @formatter:on
	}
}
