package de.braretix.connect.api.common.model;

/**
 * An action a client may offer on a resource. The name is what the API sends, for example "EDIT".
 */
public interface Action
{
    String getName();
}
