/*
 * Mutable, serializable record of one stored survey: its id, parent item, title, expiry and
 * creation dates, result visibility, owner, four boolean flags and its list of questions. Both
 * date fields pass through Dates.clone on every get and set. The question list does not; it is
 * stored and returned as the same reference. No equals or hashCode is defined, so two DBSurvey
 * objects are equal only if they are the same instance.
 */
package de.braretix.onx.survey.shared.model;

import com.google.common.base.MoreObjects;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.util.Dates;
import de.braretix.onx.container.shared.model.GlobalId;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class DBSurvey implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	private SurveyId _id;
	
	private GlobalId _parentId;
	
	private String _title;
	
	private Date _expiredDate;
	
	private SurveyResultVisibility _resultVisibility;
	
	private PersonId _ownerId;
	
	/**
	 * The four flags below are plain booleans and are false until their setters run.
	 */
	private boolean _anonym;
	
	private boolean _participantMayModify;
	
	private boolean _autoDeleteAnswer;
	
	private boolean _redirectOnNewMember;
	
	/**
	 * Kept by reference and may be null; DBSurveyQuestion objects in it carry their own survey id,
	 * which nothing here checks against _id.
	 */
	private List<DBSurveyQuestion> _questions;
	
	private Date _createDate;
	
	
	public SurveyId getId()
	{
		return _id;
	}
	
	
	public void setId(SurveyId id)
	{
		this._id = id;
	}
	
	
	public GlobalId getParentId()
	{
		return _parentId;
	}
	
	
	public void setParentId(GlobalId parentId)
	{
		this._parentId = parentId;
	}
	
	
	public String getTitle()
	{
		return _title;
	}
	
	
	public void setTitle(String title)
	{
		this._title = title;
	}
	
	
	/**
	 * Keep both expiry accessors routed through Dates.clone, like the create-date accessors, so
	 * the two date fields are treated alike.
	 */
	public Date getExpiredDate()
	{
		return Dates.clone(_expiredDate);
	}
	
	
	public void setExpiredDate(Date expiredDate)
	{
		this._expiredDate = Dates.clone(expiredDate);
	}
	
	
	public SurveyResultVisibility getResultVisibility()
	{
		return _resultVisibility;
	}
	
	
	public void setResultVisibility(SurveyResultVisibility resultVisibility)
	{
		this._resultVisibility = resultVisibility;
	}
	
	
	public PersonId getOwnerId()
	{
		return _ownerId;
	}
	
	
	public void setOwnerId(PersonId ownerId)
	{
		this._ownerId = ownerId;
	}
	
	
	public boolean isAnonym()
	{
		return _anonym;
	}
	
	
	public void setAnonym(boolean anonym)
	{
		this._anonym = anonym;
	}
	
	
	public boolean isParticipantMayModify()
	{
		return _participantMayModify;
	}
	
	
	public void setParticipantMayModify(boolean participantMayModify)
	{
		this._participantMayModify = participantMayModify;
	}
	
	
	public boolean isAutoDeleteAnswer()
	{
		return _autoDeleteAnswer;
	}
	
	
	public void setAutoDeleteAnswer(boolean autoDeleteAnswer)
	{
		this._autoDeleteAnswer = autoDeleteAnswer;
	}
	
	
	/**
	 * Returns the stored list itself, so adding or removing questions through the result changes
	 * this survey.
	 */
	public List<DBSurveyQuestion> getQuestions()
	{
		return _questions;
	}
	
	
	public void setQuestions(List<DBSurveyQuestion> questions)
	{
		this._questions = questions;
	}
	
	
	public Date getCreateDate()
	{
		return Dates.clone(_createDate);
	}
	
	
	public void setCreateDate(Date createDate)
	{
		this._createDate = Dates.clone(createDate);
	}
	
	
	public boolean isRedirectOnNewMember()
	{
		return _redirectOnNewMember;
	}
	
	
	public void setRedirectOnNewMember(boolean redirectOnNewMember)
	{
		this._redirectOnNewMember = redirectOnNewMember;
	}
	
	
	@Override
	public String toString()
	{
		// @formatter:off
		return MoreObjects.toStringHelper(this)
							.add("id", _id)
							.add("parentId", _parentId)
							.add("title", _title)
							.add("expiredDate", _expiredDate)
							.add("resultVisibility", _resultVisibility)
							.add("ownerId", _ownerId)
							.add("anonym", _anonym)
							.add("participantMayModify", _participantMayModify)
							.add("autoDeleteAnswer", _autoDeleteAnswer)
							.add("questions", _questions == null ? null : _questions.size())
							.add("createDate", _createDate)
							.add("redirectOnNewMember", _redirectOnNewMember)
							.toString();
		// @formatter:on
	}
}
