package com.ellebex.superoperty;

/**
 * Base implementation of the {@link Domain} interface. Provides name, domain and displayDomain.
 */
public class DefaultSuperopertyDomain
    implements Domain
{

    private String _name;

    private String _domain;

    private String _displayDomain;

    /**
     * Construct a domain with the given properties.
     * 
     * @param name
     *            the user name of the domain
     * @param domain
     *            the domain
     * @param displayDomain
     *            the display domain
     */
    public DefaultSuperopertyDomain( final String name, final String domain, final String displayDomain )
    {
        this._name = name;
        this._domain = domain;
        this._displayDomain = displayDomain;
    }

    /**
     * Return the display domain.
     * 
     * @return String of display domain.
     */
    @Override
    public String getDisplayDomain()
    {
        return _displayDomain;
    }

    /**
     * Set the display domain.
     * 
     * @param display
     *            String of display domain.
     */
    public void setDisplayDomain( final String display )
    {
        this._displayDomain = display;
    }

    /**
     * Return the domain.
     * 
     * @return String of domain.
     */
    @Override
    public String getDomain()
    {
        return _domain;
    }

    /**
     * Set the domain.
     * 
     * @param domain
     *            String of domain.
     */
    public void setDomain( final String domain )
    {
        this._domain = domain;
    }

    /**
     * Return the user name of the domain.
     * 
     * @return String of domain's name.
     */
    @Override
    public String getName()
    {
        return _name;
    }

    /**
     * Set the domain's name.
     * 
     * @param name
     *            String of domain's name
     */
    public void setName( final String name )
    {
        this._name = name;
    }

}
