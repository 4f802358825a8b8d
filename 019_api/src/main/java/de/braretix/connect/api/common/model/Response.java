/*
 * Envelope for an API reply: a required status and an optional data payload, both fixed at
 * construction and returned unchanged by the getters.
 */
package de.braretix.connect.api.common.model;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class Response {

    private final ResponseStatus _status;

    private final Object _data;

    public Response(@Nonnull final ResponseStatus status, @Nullable final Object data) {
        this._status = status;
        this._data = data;
    }

    @Nonnull
    public ResponseStatus getStatus() {
        return this._status;
    }

    @CheckForNull
    public Object getData() {
        return this._data;
    }
}
