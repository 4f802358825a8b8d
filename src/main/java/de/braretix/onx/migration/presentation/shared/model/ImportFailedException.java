package de.braretix.onx.migration.presentation.shared.model;

import com.ellebex.toro.common.shared.model.ServiceException;

/**
 * Tells the client that an import could not be started or failed; the message is shown to the
 * user.
 */
public class ImportFailedException extends ServiceException
{
	private static final long serialVersionUID = 1L;

	/**
	 * For serialization only.
	 */
	public ImportFailedException()
	{
		// nothing to init.
	}

	public ImportFailedException(final String message)
	{
		super(message);
	}
}
