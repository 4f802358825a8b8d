/*
 * Maps an entity member role to a StaticEntityAction. Admin gets ENTITY_MAKE_ADMIN and co-admin
 * gets ENTITY_MAKE_COADMIN, while roles routed to getDefault get ENTITY_MANAGE_MEMBER.
 */
package de.braretix.onx.container.shared.model.util;

import de.braretix.onx.common.shared.model.action.EntityAction;
import de.braretix.onx.common.shared.model.action.StaticEntityAction;
import de.braretix.onx.container.shared.model.EntityMemberRole;

public final class AddEntityMemberRoleActionVisitor extends EntityMemberRole.DefaultVisitor<EntityAction> {

    /**
     * Single shared instance; the visitor holds no state, and the private constructor prevents
     * other instances.
     */
    public static final AddEntityMemberRoleActionVisitor INSTANCE = new AddEntityMemberRoleActionVisitor();

    private AddEntityMemberRoleActionVisitor() {
    }

    @Override
    protected StaticEntityAction getDefault() {
        return StaticEntityAction.ENTITY_MANAGE_MEMBER;
    }

    @Override
    public StaticEntityAction visitAdmin() {
        return StaticEntityAction.ENTITY_MAKE_ADMIN;
    }

    @Override
    public StaticEntityAction visitCoAdmin() {
        return StaticEntityAction.ENTITY_MAKE_COADMIN;
    }

}
