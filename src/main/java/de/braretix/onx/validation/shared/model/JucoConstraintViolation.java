package de.braretix.onx.validation.shared.model;

import com.google.common.base.MoreObjects;

import java.io.Serializable;
import java.util.Arrays;

import javax.annotation.Nonnull;

/**
 * Isomorph constraint violation object.
 *
 */
public class JucoConstraintViolation implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Fields are not final because the no-arg constructor leaves them null until serialization
     * fills them.
     */
    private String _message;

    private JucoValidationPath _propertyPath;

    /**
     * Required by GWT
     */
    @Deprecated
    public JucoConstraintViolation() {
        // required by GWT
    }

    /**
     * @param message (non null) the constraint message
     * @param propertyPath (non null) the path of the violation (may be empty)
     */
    public JucoConstraintViolation(@Nonnull final String message, @Nonnull final JucoValidationPath propertyPath) {
        _message = message;
        _propertyPath = propertyPath;
    }

    /**
     * @return the validation path, can be used to transform the returned violations to a result map.
     */
    @Nonnull
    public JucoValidationPath getPropertyPath() {
        return _propertyPath;
    }

    @Nonnull
    public String getMessage() {
        return _message;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("message", _message)
                .add("propertyPath", _propertyPath)
                .toString();
    }

    @Override
    public boolean equals(final Object obj) {
        // Equality compares path and message. These are also the hash inputs, which keeps equals
        // and hashCode consistent.
        return this == obj || (obj instanceof JucoConstraintViolation && Arrays.equals(getHashObjects(), ((JucoConstraintViolation) obj).getHashObjects()));
    }

    @Nonnull
    private Object[] getHashObjects() {
        // equals and hashCode both read this array, so fields added here affect both at once.
        return new Object[] {
                _propertyPath,
                _message,
        };
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(getHashObjects());
    }
}
