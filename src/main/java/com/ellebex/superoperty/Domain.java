package com.ellebex.superoperty;

/**
 * A domain properties can be overridden for, as shown to the user.
 */
public interface Domain
{

    /**
     * @return the user name of the domain
     */
    String getName();

    /**
     * @return the domain string the properties are stored for
     */
    String getDomain();

    /**
     * @return the domain as it is displayed
     */
    String getDisplayDomain();

}
