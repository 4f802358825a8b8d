package de.braretix.onx.container.presentation.shared;

/**
 * Async counterpart of {@link EntityConfigController}.
 */
public interface EntityConfigControllerAsync {
}
