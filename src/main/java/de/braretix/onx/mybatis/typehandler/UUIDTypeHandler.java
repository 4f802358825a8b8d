/*
 * Serves three UUID-based id types through one generic class and hands the conversion to
 * UUIDBasedTypeHandler.
 */
package de.braretix.onx.mybatis.typehandler;

import de.braretix.onx.container.shared.model.AbstractUUIDBasedId;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.newszoom.shared.model.SectionId;
import de.braretix.polls.model.PollAnswerId;
import de.braretix.toolbox.mybatis.type.UUIDBasedTypeHandler;

import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.ibatis.type.MappedTypes;

/**
 * Generic type handler for {@link AbstractUUIDBasedId} based implementations.
 */
@ParametersAreNonnullByDefault
@MappedTypes({
  TenantId.class,
  SectionId.class,
  PollAnswerId.class
})
public class UUIDTypeHandler<ID extends AbstractUUIDBasedId> extends UUIDBasedTypeHandler<ID> {

  public UUIDTypeHandler(Class<ID> clz) {
    // MyBatis creates one handler per listed type through this Class-argument constructor. getId
    // extracts the UUID that is written.
    super(clz, AbstractUUIDBasedId::getId);
  }
}
