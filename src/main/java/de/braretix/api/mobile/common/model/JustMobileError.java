/*
 * Error body for the mobile API that is both a Jackson-serializable object and a Spring Resource
 * whose stream yields its own JSON.
 */
package de.braretix.api.mobile.common.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.springframework.core.io.AbstractResource;

import tools.jackson.databind.json.JsonMapper;

@JsonAutoDetect(fieldVisibility = Visibility.NONE, getterVisibility = Visibility.NONE,
        isGetterVisibility = Visibility.NONE, setterVisibility = Visibility.NONE, creatorVisibility = Visibility.NONE)
public class JustMobileError extends AbstractResource {
    private final JsonMapper _jsonMapper;
    private final String _message;
    
    public JustMobileError(JsonMapper jsonMapper, String message) {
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
        // Serializes this object again on each call, so every returned stream is fresh and
        // independent of earlier ones.
        return new ByteArrayInputStream(_jsonMapper.writeValueAsBytes(this));
    }
}
