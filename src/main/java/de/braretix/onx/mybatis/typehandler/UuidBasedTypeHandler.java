/*
 * Maps the listed UUID based id types to database columns with one generic handler, which reads
 * the value to store through AbstractUUIDBasedId.getId.
 */
package de.braretix.onx.mybatis.typehandler;

import com.ellebex.toro.mybatis.toolbox.type.UUIDBasedTypeHandler;

import de.braretix.onx.common.shared.model.PersonUid;
import de.braretix.onx.container.shared.model.AbstractUUIDBasedId;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.migration.fieldmapping.model.PersonImportFieldMappingId;
import de.braretix.onx.scim.persistence.model.ScimUserResourceId;
import de.braretix.onx.usergroup.model.UserGroupId;

import org.apache.ibatis.type.MappedTypes;

@MappedTypes({ TenantId.class, UserGroupId.class, ScimUserResourceId.class, PersonUid.class, PersonImportFieldMappingId.class })
public class UuidBasedTypeHandler<ID extends AbstractUUIDBasedId> extends UUIDBasedTypeHandler<ID> {

	/**
	 * @param clz The class of this ID.
	 */
	public UuidBasedTypeHandler(final Class<ID> clz) {
		// MyBatis creates one instance for each type in MappedTypes and passes that type in as
		// clz.
		super(clz, AbstractUUIDBasedId::getId);
	}

}
