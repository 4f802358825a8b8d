/*
 * Carries an error message as a response body that is both a JSON object and a Spring Resource
 * whose content is that same JSON. The JsonAutoDetect settings turn off automatic discovery, so
 * only the @JsonProperty getter is written, giving {"message": ...}. Neither the mapper nor the
 * Resource getters end up in the output.
 */
package de.braretix.mobile.api.common.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.springframework.core.io.AbstractResource;

import tools.jackson.databind.json.JsonMapper;

@JsonAutoDetect(
    fieldVisibility = JsonAutoDetect.Visibility.NONE,
    getterVisibility = JsonAutoDetect.Visibility.NONE,
    isGetterVisibility = JsonAutoDetect.Visibility.NONE,
    setterVisibility = JsonAutoDetect.Visibility.NONE,
    creatorVisibility = JsonAutoDetect.Visibility.NONE)
public class JustMobileError extends AbstractResource {
    
    private final JsonMapper _jsonMapper;
    private final String _message;

    public JustMobileError(final JsonMapper jsonMapper, final String message) {
        _jsonMapper = jsonMapper;
        
        _message = message;
    }

    @JsonProperty
    public String getMessage() {
        return _message;
    }
    
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(getClass())
                .add("message", _message)
                .toString();
    }
    
    @Override
    public String getDescription() {
        return toString();
    }

    @Override
    public InputStream getInputStream() throws IOException {
        // Serializes again on every call, so each call returns a fresh stream over the current
        // JSON bytes.
        return new ByteArrayInputStream(_jsonMapper.writeValueAsBytes(this));
    }
}
