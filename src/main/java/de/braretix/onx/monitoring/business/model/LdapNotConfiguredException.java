package de.braretix.onx.monitoring.business.model;

/**
 * Thrown if there is no LDAP configured in this namespace or server
 * and therefore no connection checking can be performed.
 */
public class LdapNotConfiguredException extends Exception {
}
