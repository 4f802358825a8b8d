package de.braretix.onx.container.shared.model;

import com.google.common.collect.ImmutableMap;

import de.braretix.onx.common.shared.util.Enums2;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * The tab name of the edit {@link EntityType}
 */
@ParametersAreNonnullByDefault
public enum EditEntityHistoryTokenTabName {
    /**
     * The base tab
     */
    BASE {
        // accept is abstract, so every constant must override it. A new constant also needs a
        // matching Visitor method, which breaks every existing visitor at compile time.
        @Override
        public <T> T accept(@Nonnull Visitor<T> v) {
            return v.visitBase();
        }
    },
    /**
     * The member tab
     */
    MEMBERS {
        @Override
        public <T> T accept(@Nonnull Visitor<T> v) {
            return v.visitMembers();
        }
    },
    /**
     * The settings tab
     */
    SETTINGS {
        @Override
        public <T> T accept(@Nonnull Visitor<T> v) {
            return v.visitSettings();
        }
    },
    /**
     * The privacy tab
     */
    PRIVACY {
        @Override
        public <T> T accept(@Nonnull Visitor<T> v) {
            return v.visitPrivacy();
        }
    },
    /**
     * The image tab
     */
    IMAGE {
        @Override
        public <T> T accept(@Nonnull Visitor<T> v) {
            return v.visitImage();
        }
    };

    /**
     * Built once at class initialisation from values(), so it covers every constant declared
     * above.
     */
    public static final ImmutableMap<String, EditEntityHistoryTokenTabName> VALUE_OF_MAP = Enums2.index(values());

    /**
     * Allows to implement value specific behavior.
     * <strong>Use the Visitor</strong> instead of switch- or if-statements when implementing new switch statements for this enum! This way we can detect that a value is missing at compile
     * time when adding a new value.
     */
    @ParametersAreNonnullByDefault
    public interface Visitor<T> {

        /**
         * The visitor methods are declared in a different order from the enum constants; neither
         * order depends on the other.
         */
        @Nonnull
        T visitBase();

        @Nonnull
        T visitSettings();

        @Nonnull
        T visitMembers();

        @Nonnull
        T visitImage();

        @Nonnull
        T visitPrivacy();

    }

    /**
     * Calls the Visitor method matching this value
     */
    @Nonnull
    public abstract <T> T accept(@Nonnull Visitor<T> v);

}
