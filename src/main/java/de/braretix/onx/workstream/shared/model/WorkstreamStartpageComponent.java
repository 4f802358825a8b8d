/*
 * A stateless start page component that takes part in StartpageComponent double dispatch. accept
 * passes this object to the visitor's overload for this class and returns that result.
 */
package de.braretix.onx.workstream.shared.model;

import de.braretix.onx.person.shared.model.startpage.StartpageComponent;

/**
 * Represents the workstream component.
 */
public class WorkstreamStartpageComponent implements StartpageComponent
{

	private static final long serialVersionUID = 1L;

	@Override
	public <T> T accept(final StartpageComponent.Visitor<T> visitor)
	{
		return visitor.visit(this);
	}
}
