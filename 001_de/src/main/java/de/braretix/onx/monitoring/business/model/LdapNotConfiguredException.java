/*
 * Checked exception with no fields; it carries meaning through its type alone.
 */
package de.braretix.onx.monitoring.business.model;

public class LdapNotConfiguredException extends Exception {
}
