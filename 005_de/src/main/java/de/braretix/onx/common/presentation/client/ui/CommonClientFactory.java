package de.braretix.onx.common.presentation.client.ui;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Supplies the shared page widgets. Neither method returns null.
 */
@ParametersAreNonnullByDefault
public interface CommonClientFactory {

	@Nonnull
	JustBasePage justBasePage();

	@Nonnull
	JustPageExpanded justPageExpanded();
}
