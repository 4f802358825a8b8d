package de.braretix.onx.container.shared.model.validation.group;

/**
 * Marker interface used as a bean validation group.
 */
public interface AcceptVersionValidationGroup
{
}
