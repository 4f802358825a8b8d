/*
 * Extends SurveyTeaser with the parent entity's info, the owner's teaser model and a participant
 * count, so one survey can be shown in more detail.
 */
package de.braretix.onx.survey.shared.model;

import com.google.common.base.MoreObjects;

import de.braretix.onx.container.shared.model.EntityInfo;
import de.braretix.onx.person.shared.model.PersonTeaserModel;

public class SurveyDetails extends SurveyTeaser
{
	private static final long serialVersionUID = 8336727714126308414L;
	
	private EntityInfo _parentEntity;
	
	private PersonTeaserModel _surveyOwner;
	
	private int _participantCount;
	
	
	public void setParentEntity(EntityInfo parentEntity)
	{
		this._parentEntity = parentEntity;
	}
	
	
	public EntityInfo getParentEntity()
	{
		return _parentEntity;
	}
	
	
	public void setSurveyOwner(PersonTeaserModel surveyOwner)
	{
		this._surveyOwner = surveyOwner;
	}
	
	
	public PersonTeaserModel getSurveyOwner()
	{
		return _surveyOwner;
	}
	
	
	public void setParticipantCount(int participantCount)
	{
		this._participantCount = participantCount;
	}
	
	
	public int getParticipantCount()
	{
		return _participantCount;
	}
	
	
	/**
	 * Prints only the three fields added here. Nothing from SurveyTeaser appears, because
	 * super.toString is not called.
	 */
	@Override
	public String toString()
	{
		// @formatter:off
		return MoreObjects.toStringHelper(this)
				.add("parentEntity", _parentEntity)
				.add("surveyOwner", _surveyOwner)
				.add("participantCount", _participantCount)
				.toString();
		// @formatter:on
	}
	
}
