package de.braretix.onx.container.shared.server.model;

import com.google.common.base.Function;

import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.container.shared.model.Identifiable;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.util.shared.NullPermeableFunction;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

public interface Item<I extends ItemId> extends Identifiable<I>
{
    /**
     * Null-tolerant accessor for the parent id, usable with Guava transforms. The result may still
     * be null for items without a parent.
     */
    Function<Item<?>, ItemId> GET_PARENT_ID = NullPermeableFunction.wrap(Item::getParentId);

    @Override
    @Nonnull
    I getId();

    @CheckForNull
    ItemId getParentId();

    @CheckForNull
    ComponentType getModuleType();

    /**
     * Implementation of the Visitor pattern.
     *
     * @param v The visitor
     * @param <T> The return type of the visitor
     * @return The result of the visiting
     */
    @Nonnull
    <T> T accept(@Nonnull ItemVisitor<T> v);
}
