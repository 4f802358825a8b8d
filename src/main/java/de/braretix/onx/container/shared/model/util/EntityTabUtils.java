package de.braretix.onx.container.shared.model.util;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.util.StringUtil;
import de.braretix.onx.container.shared.model.DefaultEntityTabVisitor;
import de.braretix.onx.container.shared.model.DynamicEntityTabCreator;
import de.braretix.onx.container.shared.model.EntityTab;
import de.braretix.onx.container.shared.model.EntityTabVisitor;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.StaticEntityTab;
import de.braretix.onx.util.shared.NullIsFalsePredicate;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Some static methods for working with {@link EntityTab}.
 */
@ParametersAreNonnullByDefault
public class EntityTabUtils {

    /**
     * Appended by DefaultEntityTab.getName and recognized by fromName; both must agree on it.
     */
    public static final String DEFAULT_TAB_SUFFIX = "DEFAULT";

    /**
     * Returns false for child entity tabs whose entity type is not contained in the set of active entity types, true
     * for all other {@link EntityTab}s.
     */
    @ParametersAreNonnullByDefault
    private static final class ActiveChildEntityTypeVisitor extends DefaultEntityTabVisitor<Boolean> {
        private final ImmutableSet<EntityType> _activeEntityTypes;

        public ActiveChildEntityTypeVisitor(final ImmutableSet<EntityType> activeEntityTypes) {
            _activeEntityTypes = activeEntityTypes;
        }

        @Override
        public Boolean visitChildEntities(final EntityType type) {
            return _activeEntityTypes.contains(type);
        }

        @Override
        protected Boolean visitDefault() {
            return Boolean.TRUE;
        }
    }

    /**
     * @param activeEntityTypes
     *            the entity types that are activated for a given entity
     * @param entityTabs
     *            the list of available entity tabs
     * @return a copy of the given entityTabs that does not contain child entity tabs of inactive entity types.
     */
    public static @Nonnull ImmutableList<EntityTab> filterInactiveChildEntityTypeTabs(
            final ImmutableSet<EntityType> activeEntityTypes, final ImmutableList<EntityTab> entityTabs) {
        // One visitor is built and reused for every tab.
        final EntityTabVisitor<Boolean> tabActiveVisitor = new ActiveChildEntityTypeVisitor(activeEntityTypes);
        // toList makes an immutable copy that keeps the input order.
        return FluentIterable.from(entityTabs)
                .filter(new NullIsFalsePredicate<EntityTab>() {

                    @Override
                    protected boolean applySafe(final EntityTab input) {
                        // A DefaultEntityTab passes accept to its wrapped tab, so it is kept or
                        // dropped exactly like that tab.
                        return input.accept(tabActiveVisitor);
                    }
                }).toList();
    }

    /**
     * @param name
     *            the name of the tab, either the name of the enum member or the enum member name followed by an
     *            underscore and the value of the discriminator param of the tab, if the tab defines one - the way
     *            {@link EntityTab#getName()} serializes the EntityTab.
     * @return the EntityTab for the given name
     */
    public static @Nonnull EntityTab fromName(final String name) {
        // A blank name falls back to DASHBOARD.
        if (StringUtil.isBlank(name)) {
            return StaticEntityTab.DASHBOARD;
        }
        // Splits on every underscore, so only the text before the first underscore reaches
        // valueOf, and that assumes static tab names without underscores. An unknown name makes
        // valueOf throw IllegalArgumentException. Examples: "X" gives a static tab, "X_DEFAULT"
        // gives its default tab, "A_b_DEFAULT" gives the default child-entities tab for "b".
        final String[] parts = name.split("_");
        if (parts.length == 1) {
            return StaticEntityTab.valueOf(parts[0]);
        } else if (parts.length == 2 && DEFAULT_TAB_SUFFIX.equals(parts[1])) {
            return new DefaultEntityTab(StaticEntityTab.valueOf(parts[0]));
        } else if (parts.length == 3 && DEFAULT_TAB_SUFFIX.equals(parts[2])) {
            return new DefaultEntityTab(DynamicEntityTabCreator.CHILD_ENTITIES.create(parts[1]));
        } else {
            // Covers two parts not ending in DEFAULT, three parts not ending in DEFAULT and four
            // or more parts; parts[1] is always the param, e.g. "A_b" gives the child-entities tab
            // for "b".
            return DynamicEntityTabCreator.CHILD_ENTITIES.create(parts[1]);
        }
    }

    public static @Nonnull EntityTab getSelectedDefaultTab(final ImmutableList<EntityTab> availableTabs,
            final @Nullable EntityTab entityDefaultTab) {
        // contains uses equals, and a DefaultEntityTab equals only another DefaultEntityTab, so a
        // wrapped tab never matches its plain tab here.
        if (entityDefaultTab != null && availableTabs.contains(entityDefaultTab)) {
            return entityDefaultTab;
        } else {
            return getDefaultTabFromAvailableTabs(availableTabs);
        }
    }

    public static @Nonnull EntityTab getDefaultTabFromAvailableTabs(final ImmutableList<EntityTab> availableTabs) {
        // The first tab that is not a separator; DASHBOARD if the list is empty or holds only
        // separators.
        return FluentIterable.from(availableTabs)
                .filter(tab -> !StaticEntityTab.SEPARATOR.equals(tab))
                .first().or(StaticEntityTab.DASHBOARD);
    }

    @ParametersAreNonnullByDefault
    public static class DefaultEntityTab implements EntityTab {

        private static final long serialVersionUID = 1L;

        private final EntityTab _configDefault;

        public DefaultEntityTab(final EntityTab configDefault) {
            _configDefault = configDefault;
        }

        public static final @CheckForNull DefaultEntityTab createFrom(final @Nullable EntityTab tab) {
            // Null in, null out.
            return tab == null ? null : new DefaultEntityTab(tab);
        }

        @Override
        public String getName() {
            return _configDefault.getName() + "_" + DEFAULT_TAB_SUFFIX;
        }

        @Override
        public <T> T accept(final EntityTabVisitor<T> visitor) {
            return _configDefault.accept(visitor);
        }

        @Override
        public boolean equals(final Object obj) {
            return this == obj
                    || obj instanceof DefaultEntityTab
                    && Objects.equal(((DefaultEntityTab) obj)._configDefault, _configDefault);
        }

        @Override
        public int hashCode() {
            return Objects.hashCode(_configDefault);
        }

        @Override
        public String toString() {
            return MoreObjects.toStringHelper(this)
                    .add("configDefault", _configDefault)
                    .toString();
        }
    }
}
