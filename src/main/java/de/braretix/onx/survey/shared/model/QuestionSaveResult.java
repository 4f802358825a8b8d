/*
 * Carries the outcome of saving a question: a success flag and a participant count. The fields
 * start as false and 0 until set, and the class does not tie the count to the flag.
 */
package de.braretix.onx.survey.shared.model;

import com.google.common.base.MoreObjects;

import java.io.Serializable;

public class QuestionSaveResult implements Serializable
{
	private static final long serialVersionUID = -7658698622204885259L;
	
	private boolean _saveSuccess;
	
	private int _countOfParticipants;
	
	
	public boolean isSaveSuccess()
	{
		return _saveSuccess;
	}
	
	
	public void setSaveSuccess(boolean saveSuccess)
	{
		this._saveSuccess = saveSuccess;
	}
	
	
	public int getCountOfParticipants()
	{
		return _countOfParticipants;
	}
	
	
	public void setCountOfParticipants(int countOfParticipants)
	{
		this._countOfParticipants = countOfParticipants;
	}
	
	
	@Override
	public String toString()
	{
		return MoreObjects.toStringHelper(this)
							.add("saveSuccess", _saveSuccess)
							.add("countOfParticipants", _countOfParticipants)
							.toString();
	}
}
