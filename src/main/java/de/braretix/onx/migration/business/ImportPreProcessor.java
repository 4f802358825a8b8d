package de.braretix.onx.migration.business;

import de.braretix.onx.migration.shared.server.model.ImportModel;

import java.util.List;

import javax.annotation.Nonnull;

/** Processor that is given the import models before they are imported */
public interface ImportPreProcessor<P extends ImportModel> extends ImportProcessor {

	/**
	 * Runs before import. Unlike ImportPostProcessor, it gets no event collector.
	 */
	void process(@Nonnull List<? extends P> models);
}
