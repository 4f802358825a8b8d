/*
 * The four standard config files, each with its name, whether it must exist and whether edits
 * trigger a reload. The default authorization and configuration files are required and not
 * watched; the customer files are optional and reloaded on change.
 */
package de.braretix.onx.common.business.configfile.impl;

import de.braretix.onx.common.business.configfile.parser.ConfFileSource;

import javax.annotation.Nonnull;

public enum JuCoConfigFileSource implements ConfFileSource
{
	/**
	 * Arguments are file name, required flag and reloadOnChange flag.
	 */
	DEFAULT_AUTHORIZATION("authorization-defaults.cfg", true, false),
	DEFAULT_CONFIGURATION("configuration-defaults.cfg", true, false),
	CUSTOMER_AUTHORIZATION("authorization.cfg", false, true),
	CUSTOMER_CONFIGURATION("configuration.cfg", false, true),
	/**
	 * Declaration order is the order of values(), which loadJuCoConfigFiles hands to loading.
	 */
	;
	private String _fileName;

	private boolean _required;

	private final boolean _reloadOnChange;

	JuCoConfigFileSource(@Nonnull final String fileName, final boolean required,
		final boolean reloadOnChange)
	{
		_fileName = fileName;
		_required = required;
		_reloadOnChange = reloadOnChange;
	}

	@Override
	public String getFileName()
	{
		return _fileName;
	}

	@Override
	public boolean isRequired()
	{
		return _required;
	}

	@Override
	public boolean reloadOnChange()
	{
		return _reloadOnChange;
	}
}
