package com.ellebex.toro.account.shared.model.settings;

/**
 * Selects how much of a birthday Birthday.create keeps: nothing, day and month, or everything.
 */
public enum BirthdayVisibility {
    NONE, JUST_DAY, FULL
}
