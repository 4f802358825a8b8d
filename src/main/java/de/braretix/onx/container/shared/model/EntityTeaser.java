/*
 * Extends entity info with teaser data: a type, a text and an optional publication date, plus
 * TO_ID for mapping teasers to the ids of their entities.
 */
package de.braretix.onx.container.shared.model;

import com.ellebex.toro.common.shared.model.DateWithoutTimezone;
import com.google.common.base.Function;

import de.braretix.onx.container.shared.model.teasers.TeaserType;
import de.braretix.onx.util.shared.NullPermeableFunction;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

public interface EntityTeaser extends EntityInfo {

    /**
     * applySafe receives a non-null teaser and returns its id; for EntityTeaserBean that id comes
     * from the wrapped entity info.
     */
    public static final Function<EntityTeaser, EntityId> TO_ID = new NullPermeableFunction<EntityTeaser, EntityId>() {
        @Override
        protected EntityId applySafe(@Nonnull final EntityTeaser teaser) {
            return teaser.getId();
        }
    };

    /**
     *
     * @return the teaser type
     */
    @Nonnull
    public TeaserType getTeaserType();

    /**
     *
     * @return the teaser text
     */
    @Nonnull
    public String getTeaserText();

    /** @return the date of the teaser publication. */
    @CheckForNull
    public DateWithoutTimezone getPublicationDate();
}
