package de.braretix.onx.migration.business;

import de.braretix.onx.migration.business.model.ImportSettings;
import de.braretix.onx.migration.shared.server.model.ImportModel;

import java.util.List;

import javax.annotation.Nonnull;

/**
 * init and shutdown are no-ops by default, so implementations override only the hooks they need.
 */
public interface ImportProcessor {


	/**
	 * Has a single abstract method, so a lambda can implement it. It may throw ImportException for
	 * a batch.
	 */
	@FunctionalInterface
	public interface ImportDataProvider<I extends ImportModel, P> {
		/**
		 * Fetches additional data for the given import models.
		 *
		 * @param models the current models
		 * @return the additional data
		 */
		@Nonnull
		Iterable<P> getAdditionalImportDataFor(@Nonnull List<? extends I> models) throws ImportException;
	}


	/** perform any initialization steps after all classes below this interface have been instantiated */
	 default void init() {
		// override to perform initialization
	}

	/**
	 * Called before each import run with that run's settings. Hands over to {@link #init()}, so
	 * processors that do not care about the tenant override only that one.
	 */
	default void init(@Nonnull ImportSettings importSettings) {
		init();
	}

	/** perform any clean up work before shutting down/undeploying the application */
	 default void shutdown() {
		// override to perform any cleanup work
	}
}
