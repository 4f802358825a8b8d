package de.braretix.onx.migration.shared.model;

import com.google.common.base.MoreObjects;

import java.io.Serializable;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * The answer to an import request: the result of the import when it ran, or the message of the error that stopped
 * it.
 */
@ParametersAreNonnullByDefault
public class ImportResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * the result of the import, or <code>null</code> if the import failed.
     */
    @Nullable
    private final ImportResult _result;

    /**
     * the (translated) message why the import failed, or <code>null</code> if it succeeded.
     */
    @Nullable
    private final String _errorMessage;

    public ImportResponse(@Nullable ImportResult result, @Nullable String errorMessage) {
        _result = result;
        _errorMessage = errorMessage;
    }

    @CheckForNull
    public ImportResult getResult() {
        return _result;
    }

    @CheckForNull
    public String getErrorMessage() {
        return _errorMessage;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("result", _result)
            .add("errorMessage", _errorMessage)
            .toString();
    }
}
