/*
 * Holds one page of survey teasers for a parent item, with the limit and offset used to fetch it
 * and whether the viewer may create a survey. There are no setters, so all state comes from the
 * constructor.
 */
package de.braretix.onx.survey.shared.model;

import com.google.common.base.MoreObjects;

import de.braretix.onx.common.shared.model.ListAndCount;
import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.container.shared.model.ModuleData;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class SurveyModuleData implements ModuleData
{
	private static final long serialVersionUID = -6590965784007044795L;
	
	private GlobalId _parentId;
	
	private boolean _mayCreateSurvey;
	
	private ListAndCount<SurveyTeaser> _surveys;
	
	private int _currentOffset;
	
	private int _currentLimit;
	
	
	@Deprecated
	public SurveyModuleData()
	{
	}
	
	
	/**
	 * Limit comes before offset in the parameter list, so swapping the arguments mixes up paging.
	 * For example, (parent, 10, 20, surveys, true) stores limit 10 and offset 20.
	 */
	public SurveyModuleData(GlobalId parentId, int limit, int offset, ListAndCount<SurveyTeaser> surveys,
							boolean mayCreate)
	{
		this._parentId = parentId;
		this._mayCreateSurvey = mayCreate;
		this._surveys = surveys;
		this._currentLimit = limit;
		this._currentOffset = offset;
	}
	
	
	public GlobalId getParentId()
	{
		return _parentId;
	}
	
	
	public boolean isMayCreateSurvey()
	{
		return _mayCreateSurvey;
	}
	
	
	public ListAndCount<SurveyTeaser> getSurveys()
	{
		return _surveys;
	}
	
	
	public int getCurrentOffset()
	{
		return _currentOffset;
	}
	
	
	public int getCurrentLimit()
	{
		return _currentLimit;
	}
	
	
	@Override
	public String toString()
	{
		// Reports the number of teasers rather than the teasers themselves; _surveys must be
		// non-null here.
		return MoreObjects.toStringHelper(this)
							.add("parentId", _parentId)
							.add("mayCreateSurvey", _mayCreateSurvey)
							.add("surveys", _surveys.size())
							.add("currentOffset", _currentOffset)
							.add("currentLimit", _currentLimit)
							.toString();
	}
	
	
	/**
	 * Reports data whenever the held page is non-empty. Like toString, it reads _surveys, so the
	 * list must be set.
	 */
	@Override
	public boolean hasData()
	{
		return !_surveys.isEmpty();
	}
}
