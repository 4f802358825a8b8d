// Stand-in for the maker's permission client library (not served by any registry): the permission
// service's answer for one checked role.
package de.braretix.permission.client.model;

/**
 * OK: the user holds the role. NOT_ALLOWED: the role exists but the user does not hold it.
 * NOT_FOUND: the permission service knows nothing about the role or its item.
 */
public enum AuthorizationResult {
    OK,
    NOT_ALLOWED,
    NOT_FOUND
}
