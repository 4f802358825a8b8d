package de.braretix.onx.container.presentation.client;

import com.ellebex.toro.util.client.HostPropertiesMediator;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.InlineHyperlink;
import com.google.gwt.user.client.ui.InlineLabel;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.onx.common.presentation.client.ClientFactoryImpl;
import de.braretix.onx.common.shared.model.ClientEntityConfig;
import de.braretix.onx.container.presentation.client.ui.EntityOverviewHandler;
import de.braretix.onx.container.shared.model.EntityDurationTimeOption;
import de.braretix.onx.container.shared.model.EntityInfo;
import de.braretix.onx.container.shared.model.EntityType;

import java.util.Date;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Helpers to show entity names on the client.
 */
@ParametersAreNonnullByDefault
public final class EntityUtils {

    private static final String PREFIX_SEPARATOR = " ";

    private EntityUtils() {
    }

    /**
     * Options for the link {@link EntityUtils#createEntityNameLinkOrLabel} builds.
     */
    @ParametersAreNonnullByDefault
    public static final class EntityLinkOptions {

        @CheckForNull
        private final ClickHandler _clickHandler;

        private EntityLinkOptions(@Nullable final ClickHandler clickHandler) {
            _clickHandler = clickHandler;
        }

        @Nonnull
        public static EntityLinkOptions create() {
            return new EntityLinkOptions(null);
        }

        /**
         * @param clickHandler called in addition to following the link
         */
        @Nonnull
        public static EntityLinkOptions create(final ClickHandler clickHandler) {
            return new EntityLinkOptions(clickHandler);
        }

        @CheckForNull
        public ClickHandler getClickHandler() {
            return _clickHandler;
        }
    }

    /**
     * A link to the overview of a visible entity, a plain label with the name of an entity the user
     * may not see. The name carries the start date of entities with a duration.
     */
    @Nonnull
    public static Widget createEntityNameLinkOrLabel(final EntityInfo entity, final EntityLinkOptions options) {
        final String name = getStartAtNamePrefix(entity) + entity.getName();
        if (!entity.isVisible()) {
            return new InlineLabel(name);
        }
        final InlineHyperlink link = new InlineHyperlink(name, EntityOverviewHandler.token(entity.getId()));
        final ClickHandler clickHandler = options.getClickHandler();
        if (clickHandler != null) {
            link.addClickHandler(clickHandler);
        }
        return link;
    }

    @Nonnull
    public static String getStartAtNamePrefix(final EntityInfo entity) {
        return getStartAtNamePrefix(entity.getType(), entity.getStartAt(), entity.getEndAt());
    }

    /**
     * @return the formatted start date and a space for entity types with a duration, an empty
     *         string for other types or when there is no start date
     */
    @Nonnull
    public static String getStartAtNamePrefix(final EntityType type, @Nullable final Date startAt,
            @Nullable final Date endAt) {
        final ClientEntityConfig config = HostPropertiesMediator.getClientEntityConfig(type);
        if (startAt == null || config == null
                || config.getDurationTimeOption() == EntityDurationTimeOption.OFF) {
            return "";
        }
        final String start = ClientFactoryImpl.INSTANCE.dateFormatter().formatDate(startAt);
        // An entity running over several days shows its whole span.
        if (endAt != null) {
            final String end = ClientFactoryImpl.INSTANCE.dateFormatter().formatDate(endAt);
            if (!end.equals(start)) {
                return start + " - " + end + PREFIX_SEPARATOR;
            }
        }
        return start + PREFIX_SEPARATOR;
    }
}
