/*
 * MyBatis type handler registered for TenantId and UserGroupId.
 */
package de.braretix.onx.mybatis.typehandler;

import com.ellebex.toro.mybatis.toolbox.type.UUIDBasedTypeHandler;

import de.braretix.onx.container.shared.model.AbstractUUIDBasedId;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.usergroup.model.UserGroupId;

import org.apache.ibatis.type.MappedTypes;

@MappedTypes({TenantId.class, UserGroupId.class})
public class UuidBasedTypeHandler<ID extends AbstractUUIDBasedId> extends UUIDBasedTypeHandler<ID> {
    public UuidBasedTypeHandler(final Class<ID> clz) {
        // Passes the base handler the concrete id class and getId as the way to extract the UUID
        // value.
        super(clz, AbstractUUIDBasedId::getId);
    }
}
