/*
 * Two directions for loading messages: toward older ones or toward newer ones.
 */
package de.braretix.onx.message.model;

public enum MessageLoadDirection {

    LOAD_OLDER_MESSAGES,
    LOAD_NEWER_MESSAGES
};
