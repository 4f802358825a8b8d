package com.ellebex.toro.server.upload;

import com.google.common.base.Charsets;

import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.json.JSONObject;
import org.springframework.http.MediaType;

/**
 * Upload answer as JSON: on success the data of the upload (status 200), on failure an object with
 * the error message under "error" (status 400).
 */
public final class JsonUploadResult implements UploadResult {

    private final boolean _success;

    private final JSONObject _body;

    private JsonUploadResult(final boolean success, @Nonnull final JSONObject body) {
        _success = success;
        _body = body;
    }

    @Nonnull
    public static JsonUploadResult success(@Nonnull final JSONObject data) {
        return new JsonUploadResult(true, data);
    }

    @Nonnull
    public static JsonUploadResult error(@Nullable final String message) {
        // JSONObject.put drops a null value, so a missing message gives an empty error text
        return new JsonUploadResult(false, new JSONObject().put("error", message != null ? message : ""));
    }

    @Override
    public boolean isSuccess() {
        return _success;
    }

    @Override
    public void writeTo(@Nonnull final HttpServletResponse response) throws IOException {
        response.setStatus(_success ? HttpServletResponse.SC_OK : HttpServletResponse.SC_BAD_REQUEST);
        response.setContentType(MediaType.APPLICATION_JSON_VALUE);
        response.setCharacterEncoding(Charsets.UTF_8.name());
        response.getWriter().write(_body.toString());
        response.getWriter().flush();
    }

    @Override
    public String toString() {
        return _body.toString();
    }
}
