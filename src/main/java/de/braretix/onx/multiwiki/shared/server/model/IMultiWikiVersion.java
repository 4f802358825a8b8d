package de.braretix.onx.multiwiki.shared.server.model;

import com.google.common.base.Function;

import de.braretix.onx.multiwiki.shared.model.MultiWikiId;
import de.braretix.onx.multiwiki.shared.model.MultiWikiVersionId;
import de.braretix.onx.util.shared.NullPermeableFunction;

import javax.annotation.Nonnull;

/**
 * Read-only view of one version of a wiki. Its parent id is a MultiWikiId, not an EntityId.
 */
public interface IMultiWikiVersion {

    /**
     * Extracts the owning wiki id, for example to group versions by wiki with Guava.
     */
    public static final Function<IMultiWikiVersion, MultiWikiId> GET_PARENT_ID
        = new NullPermeableFunction<IMultiWikiVersion, MultiWikiId>() {

            @Override
            protected MultiWikiId applySafe(final IMultiWikiVersion input) {

                return input.getParentId();
            }
        };

    /**
     * The id of this element.
     * 
     * @return The id of this element. Never <code>null</code>.
     */
    @Nonnull
    MultiWikiVersionId getId();

    /**
     * Return the id of the wiki this version belongs to.
     * 
     * @return The id of the parent of this element. Never <code>null</code>.
     */
    @Nonnull
    MultiWikiId getParentId();
}
