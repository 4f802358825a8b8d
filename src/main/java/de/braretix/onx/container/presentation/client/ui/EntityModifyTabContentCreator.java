/*
 * Builds, for each edit model type through the visitor, a tab panel holding a title, the base data
 * form for the entity's type, and a row with cancel and save buttons. Image entities also get
 * their logo between the title and the form. Each panel asks the server for the entity's base data
 * as soon as it is built, and save is enabled only after the form has been filled. Save sends the
 * form's data for the entity id given to the constructor and reports success to the submit
 * callback. Cancel calls the cancel callback with an empty string.
 */
package de.braretix.onx.container.presentation.client.ui;

import com.ellebex.toro.common.presentation.client.ErrorHandlingAsyncCallback;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.gwt.jsinterop.Callback;
import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.presentation.client.ui.JCButton;
import de.braretix.onx.common.shared.i18n.BasicConstants;
import de.braretix.onx.container.presentation.shared.EntityEditRemoteServiceAsync;
import de.braretix.onx.container.presentation.shared.model.entityedit.AbstractEntityEditModel;
import de.braretix.onx.container.presentation.shared.model.entityedit.ImageEntityEditModel;
import de.braretix.onx.container.presentation.shared.model.entityedit.MemberEntityEditModel;
import de.braretix.onx.container.shared.model.EditEntityHistoryTokenTabName;
import de.braretix.onx.container.shared.model.EntityBaseData;
import de.braretix.onx.container.shared.model.EntityId;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Creates the content of the edit tabs of one entity: the form with its base data, loaded from the
 * server, with buttons to save and to cancel. After saving, the submit callback is told with null,
 * which leads back to the entity; cancelling tells the cancel callback.
 */
@ParametersAreNonnullByDefault
public class EntityModifyTabContentCreator implements AbstractEntityEditModel.Visitor<Widget> {

    private final ClientFactory _clientFactory;
    /**
     * The entity that every form built here loads and saves; the model supplies only the type,
     * name and entity info.
     */
    private final EntityId _entityId;
    private final Callback<EditEntityHistoryTokenTabName> _submitCallback;
    private final Callback<String> _cancelCallback;

    public EntityModifyTabContentCreator(final ClientFactory clientFactory, final EntityId entityId,
            final Callback<EditEntityHistoryTokenTabName> submitCallback, final Callback<String> cancelCallback) {
        _clientFactory = clientFactory;
        _entityId = entityId;
        _submitCallback = submitCallback;
        _cancelCallback = cancelCallback;
    }

    @Nonnull
    public EntityId getEntityId() {
        return _entityId;
    }

    @Override
    public Widget visit(final ImageEntityEditModel model) {
        final FlowPanel content = createEditForm(model);
        // Image entities show their image above the form.
        final Widget logo = EntityLogoCreator.DEFAULT.create(model.getEntityInfo(), false);
        if (logo != null) {
            logo.addStyleName("entity-edit-image");
            // Index 1 lies between the title (0) and the form, so the order becomes title, logo,
            // form, buttons.
            content.insert(logo, 1);
        }
        return content;
    }

    @Override
    public Widget visit(final MemberEntityEditModel model) {
        return createEditForm(model);
    }

    @Nonnull
    private FlowPanel createEditForm(final AbstractEntityEditModel model) {
        final BasicConstants basic = _clientFactory.localizedMessages().basicConstants();
        final EntityEditRemoteServiceAsync service = _clientFactory.entityFactory().entityEditRemoteService();
        // The form comes from the entity factory for the model's type and stays empty until the
        // load below succeeds.
        final EntityEditBaseDataView form = _clientFactory.entityFactory().getEntityEditBaseDataView(model.getEntityType());

        final FlowPanel content = new FlowPanel();
        content.addStyleName("entity-edit-tab");
        final Label title = new Label(model.getName());
        title.addStyleName("entity-edit-title");
        content.add(title);
        content.add(form);

        final JCButton cancel = new JCButton(_clientFactory.entityFactory().entityConstants(model.getEntityType()).cancel());
        // Calls the cancel callback with an empty string and does not touch the form or the
        // server.
        cancel.addClickHandler(event -> _cancelCallback.call(""));
        final JCButton save = new JCButton(basic.save());
        // Saving is possible only once the data is loaded into the form.
        save.setEnabled(false);
        save.addClickHandler(event -> {
            // Disabled while the save call runs, so repeated clicks do not send it twice; only a
            // failure enables it again.
            save.setEnabled(false);
            service.saveBaseData(_entityId, form.getBaseData(), new ErrorHandlingAsyncCallback<Void>(_clientFactory) {

                @Override
                public void handleSuccess(final Void result) {
                    // Save stays disabled after success; the submit callback gets null as the tab
                    // name.
                    _submitCallback.call(null);
                }

                @Override
                public void handleFailure(final Throwable caught) {
                    save.setEnabled(true);
                    // Re-enabled before the default error handling, so the user can retry with the
                    // values still in the form.
                    super.handleFailure(caught);
                }
            });
        });
        final FlowPanel buttons = new FlowPanel();
        buttons.addStyleName("entity-edit-buttons");
        buttons.add(cancel);
        buttons.add(save);
        content.add(buttons);

        // The panel is returned without waiting for this call. The success handler is the only
        // place that enables save, so a failed load leaves the form empty and save disabled.
        service.getBaseData(_entityId, new ErrorHandlingAsyncCallback<EntityBaseData>(_clientFactory) {

            @Override
            public void handleSuccess(final EntityBaseData result) {
                form.setBaseData(result);
                save.setEnabled(true);
            }
        });
        return content;
    }
}
