/*
 * Bundles a person teaser with an optional message and exposes both through getters. The message
 * may be null, which is why its getter is marked CheckForNull.
 */
package de.braretix.onx.person.shared.model;

import com.google.common.base.MoreObjects;

import java.io.Serializable;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class PersonTeaserWithMessage implements Serializable {
    private static final long serialVersionUID = 2259666759976095972L;

    /**
     * Public and nullable; it can be set from outside the constructor, so getMessage returns
     * whatever was assigned last.
     */
    public String _message;

    private PersonTeaserModel _personTeaserModel;

    @SuppressWarnings("unused")
    @Deprecated
    public PersonTeaserWithMessage() {
        super();
    }

    public PersonTeaserWithMessage(@Nonnull PersonTeaserModel personTeaserModel, @Nullable String message) {
        _personTeaserModel = personTeaserModel;
        _message = message;
    }

    @Nonnull
    public PersonTeaserModel getPersonTeaserModel() {
        return _personTeaserModel;
    }

    @CheckForNull
    public String getMessage() {
        return _message;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("message", _message)
                .add("personTeaserModel", _personTeaserModel)
                .toString();
    }
}
