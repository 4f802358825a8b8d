package de.braretix.onx.common.shared.model.component;

import de.braretix.onx.common.shared.model.NameAndParam;
import de.braretix.onx.common.shared.model.Type;

import javax.annotation.Nonnull;

/**
 * A type of EntityComponent.
 */
public interface ComponentType extends Type {
    /**
     * delimiter for sql representation
     */
    char SQL_DELIMITER = '#';

    /**
     * Double dispatch: each type calls exactly one visitor method, so adding a type also means
     * adding a visitor method.
     */
    @Nonnull
    <R> R accept(@Nonnull ComponentTypeVisitor<R> visitor);

    /**
     * Returns a {@code NameAndParam} object storing the component name associated with this entity component type and the parameter passed to its creator
     * to create it.
     */
    @Nonnull
    NameAndParam getNameAndParam();

    /**
     * Text stored in SQL; dynamic types join name and parameter with SQL_DELIMITER.
     */
    @Nonnull
    String getSqlString();
}
