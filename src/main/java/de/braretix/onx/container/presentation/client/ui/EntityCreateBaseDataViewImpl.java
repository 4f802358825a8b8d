/*
 * Extends the base data form for creating an entity. It appends an error label and a row with
 * cancel and create buttons to the parent's container, after the parent has added its fields. The
 * error label stays hidden until setError gets a message. Clicking create collects the form's
 * current data through getBaseData and passes it to the handler's onCreate. Clicking cancel calls
 * onCancel.
 */
package de.braretix.onx.container.presentation.client.ui;

import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;

import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.presentation.client.ui.JCButton;
import de.braretix.onx.common.shared.i18n.BasicConstants;
import de.braretix.onx.container.shared.model.EntityType;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * The base data form for a new entity, with a create button and a cancel button below it.
 */
@ParametersAreNonnullByDefault
public class EntityCreateBaseDataViewImpl extends EntityEditBaseDataViewImpl implements EntityCreateBaseDataView {

    private final Label _error = new Label();

    public EntityCreateBaseDataViewImpl(final EntityType type, final ClientFactory clientFactory,
            final EntityCreatePopupHandler handler) {
        super(type, clientFactory);
        final BasicConstants basic = clientFactory.localizedMessages().basicConstants();

        // Starts hidden, so an empty error line takes no place until setError gets a non-null
        // message.
        _error.addStyleName("error-message");
        _error.setVisible(false);
        _container.add(_error);

        final FlowPanel buttons = new FlowPanel();
        buttons.addStyleName("entity-base-data-buttons");
        // The cancel text comes from the entity constants of this type, and the create text from
        // the basic constants.
        final JCButton cancel = new JCButton(clientFactory.entityFactory().entityConstants(type).cancel());
        cancel.addClickHandler(event -> handler.onCancel());
        final JCButton create = new JCButton(basic.create());
        // The form is read when the button is clicked, not when it is built, so the values typed
        // by then are sent.
        create.addClickHandler(event -> handler.onCreate(getBaseData()));
        buttons.add(cancel);
        buttons.add(create);
        _container.add(buttons);
    }

    @Override
    public void setError(@Nullable final String message) {
        // Null clears the text as well as hiding the label, so an old message cannot show up again
        // later.
        _error.setText(message != null ? message : "");
        _error.setVisible(message != null);
    }
}
