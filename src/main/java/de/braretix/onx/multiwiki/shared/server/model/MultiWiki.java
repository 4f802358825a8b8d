/*
 * Immutable wiki item that holds only an id and a parent entity id, both copied from any
 * IMultiWiki. As an Item it reports the multi-wiki component type and accepts visitors. COPY turns
 * other IMultiWiki implementations into this class, for example when transforming a collection.
 */
package de.braretix.onx.multiwiki.shared.server.model;

import com.google.common.base.Function;
import com.google.common.base.MoreObjects;

import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.common.shared.model.component.StaticComponentType;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.container.shared.server.model.ItemVisitor;
import de.braretix.onx.multiwiki.shared.model.MultiWikiId;
import de.braretix.onx.util.shared.NullPermeableFunction;

import javax.annotation.Nonnull;

public final class MultiWiki implements IMultiWiki, Item<MultiWikiId> {

    /**
     * Each call builds a new MultiWiki, even when the input already is one.
     */
    public static final Function<IMultiWiki, MultiWiki> COPY
        = new NullPermeableFunction<IMultiWiki, MultiWiki>() {

            @Override
            protected MultiWiki applySafe(final IMultiWiki input) {

                return new MultiWiki(input);
            }
        };

    private final MultiWikiId _id;

    private final EntityId _parentId;

    /**
     * Reads both ids once, so later changes to the source object do not reach this instance,
     * though the id objects themselves are shared.
     */
    public MultiWiki(@Nonnull final IMultiWiki multiWiki) {

        _id = multiWiki.getId();
        _parentId = multiWiki.getParentId();
    }

    @Override
    public MultiWikiId getId() {

        return _id;
    }

    @Override
    @Nonnull
    public EntityId getParentId() {

        return _parentId;
    }

    @Override
    public ComponentType getModuleType() {

        return StaticComponentType.MULTI_WIKI;
    }

    /**
     * Passes this object to the visitor and returns whatever the visitor produces.
     */
    @Override
    public <T> T accept(final ItemVisitor<T> v) {

        return v.visit(this);
    }

    @Override
    public String toString() {

        return MoreObjects.toStringHelper(this).add("id", _id).add("parentId", _parentId).toString();
    }
}
