package de.braretix.onx.tasks.business;

import java.util.function.Supplier;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Execute pieces of code with an acquired lock which is shared by all task lists per filter Id
 */
@ParametersAreNonnullByDefault
public interface TaskFilterLockService {

	/**
	 * Acquire a filter lock and run the supplier with it
	 *
	 * @param str The string which denotes the lock (by filter Id) for which we try to acquire the lock.
	 * @param supplier What should be run while the lock is held
	 *
	 * @return The result
	 */
	@Nonnull
	<R> R acquireAndExecute(@Nullable String str, Supplier<R> supplier);

	/**
	 * Acquire a filter lock and execute the runnable block with it
	 *
	 * @param taskFilterId The string which denotes the lock (by filter Id) for which we try to acquire the lock.
	 * @param r What should be run while the lock is held
	 */
	default void acquireAndExecute(@Nullable String taskFilterId, Runnable r) {
		// The supplier overload is declared @Nonnull, so the runnable is wrapped in a supplier
		// that returns this as a non-null placeholder result. The placeholder is then discarded.
		acquireAndExecute(taskFilterId, () -> {
			r.run();
			return this;
		});
	}

}
