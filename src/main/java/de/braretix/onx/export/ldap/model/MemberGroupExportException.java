/*
 * Unchecked exception that carries a message and its caught cause, so callers need no throws
 * clause.
 */
package de.braretix.onx.export.ldap.model;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class MemberGroupExportException extends RuntimeException
{

	public MemberGroupExportException(final String message, final Throwable caught)
	{
		super(message, caught);
	}

}
