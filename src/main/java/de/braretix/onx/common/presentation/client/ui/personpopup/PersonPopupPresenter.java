/*
 * Fills a person popup view with one person's name and image at construction and attaches it to a
 * parent container when show is called. The view is taken from the person client factory of the
 * given ClientFactory, so the presenter's state is fixed once the constructor returns.
 */
package de.braretix.onx.common.presentation.client.ui.personpopup;

import com.ellebex.toro.client.mediator.Callback;
import com.google.gwt.user.client.ui.HasWidgets;

import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.person.shared.model.PersonTeaserModel;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class PersonPopupPresenter {

    private final PersonPopupView _view;

    private final ClientFactory _clientFactory;

    public PersonPopupPresenter(final ClientFactory clientFactory, final PersonTeaserModel person) {
        _clientFactory = clientFactory;
        // The view is set up during construction, so show can be called right away without calling
        // init first.
        _view = _clientFactory.personClientFactory().getPersonPopupView();
        _view.setName(person);
        _view.setImage(person);
    }

    public void init(final Callback cb) {
        // nothing to initialize; the callback is not invoked
    }

    public void show(final HasWidgets.ForIsWidget parentWidget) {
        parentWidget.add(_view);
    }

}
