/*
 * Identifies an update process by type and processor version, which defaults to 0. asVersionString
 * renders both through a toString helper, with the version under "v".
 */
package de.braretix.onx.server.business;

import com.google.common.base.MoreObjects;

import de.braretix.onx.server.model.JucoVersionUpdateProcess;

import javax.annotation.Nonnull;

public interface JucoVersionUpdateProcessInfo {

    @Nonnull JucoVersionUpdateProcess getProcessType();

    default int getProcessorVersion() {
        return 0;
    }

    @Nonnull default String asVersionString() {
        return MoreObjects.toStringHelper(getProcessType()).add("v", getProcessorVersion()).toString();
    }
}
