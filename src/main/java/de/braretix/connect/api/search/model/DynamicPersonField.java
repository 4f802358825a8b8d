package de.braretix.connect.api.search.model;

import de.braretix.onx.common.shared.model.BadgeFieldType;

import java.io.Serializable;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * A profile field shown with a suggested person: its name, its content and the kind of field.
 */
@ParametersAreNonnullByDefault
public class DynamicPersonField implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String _name;
    private final String _content;
    private final BadgeFieldType _type;

    public DynamicPersonField(String name, @Nullable String content, BadgeFieldType type) {
        _name = name;
        _content = content;
        _type = type;
    }

    @Nonnull
    public String getName() {
        return _name;
    }

    @CheckForNull
    public String getContent() {
        return _content;
    }

    @Nonnull
    public BadgeFieldType getType() {
        return _type;
    }

}
