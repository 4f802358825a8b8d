/*
 * Declares a lookup of the last processor version run for a process type on any host. It uses
 * java.util.Optional, not Guava's, and returns empty when no run exists.
 */
package de.braretix.onx.server.business;

import de.braretix.onx.server.model.JucoVersionUpdateProcess;

import java.util.Optional;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface UpdateProcessorExecutionInfoService {

    @Nonnull Optional<Integer> getLastExecutedVersionOnAnyHost(JucoVersionUpdateProcess processType);
}
