/*
 * Callback that checks a parsed config option value and reports a failure as
 * LoadConfigFileException tied to the optional file position.
 */
package de.braretix.onx.container.business;

import de.braretix.onx.common.business.configfile.ConfFilePosition;
import de.braretix.onx.common.business.configfile.LoadConfigFileException;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public interface OptionValidator<T> {

	void validate(@Nullable final ConfFilePosition confFilePosition, @Nonnull final T value)
			throws LoadConfigFileException;
}
