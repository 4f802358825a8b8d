/*
 * Two ordering choices, by create date or by modify date, with no behaviour of their own.
 */
package de.braretix.onx.multiwiki.shared.model;

public enum NotificationOrderType
{
    CREATE_DATE,
    MODIFY_DATE
}
