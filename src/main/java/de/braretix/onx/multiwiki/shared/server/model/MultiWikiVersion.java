/*
 * Immutable version item that records its own id and the id of the wiki it belongs to, both copied
 * from any IMultiWikiVersion. It follows the same pattern as MultiWiki: the same component type,
 * the same visitor hook, and a COPY function that turns other implementations into this class.
 */
package de.braretix.onx.multiwiki.shared.server.model;

import com.google.common.base.Function;
import com.google.common.base.MoreObjects;

import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.common.shared.model.component.StaticComponentType;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.container.shared.server.model.ItemVisitor;
import de.braretix.onx.multiwiki.shared.model.MultiWikiId;
import de.braretix.onx.multiwiki.shared.model.MultiWikiVersionId;
import de.braretix.onx.util.shared.NullPermeableFunction;

import javax.annotation.Nonnull;

public final class MultiWikiVersion implements IMultiWikiVersion, Item<MultiWikiVersionId> {

    /**
     * Each call returns a new MultiWikiVersion, even when the input is already one.
     */
    public static final Function<IMultiWikiVersion, MultiWikiVersion> COPY
        = new NullPermeableFunction<IMultiWikiVersion, MultiWikiVersion>() {

            @Override
            protected MultiWikiVersion applySafe(final IMultiWikiVersion input) {

                return new MultiWikiVersion(input);
            }
        };

    /**
     * Behaves like the interface constant of the same name. Writing MultiWikiVersion.GET_PARENT_ID
     * selects this one, because a class field hides an inherited interface field.
     */
    public static final Function<IMultiWikiVersion, MultiWikiId> GET_PARENT_ID
        = new NullPermeableFunction<IMultiWikiVersion, MultiWikiId>() {

            @Override
            protected MultiWikiId applySafe(final IMultiWikiVersion input) {

                return input.getParentId();
            }
        };

    private final MultiWikiVersionId _id;

    private final MultiWikiId _parentId;

    /**
     * Takes a snapshot of both ids at construction; nothing updates them later.
     */
    public MultiWikiVersion(@Nonnull final IMultiWikiVersion multiWikiVersion) {

        _id = multiWikiVersion.getId();
        _parentId = multiWikiVersion.getParentId();
    }

    @Override
    public MultiWikiVersionId getId() {

        return _id;
    }

    @Override
    @Nonnull
    public MultiWikiId getParentId() {

        return _parentId;
    }

    /**
     * Returns the same MULTI_WIKI type as MultiWiki and the sections, so the type alone does not
     * tell a wiki from its versions.
     */
    @Override
    public ComponentType getModuleType() {

        return StaticComponentType.MULTI_WIKI;
    }

    @Override
    public <T> T accept(final ItemVisitor<T> v) {

        // Hands this object to the visitor and returns the visitor's result.
        return v.visit(this);
    }

    @Override
    public String toString() {

        return MoreObjects.toStringHelper(this).add("id", _id).add("parentId", _parentId).toString();
    }
}
