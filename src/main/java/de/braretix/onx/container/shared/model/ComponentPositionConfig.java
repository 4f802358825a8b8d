/*
 * A serializable record of one component's placement: its type, position, sort order, visibility,
 * optional custom title, and the two sets it may be opened for. It is filled either from explicit
 * constructor values or copied field by field from a DBEntityComponent, and after that only the
 * custom title can change. The static predicates and functions, including hasType, let Guava
 * collection helpers filter and map these configs without failing on null elements. getWidth
 * derives the layout width from the position instead of storing it.
 */
package de.braretix.onx.container.shared.model;

import com.google.common.base.Function;
import com.google.common.base.MoreObjects;
import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.AuthorityModel;
import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.container.shared.model.db.DBEntityComponent;

import java.io.Serializable;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Stores the settings of a {@link DBEntityComponent}.
 */
public class ComponentPositionConfig implements Serializable {

    /**
     * Returns false for a null element, so filtering a collection that contains nulls drops them
     * instead of throwing.
     */
    public static final Predicate<ComponentPositionConfig> IS_VISIBLE = new Predicate<ComponentPositionConfig>() {
        @Override
        public boolean apply(@Nullable ComponentPositionConfig input) {
            return input != null && input.isVisible();
        }
    };

    /**
     * Maps a null element to null, so a transformed collection keeps a null in that slot rather
     * than throwing.
     */
    public static final Function<ComponentPositionConfig, ComponentPosition> POSITION_FUNCTION =
            new Function<ComponentPositionConfig, ComponentPosition>() {
                @Override
                public ComponentPosition apply(@Nullable ComponentPositionConfig input) {
                    return input != null ? input.getPosition() : null;
                }
            };

    /**
     * Boxes the int order into an Integer; a null element yields null, which a comparator built on
     * this function must tolerate.
     */
    public static final Function<ComponentPositionConfig, Integer> ORDER_FUNCTION = new Function<ComponentPositionConfig, Integer>() {
        @Override
        public Integer apply(@Nullable ComponentPositionConfig input) {
            return input != null ? input.getOrder() : null;
        }
    };
    private static final long serialVersionUID = 1L;

    private ComponentType              _type;

    private ComponentPosition          _position;

    private int                        _order;

    private boolean                    _visible;

    private String                     _customizedTitle;

    /**
     * Holds authority names; the copy constructor takes them from getOpenForAuthNames, and
     * toString logs only their count.
     */
    private ImmutableSet<String>       _openFor;

    private ImmutableSet<AuthorityModel> _availableRolesToOpenFor;

    @Deprecated
    public ComponentPositionConfig() {
    }

    /**
     * Stores each argument as given, with no null checks; the sets are kept by reference.
     */
    public ComponentPositionConfig(@Nonnull final ComponentType type,
                                   @Nonnull final ComponentPosition position,
                                   final int order,
                                   final boolean visible,
                                   @Nonnull final ImmutableSet<String> openFor,
                                   @Nonnull final ImmutableSet<AuthorityModel> availableRolesToOpenFor,
                                   @Nullable final String customizedTitle) {
        this._type = type;
        this._position = position;
        this._order = order;
        this._visible = visible;
        this._openFor = openFor;
        this._customizedTitle = customizedTitle;
        _availableRolesToOpenFor = availableRolesToOpenFor;
    }

    /**
     * Reads every value once from the component at construction, so later changes to the component
     * are not seen; a null component throws a NullPointerException.
     */
    public ComponentPositionConfig(DBEntityComponent component) {
        _type = component.getComponentType();
        _position = component.getPosition();
        _order = component.getOrder();
        _visible = component.isVisible();
        _openFor = component.getOpenForAuthNames();
        _customizedTitle = component.getCustomizedTitle();
        _availableRolesToOpenFor = component.getAvailableRolesToOpenForAsSet();
    }

    /**
     * @return the type
     */
    @Nonnull
    public ComponentType getType() {
        return this._type;
    }

    /**
     * @return the position
     */
    @Nonnull
    public ComponentPosition getPosition() {
        return this._position;
    }

    @Nonnull
    public ComponentWidth getWidth() {
        // Switching on a null position throws a NullPointerException. The case labels match by
        // value, so the default listed first only catches positions not named: TOP_RIGHT gives
        // NARROW, CENTER gives WIDE, and any other position gives MEDIUM.
        switch (_position) {
            default:
                return ComponentWidth.MEDIUM;
            case TOP_RIGHT:
            case BOTTOM_RIGHT:
                return ComponentWidth.NARROW;
            case CENTER:
                return ComponentWidth.WIDE;
        }
    }

    /**
     * @return the order
     */
    public int getOrder() {
        return this._order;
    }

    /**
     * @return the visibility
     */
    public boolean isVisible() {
        return _visible;
    }

    @Nonnull
    public ImmutableSet<String> getOpenFor() {
        return _openFor;
    }

    /**
     * @return the availableRolesToOpenFor
     */
    @Nonnull
    public ImmutableSet<AuthorityModel> getAvailableRolesToOpenFor() {
        return _availableRolesToOpenFor;
    }

    @CheckForNull
    public String getCustomizedTitle() {
        return this._customizedTitle;
    }

    /**
     * This is the only setter; every other field is fixed once the instance is built.
     */
    public void setCustomizedTitle(@Nullable String customizedTitle) {
        this._customizedTitle = customizedTitle;
    }

    /**
     * Creates a predicate to filter a collection of {@link ComponentPositionConfig} for the given type. Predicate accepts null element
     * without triggering a NPE.
     */
    @Nonnull
    public static Predicate<ComponentPositionConfig> hasType(@Nonnull ComponentType type) {
        // Compares the captured type by identity, which works because enum constants are
        // singletons; a null element gives false.
        return new Predicate<ComponentPositionConfig>() {
            @Override
            public boolean apply(@Nullable ComponentPositionConfig input) {
                return input != null && input.getType() == type;
            }
        };
    }

    @Override
    public String toString() {
        // Both sets are logged by size only, and a null set is logged as null, so printing a
        // config never dumps every name or role.
        return MoreObjects.toStringHelper(this)
                .add("type", _type)
                .add("position", _position)
                .add("order", _order)
                .add("visible", _visible)
                .add("customizedTitle", _customizedTitle)
                .add("openFor", _openFor == null ? null : _openFor.size())
                .add("availableRolesToOpenFor", _availableRolesToOpenFor == null ? null : _availableRolesToOpenFor.size())
                .toString();
    }
}
