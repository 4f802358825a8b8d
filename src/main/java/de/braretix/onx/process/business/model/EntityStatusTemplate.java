/*
 * Immutable value describing one status: a name, an icon type, default, published and archived
 * flags, and an ordering number. Instances are made either directly through the six-argument
 * constructor or through the nested builder. The builder starts from preset values and lets
 * callers override any of them before build(). The IS_DEFAULT predicate lets collections of these
 * templates be filtered for the default entry.
 */
package de.braretix.onx.process.business.model;

import com.google.common.base.MoreObjects;
import com.google.common.base.Predicate;

import de.braretix.onx.container.shared.model.AbstractImmutableEqualsObject;
import de.braretix.onx.util.shared.NullIsFalsePredicate;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class EntityStatusTemplate extends AbstractImmutableEqualsObject {

    /**
     * Yields false for a null input because of the explicit null check, so it never dereferences
     * null. Otherwise it reports the template's default flag.
     */
    public static final Predicate<EntityStatusTemplate> IS_DEFAULT = new NullIsFalsePredicate<EntityStatusTemplate>() {
        @Override
        public boolean applySafe(@Nullable EntityStatusTemplate input) {
            return (input != null) && input.isDefault();
        }
    };

    private final String _name;
    private final String _iconType;
    private final boolean _default;
    private final boolean _published;
    private final boolean _archived;
    private final int _order;

    public EntityStatusTemplate(String name, String iconType, boolean defaultStatus, boolean published,
            boolean archived, int order) {
        // Only the name is handed to the superclass; the icon, flags and order are kept solely in
        // this class's fields.
        super(name);
        _name = name;
        _iconType = iconType;
        _default = defaultStatus;
        _published = published;
        _archived = archived;
        _order = order;
    }

    @Nonnull
    public String getName() {
        return _name;
    }

    @Nonnull
    public String getIconType() {
        return _iconType;
    }

    public boolean isDefault() {
        return _default;
    }

    public boolean isPublished() {
        return _published;
    }

    public boolean isArchived() {
        return _archived;
    }

    public int getOrder() {
        return _order;
    }

    @Nonnull
    public static Builder builder(String statusName) {
        return new Builder(statusName);
    }

    /**
     * Starting values are icon "ok", not default, published, not archived and order 0. For
     * example, builder("X").build() gives a published, non-default, unarchived status with icon
     * "ok" and order 0.
     */
    @ParametersAreNonnullByDefault
    public static final class Builder {
        private final String _statusName;
        private String _icon = "ok";
        private boolean _defaultStatus = false;
        private boolean _publishedStatus = true;
        private boolean _archivedStatus = false;
        private int _order = 0;

        protected Builder(String name) {
            _statusName = name;
        }

        /**
         * Each setter overwrites its field and returns the same builder, so calls chain, and a
         * later call for the same field wins over an earlier one.
         */
        @Nonnull
        public Builder withIcon(String icon) {
            _icon = icon;
            return this;
        }

        @Nonnull
        public Builder archived(boolean archived) {
            _archivedStatus = archived;
            return this;
        }

        @Nonnull
        public Builder published(boolean published) {
            _publishedStatus = published;
            return this;
        }

        @Nonnull
        public Builder defaultStatus(boolean defaultStatus) {
            _defaultStatus = defaultStatus;
            return this;
        }

        @Nonnull
        public Builder order(int order) {
            _order = order;
            return this;
        }

        @Nonnull
        public EntityStatusTemplate build() {
            return new EntityStatusTemplate(_statusName, _icon, _defaultStatus, _publishedStatus, _archivedStatus,
                    _order);
        }
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("name", _name).add("iconType", _iconType).add("default", _default)
                .add("published", _published).add("archived", _archived).toString();
    }
}
