/*
 * Defines the three parameterless permission roles. Each one dispatches to the visitor's
 * permission case, is named by its constant name, and returns itself from create, ignoring the
 * parameter.
 */
package de.braretix.onx.authorization.business;

import de.braretix.onx.common.shared.model.NameAndParam;
import de.braretix.onx.common.shared.model.Role;

import javax.annotation.Nonnull;

public enum StaticPermissionRole implements StaticRole {
    READ,

    WRITE,

    MANAGE;

    @Override
    public <T> T accept(@Nonnull Role.RoleVisitor<T> visitor) {
        return visitor.visitPermissionRole(this);
    }

    @Override
    public NameAndParam getNameAndParam() {
        return new NameAndParam(this, null);
    }

    @Override
    public String getName() {
        return this.name();
    }

    @Override
    public StaticPermissionRole create(String param) {
        return this;
    }
}
