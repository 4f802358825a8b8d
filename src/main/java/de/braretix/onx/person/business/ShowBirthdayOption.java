/*
 * Three birthday visibility levels; isShown is false only for NONE.
 */
package de.braretix.onx.person.business;

public enum ShowBirthdayOption
{
    PLATFORM,
    FRIENDS,
    NONE;

    public boolean isShown()
    {
        return this != NONE;
    }
}
