/*
 * Unchecked exception with a fixed message, raised when juno is switched off.
 */
package de.braretix.onx.push.business.exception;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Exception thrown when juno is disabled.
 */
@ParametersAreNonnullByDefault
public class JunoDisabledException extends RuntimeException {

    public JunoDisabledException() {
        super("Juno is currently disabled.");
    }
}
