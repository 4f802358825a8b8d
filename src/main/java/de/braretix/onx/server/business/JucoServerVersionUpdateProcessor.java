/*
 * An update processor joins its process info with an UpdateBehaviour. preconditionsMet defaults to
 * true, and register hands the processor itself to the version service.
 */
package de.braretix.onx.server.business;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface JucoServerVersionUpdateProcessor extends JucoVersionUpdateProcessInfo {

    @Nonnull UpdateBehaviour getUpdateBehaviour();

    default boolean preconditionsMet() {
        return true;
    }

    void process();

    default void register(final JucoServerVersionService jucoServerVersionService) {
        jucoServerVersionService.register(this);
    }
}
