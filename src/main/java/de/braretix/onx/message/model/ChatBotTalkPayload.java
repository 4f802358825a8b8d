/*
 * Immutable value holding a text and an optional locale. Jackson builds it from the JSON
 * properties "text" and "locale" through the annotated constructor. Equality, hashing and toString
 * all use both fields, so two payloads with the same text but different locales are not equal.
 */
package de.braretix.onx.message.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class ChatBotTalkPayload {

    private final String _text;

    private final String _locale;

    /**
     * Jackson calls this constructor with the matching JSON properties, and a missing "locale"
     * arrives as null. Nothing here rejects a null text, despite the non-null default on
     * parameters.
     */
    @JsonCreator
    public ChatBotTalkPayload(@JsonProperty("text") String text, @JsonProperty("locale") @Nullable String locale) {
        _text = text;
        _locale = locale;
    }

    @Nonnull
    public String getText() {
        return _text;
    }

    @CheckForNull
    public String getLocale() {
        return _locale;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(_text, _locale);
    }

    @Override
    public boolean equals(Object obj) {
        return (this == obj)
                || ((obj instanceof ChatBotTalkPayload) && Objects.equal(_text, ChatBotTalkPayload.class.cast(obj)._text)
                        && Objects.equal(_locale, ChatBotTalkPayload.class.cast(obj)._locale));
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("text", _text)
            .add("locale", _locale)
            .toString();
    }
}
