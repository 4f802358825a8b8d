/*
 * Represents a right that carries a string parameter, identified by the creator that made it plus
 * that parameter. The package-private constructor makes DynamicRightCreator.create the way to
 * build one, and visitor dispatch is handed back to the creator together with the stored
 * parameter.
 */
package de.braretix.onx.container.shared.model.right;

import com.google.common.base.Objects;

import de.braretix.onx.common.shared.model.NameAndParam;

import javax.annotation.Nonnull;

public final class DynamicRight implements Right {

    private final DynamicRightCreator _creator;

    private final NameAndParam _nameAndParam;

    private final String _param;

    /**
     * Builds the NameAndParam from creator and param once; equals, hashCode and toString all rely
     * on it alone.
     */
    DynamicRight(@Nonnull DynamicRightCreator creator, @Nonnull String param) {
        _param = param;
        _nameAndParam = new NameAndParam(creator, param);
        _creator = creator;

    }

    @Override
    public int hashCode() {
        return Objects.hashCode(_nameAndParam);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null) {
            return false;
        }
        if (!(obj instanceof DynamicRight)) {
            return false;
        }
        return Objects.equal(_nameAndParam, ((DynamicRight) obj)._nameAndParam);
    }

    @Override
    public NameAndParam getNameAndParam() {
        return _nameAndParam;
    }

    /**
     * Delegates to the creator, so each creator constant picks its own visitor method and parses
     * the string parameter back into a typed value.
     */
    @Override
    public <R> R accept(de.braretix.onx.container.shared.model.right.Right.Visitor<R> visitor) {
        return _creator.accept(visitor, _param);
    }

    @Override
    public String toString() {
        return _nameAndParam.toString();
    }
}
