/*
 * Serializable holder for what is shown about one survey: its id, title, full survey data, expiry
 * flag, owner, the actions allowed on it and the current user's answers. Each setter stores its
 * value as given and each getter returns it unchanged, with nothing validated or derived here.
 */
package de.braretix.onx.survey.shared.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.person.shared.model.PersonTeaserModel;

import java.io.Serializable;

import javax.annotation.Nonnull;

public class SurveyTeaser implements Serializable {

	private static final long serialVersionUID = 2594324442218783753L;
	
	private ImmutableSet<Action> _allowedActions;

	private DBSurvey _surveyData;
	
	/**
	 * Stored apart from _surveyData, and nothing in this class keeps the two ids consistent.
	 */
	private SurveyId _surveyId;
	
	private String _title;

	/**
	 * Defaults to false until setExpired is called.
	 */
	private boolean _isExpired;

	private PersonTeaserModel _owner;

	private ImmutableList<DBSurveyParticipantAnswer> _currentUserAnswers;
	
	/**
	 * _owner has no initial value, so getOwner returns null until this setter has run.
	 */
	public void setOwner(@Nonnull PersonTeaserModel owner) {
		_owner = owner;
	}
	
	@Nonnull
	public PersonTeaserModel getOwner() {
		return _owner;
	}

	public SurveyId getSurveyId() {
		return _surveyId;
	}

	public void setSurveyId(SurveyId surveyId) {
		_surveyId = surveyId;
	}

	public void setTitle(String title) {
		_title = title;
	}
	
	public String getTitle() {
		return this._title;
	}

	public DBSurvey getSurveyData() {
		return _surveyData;
	}

	public void setSurveyData(DBSurvey surveyData) {
		this._surveyData = surveyData;
	}
	
	public void setAllowedActions(ImmutableSet<Action> allowedActions){
		this._allowedActions=allowedActions;
	}
	
	public ImmutableSet<Action> getAllowedActions(){
		return this._allowedActions;
	}

	public void setExpired(boolean isExpired) {
		this._isExpired = isExpired;
	}
	
	public boolean isExpired() {
		return _isExpired;
	}

	public ImmutableList<DBSurveyParticipantAnswer> getCurrentUserAnswers() {
		return _currentUserAnswers;
	}

	public void setCurrentUserAnswers(ImmutableList<DBSurveyParticipantAnswer> currentUserAnswers) {
		this._currentUserAnswers = currentUserAnswers;
	}

	/**
	 * Prints only the sizes of the action set and the answer list, or null when unset, so three
	 * allowed actions appear as allowedActions=3; the owner is not printed.
	 */
	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this)
				.add("allowedActions", _allowedActions == null ? null : _allowedActions.size())
				.add("surveyData", _surveyData)
				.add("surveyId", _surveyId)
				.add("title", _title)
				.add("isExpired", _isExpired)
				.add("currentUserAnswers", _currentUserAnswers == null ? null : _currentUserAnswers.size())
				.toString();
	}
}
