package de.braretix.connect.api.common.model;

import com.google.common.base.MoreObjects;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.web.util.HtmlUtils;

@ParametersAreNonnullByDefault
public class Error {
    private final ErrorCode _code;
    private final String _message;
    private final String _data;

    public Error(final ErrorCode code, final String message) {
        this(code, message, null);
    }

    /**
     * Message and data are HTML-escaped here, so getters return escaped text: "<" comes back as
     * "&lt;". Passing in text that is already escaped escapes it twice, so "&lt;" becomes
     * "&amp;lt;".
     */
    public Error(final ErrorCode code, final String message, @Nullable final String data) {
        this._code = code;
        this._message = HtmlUtils.htmlEscape(message);
        // A null data stays null rather than being escaped.
        this._data = data != null ? HtmlUtils.htmlEscape(data) : null;
    }

    @Nonnull
    public ErrorCode getCode() {
        return this._code;
    }

    @Nonnull
    public String getMessage() {
        return this._message;
    }

    @CheckForNull
    public String getData() {
        return this._data;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("message", this._message).add("code", this._code).add("data", this._data).toString();
    }
}
