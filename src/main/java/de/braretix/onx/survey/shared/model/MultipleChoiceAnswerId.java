/*
 * Typed wrapper around a long that identifies one multiple-choice option, kept apart by the
 * compiler from other LongId types.
 */
package de.braretix.onx.survey.shared.model;

import de.braretix.onx.common.shared.model.LongId;

public final class MultipleChoiceAnswerId extends LongId
{
	private static final long serialVersionUID = -4535519673937913934L;
	
	@Deprecated
	public MultipleChoiceAnswerId()
	{
		
	}
	
	
	public MultipleChoiceAnswerId(long id)
	{
		super(id);
		
	}
}
