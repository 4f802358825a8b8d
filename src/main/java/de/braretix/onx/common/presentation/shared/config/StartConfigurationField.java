package de.braretix.onx.common.presentation.shared.config;

/**
 * A typed field of the start configuration that the server writes into the start page and the
 * client reads at start. Its string form is the name under which the value is written.
 *
 * @param <T> the type of the value
 */
public interface StartConfigurationField<T> {

    /**
     * @return the name under which the value is written into the start page.
     */
    String getName();
}
