/*
 * Registered as the "tempItemHandler" bean, this lookup returns an empty immutable map for every
 * input set, so no temp id ever resolves to a DriveTempItem.
 */
package de.braretix.onx.drive.business.impl;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.drive.business.DriveTempItemHandler;
import de.braretix.onx.drive.business.model.DriveTempItem;
import de.braretix.onx.drive.shared.model.DriveTempId;

import java.util.Map;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.stereotype.Service;

/**
 * Handler for {@link DriveTempItem}s; resolves no items.
 */
@ParametersAreNonnullByDefault
@Service("tempItemHandler")
public class DriveTempItemHandlerImpl implements DriveTempItemHandler {

  @Override
  public Map<DriveTempId, DriveTempItem> getByIds(ImmutableSet<DriveTempId> driveTempIds) {
    return ImmutableMap.of();
  }

}
