/*
 * Answers every view and edit check with one fixed flag, ignoring path and domain, and reports an
 * optional principal name. The no-argument constructor sets the flag to false, so every check is
 * denied and the principal is null.
 */
package com.ellebex.superoperty.uicomponent;

public class SimpleAuthorizationAdapter implements AuthorizationAdapter
{
	private final String _principal;
	private final boolean _defaultAuth;
	
	public SimpleAuthorizationAdapter()
	{
		this(null, false);
	}
	
	public SimpleAuthorizationAdapter(boolean defaultAuth)
	{
		this(null, defaultAuth);
	}
	
	/**
	 * principal may be null; it is used only as the return value of getPrincipalName.
	 */
	public SimpleAuthorizationAdapter(String principal, boolean defaultAuth)
	{
		_principal = principal;
		_defaultAuth = defaultAuth;
	}

	@Override
	public String getPrincipalName()
	{
		return _principal;
	}

	@Override
	public boolean mayViewBaseProperties()
	{
		return _defaultAuth;
	}

	@Override
	public boolean mayViewBaseProperty(String path)
	{
		return _defaultAuth;
	}

	@Override
	public boolean mayEditBaseProperties()
	{
		return _defaultAuth;
	}

	@Override
	public boolean mayEditBaseProperty(String path)
	{
		return _defaultAuth;
	}

	@Override
	public boolean mayViewDomainProperties(String domain)
	{
		return _defaultAuth;
	}

	@Override
	public boolean mayViewDomainProperty(String path, String domain)
	{
		return _defaultAuth;
	}

	@Override
	public boolean mayEditDomainProperties(String domain)
	{
		return _defaultAuth;
	}

	@Override
	public boolean mayEditDomainProperty(String path, String domain)
	{
		return _defaultAuth;
	}
}
