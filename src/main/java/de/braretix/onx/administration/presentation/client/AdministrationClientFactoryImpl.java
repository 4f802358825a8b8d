/*
 * Supplies the administration view by building a new AdministrationViewImpl bound to the given
 * presenter on every call, so each presenter gets its own view.
 */
package de.braretix.onx.administration.presentation.client;

import de.braretix.onx.administration.presentation.client.ui.AdministrationView;
import de.braretix.onx.administration.presentation.client.ui.AdministrationViewImpl;

public class AdministrationClientFactoryImpl implements AdministrationClientFactory {

  @Override
  public AdministrationView getAdministrationView(final AdministrationView.AdministrationPresenter presenter) {
    return new AdministrationViewImpl(presenter);
  }

}
