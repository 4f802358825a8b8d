/*
 * Creators for parameterized component types. create wraps the parameter, after
 * ObjectUtil.checkNotNull, in a DynamicComponentType, and each constant's accept decides how that
 * parameter is read when the type is visited. CHILD_ENTITIES, the only constant, parses it as an
 * EntityType name.
 */
package de.braretix.onx.common.shared.model.component;

import com.ellebex.toro.common.shared.util.ObjectUtil;

import de.braretix.onx.container.shared.model.EntityType;

import javax.annotation.Nonnull;

public enum DynamicComponentTypeCreator
        implements ComponentTypeCreator<DynamicComponentType> {

    CHILD_ENTITIES {
        @Override
        public <R> R accept(
                ComponentTypeVisitor<R> visitor, String parameter) {
            return visitor.visitChildEntities(EntityType.valueOf(parameter));
        }
    };

    @Override
    public String getName() {
        return name();
    }

    @Override
    public DynamicComponentType create(String parameter) {
        return new DynamicComponentType(this, ObjectUtil.checkNotNull(parameter));
    }

    @Nonnull
    public abstract <R> R accept(@Nonnull ComponentTypeVisitor<R> visitor,
                                 @Nonnull String parameter);

}
