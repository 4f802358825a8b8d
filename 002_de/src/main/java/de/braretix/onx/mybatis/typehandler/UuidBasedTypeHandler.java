/*
 * Lets MyBatis map the listed UUID-wrapping id types through one generic handler, which extends
 * the toolbox UUID handler and gives it each id's getId accessor.
 */
package de.braretix.onx.mybatis.typehandler;

import com.ellebex.toro.mybatis.toolbox.type.UUIDBasedTypeHandler;

import de.braretix.onx.common.shared.model.PersonUid;
import de.braretix.onx.container.shared.model.AbstractUUIDBasedId;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.scim.persistence.model.ScimUserResourceId;
import de.braretix.onx.usergroup.model.UserGroupId;

import org.apache.ibatis.type.MappedTypes;

@MappedTypes({TenantId.class, UserGroupId.class,
        ScimUserResourceId.class,
        PersonUid.class})
public class UuidBasedTypeHandler<ID extends AbstractUUIDBasedId> extends UUIDBasedTypeHandler<ID> {

    // MyBatis passes in the concrete id class of the mapped type, so each handler instance serves
    // one id type.
    public UuidBasedTypeHandler(final Class<ID> clz) {
        super(clz, AbstractUUIDBasedId::getId);
    }
}
