/*
 * Post-import hook: implementations receive a run's import models together with an event collector
 * for the updates they trigger.
 */
package de.braretix.onx.migration.business;

import de.braretix.onx.migration.business.impl.ImportUpdateEventCollector;
import de.braretix.onx.migration.shared.server.model.ImportModel;

import java.util.List;

import javax.annotation.Nonnull;

public interface ImportPostProcessor<P extends ImportModel> extends ImportProcessor {

	void process(@Nonnull List<? extends P> models, @Nonnull ImportUpdateEventCollector eventCollector);
}
