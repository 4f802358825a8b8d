package de.braretix.polls.persistence.mapper;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Empty interface used for finding the surrounding persistence package.
 */
@ParametersAreNonnullByDefault
public interface PollPersistenceScanMarker {

}
