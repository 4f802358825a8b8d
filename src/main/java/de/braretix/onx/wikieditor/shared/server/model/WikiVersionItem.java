/*
 * Adapts any stored wiki version, full or badge, to the container Item interface, with the owning
 * wiki editor as parent and a fixed wiki editor module type. The id and parent are read from the
 * wrapped version on each call, so a version whose id has not been set yet reports a null id.
 * There is no of() factory; conversion goes through FROM_DBEDITOR, whose applySafe builds a new
 * item each time.
 */
package de.braretix.onx.wikieditor.shared.server.model;

import com.google.common.base.Function;
import com.google.common.base.MoreObjects;

import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.common.shared.model.component.StaticComponentType;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.container.shared.server.model.ItemVisitor;
import de.braretix.onx.util.shared.NullPermeableFunction;
import de.braretix.onx.wikieditor.shared.model.WikiEditorId;
import de.braretix.onx.wikieditor.shared.model.WikiVersionId;

import javax.annotation.Nonnull;

public class WikiVersionItem implements Item<WikiVersionId> {
    /**
     * Typed on the abstract base, so it accepts DBWikiVersion and DBWikiVersionBadge alike.
     */
    public static final Function<AbstractDBWikiVersion, WikiVersionItem> FROM_DBEDITOR = new NullPermeableFunction<AbstractDBWikiVersion, WikiVersionItem>() {
        @Override
        protected WikiVersionItem applySafe(final AbstractDBWikiVersion input) {
            return new WikiVersionItem(input);
        }
    };

    /**
     * Declared as the abstract base; a caller that needs the text or badge fields must check the
     * concrete subclass.
     */
    final private AbstractDBWikiVersion _version;

    public WikiVersionItem(@Nonnull final AbstractDBWikiVersion version) {
        super();
        _version = version;
    }

    @Nonnull
    public AbstractDBWikiVersion getVersion() {
        return _version;
    }

    @Override
    public WikiVersionId getId() {
        return _version.getId();
    }

    @Override
    public WikiEditorId getParentId() {
        return _version.getWikiEditorId();
    }

    @Override
    public ComponentType getModuleType() {
        return StaticComponentType.WIKI_EDITOR;
    }

    @Override
    public <T> T accept(final ItemVisitor<T> v) {
        // Passing this selects, at compile time, the visit overload for the WikiVersionItem type.
        return v.visit(this);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("version", _version).toString();
    }

}
