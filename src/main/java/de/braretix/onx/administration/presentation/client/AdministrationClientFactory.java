package de.braretix.onx.administration.presentation.client;

import de.braretix.onx.administration.presentation.client.ui.AdministrationView;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Returns the various widgets for the administration.
 * <p>
 */
@ParametersAreNonnullByDefault
public interface AdministrationClientFactory {

  /**
   * @return the {@link AdministrationView} for the given presenter.
   */
  @Nonnull
  AdministrationView getAdministrationView(final AdministrationView.AdministrationPresenter presenter);

}
