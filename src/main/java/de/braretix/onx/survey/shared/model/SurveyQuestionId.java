/*
 * Typed long id of a survey question; options, participant answers and results refer to their
 * question through it.
 */
package de.braretix.onx.survey.shared.model;

import de.braretix.onx.common.shared.model.LongId;

public final class SurveyQuestionId extends LongId
{
	private static final long serialVersionUID = 9045704923525400602L;
	
	@Deprecated
	public SurveyQuestionId()
	{
		
	}
	
	
	public SurveyQuestionId(long id)
	{
		super(id);
		
	}
}
