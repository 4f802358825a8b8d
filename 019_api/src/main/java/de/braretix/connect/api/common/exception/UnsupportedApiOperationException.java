/*
 * Signals that an API operation is not supported; unlike the other API exceptions it extends
 * ServiceException, and each constructor only passes its optional message on to it.
 */
package de.braretix.connect.api.common.exception;

import com.ellebex.toro.common.shared.model.ServiceException;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class UnsupportedApiOperationException extends ServiceException {

    private static final long serialVersionUID = 1L;

    public UnsupportedApiOperationException() {
        super();
    }

    public UnsupportedApiOperationException(final String msg) {
        super(msg);
    }
}
