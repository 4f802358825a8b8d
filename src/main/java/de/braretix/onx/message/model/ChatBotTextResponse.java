/*
 * Immutable wrapper around one response text, created by Jackson from the JSON property "text";
 * equality, hashing and toString depend only on that text.
 */
package de.braretix.onx.message.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class ChatBotTextResponse {

    private final String _text;

    @JsonCreator
    public ChatBotTextResponse(@JsonProperty("text") String text) {
        _text = text;
    }

    @Nonnull
    public String getText() {
        return _text;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(_text);
    }

    /**
     * Guava's Objects.equal treats two null texts as equal, so responses built with a null text
     * still compare without throwing.
     */
    @Override
    public boolean equals(Object obj) {
        return (this == obj)
                || ((obj instanceof ChatBotTextResponse)
                    && Objects.equal(_text, ChatBotTextResponse.class.cast(obj)._text));
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("text", _text).toString();
    }

}
