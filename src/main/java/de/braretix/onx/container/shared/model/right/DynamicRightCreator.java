/*
 * Enumerates the kinds of parameterised rights, creates DynamicRight instances for them, and turns
 * a right's stored string parameter back into a typed visitor call.
 */
package de.braretix.onx.container.shared.model.right;

import com.ellebex.toro.common.shared.util.ObjectUtil;

import de.braretix.onx.common.shared.model.AuthorityCreator;
import de.braretix.onx.container.shared.model.EntityType;

import javax.annotation.Nonnull;

public enum DynamicRightCreator implements AuthorityCreator {

    ENTITY_CHANGE_PARENT {

        // Parses param with EntityType.valueOf, so it must accept the text that
        // Rights.entityChangeParent stored through getName.
        @Override
        <T> T accept(de.braretix.onx.container.shared.model.right.Right.Visitor<T> visitor, String param) {
            return visitor.visitEntityChangeParent(EntityType.valueOf(param));
        }

    };

    @Override
    public String getName() {
        return name();
    }

    /**
     * Passes param through ObjectUtil.checkNotNull before building the right with this constant as
     * its creator.
     */
    @Override
    public DynamicRight create(String param) {
        return new DynamicRight(this, ObjectUtil.checkNotNull(param));
    }

    @Nonnull
    abstract <T> T accept(@Nonnull Right.Visitor<T> visitor, @Nonnull String param);
}
