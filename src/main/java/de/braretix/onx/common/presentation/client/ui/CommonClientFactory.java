package de.braretix.onx.common.presentation.client.ui;

import de.braretix.onx.common.presentation.shared.RedirectControllerAsync;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Supplies the shared page widgets and the redirect service. No method returns null.
 */
@ParametersAreNonnullByDefault
public interface CommonClientFactory {

	@Nonnull
	JustBasePage justBasePage();

	@Nonnull
	JustPageExpanded justPageExpanded();

	@Nonnull
	RedirectControllerAsync redirectController();
}
