/*
 * A parameterized component type that keeps its creator, the raw parameter string and a
 * NameAndParam built from both. Name, equality, hashing and toString all go through the
 * NameAndParam, while accept hands the visitor back to the creator together with the parameter, so
 * the creator decides which visit method runs.
 */
package de.braretix.onx.common.shared.model.component;

import com.google.common.base.Objects;

import de.braretix.onx.common.shared.model.NameAndParam;

import javax.annotation.Nonnull;

/**
 * A component type which is produced by a {@link DynamicComponentTypeCreator} using its {@link DynamicComponentTypeCreator#create(String)} method,
 * i.e. where a parameter string has been passed in creation.
 */
public class DynamicComponentType implements ComponentType {

    private static final long serialVersionUID = 1L;

    private NameAndParam _nameAndParam;

    private DynamicComponentTypeCreator _creator;

    private String _parameter;

    /**
     * Leaves every field null.
     */
    @Deprecated
    public DynamicComponentType() {
    }

    /**
     * The parameter must not be null; DynamicComponentTypeCreator.create passes it through
     * ObjectUtil.checkNotNull before calling this.
     */
    public DynamicComponentType(@Nonnull DynamicComponentTypeCreator creator, @Nonnull String parameter) {
        _creator = creator;
        _parameter = parameter;
        _nameAndParam = new NameAndParam(creator, parameter);
    }

    @Override
    public String name() {
        return _nameAndParam.getName();
    }

    @Override
    public <R> R accept(ComponentTypeVisitor<R> visitor) {
        return _creator.accept(visitor, _parameter);
    }

    @Override
    public NameAndParam getNameAndParam() {
        return _nameAndParam;
    }

    @Override
    public boolean equals(Object obj) {
        // Compares only _nameAndParam, so two instances built from the same creator and parameter
        // are equal and hash alike.
        return this == obj || obj != null && obj instanceof DynamicComponentType && Objects
                .equal(((DynamicComponentType) obj)._nameAndParam, this._nameAndParam);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(_nameAndParam);
    }

    @Override
    public String toString() {
        return _nameAndParam.toString();
    }

    @Override
    public String getSqlString() {
        // Joins name and parameter with SQL_DELIMITER; e.g. a name "A" and a parameter "b" give
        // "A#b".
        return name() + SQL_DELIMITER + _parameter;
    }
}
