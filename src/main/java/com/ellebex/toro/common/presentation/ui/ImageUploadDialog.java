/*
 * A dialog that lets a user upload a picture through an embedded ImageUploadHtmlWidget. Subclasses
 * supply the id parameter that is sent with each upload. The constructor only sets the title and
 * the close button. postConstruct builds the widget, so it must run before any of the setters that
 * forward to the widget. Closing the dialog or removing the picture hides it and calls update on
 * the parent. A finished upload is passed to the optional external handler and then hides the
 * dialog.
 */
package com.ellebex.toro.common.presentation.ui;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.ellebex.toro.client.mediator.Mediated;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.json.client.JSONObject;
import com.google.gwt.user.client.ui.Label;

import de.braretix.onx.common.presentation.client.ui.JCButton;
import de.braretix.onx.common.presentation.client.ui.JCDialogBox;
import de.braretix.onx.common.presentation.client.ui.upload.AbstractOnUploadHandler;
import de.braretix.onx.common.presentation.client.ui.upload.OnUploadHandler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

public abstract class ImageUploadDialog extends JCDialogBox {

    private final String _uploadUrl;

    private final String _type;

    private final Mediated _parent;

    private ImageUploadHtmlWidget _imageUploadWidget;

    private final Integer _width;
    
    /**
     * This handler is also attached to the remove-picture button in postConstruct, so removing a
     * picture closes the dialog and refreshes the parent as well.
     */
    private final ClickHandler _closeClickHandler = new ClickHandler() {
        @Override
        public void onClick(final ClickEvent e) {
            hide();
            _parent.update();
        }
    };

    private OnUploadHandler _onUploadHandler;

    protected ImageUploadDialog(final Mediated parent, final String type, final String uploadUrl, final Integer width) {
        super(false, true);
        _parent = parent;
        _type = type;
        _uploadUrl = uploadUrl;
        _width = width;
        initGUI();
    }

    protected void initGUI() {
        setText(I18nMediator.BASIC.uploadPicture());

        final JCButton closeButton = new JCButton(I18nMediator.BASIC.close());
        closeButton.addClickHandler(_closeClickHandler);
        addButton(closeButton);
    }

    protected void postConstruct() {
        // The map is built when the supplier is invoked, not here, so paramIdKey and paramIdValue
        // are read at that time and not when the dialog is built.
        final Supplier<Map<String, String>> parameters = () -> {
            final Map<String, String> result = new HashMap<>();

            result.put(paramIdKey(), paramIdValue());
            result.put("type", _type);

            return result;
        };

        // Created with no initial image, one file form and a visible preview.
        _imageUploadWidget = new ImageUploadHtmlWidget(null, _uploadUrl, parameters, I18nMediator.BASIC.loeschen(), _width, 1, true);
        _imageUploadWidget.getHeaderPanel().add(new Label(AbstractImageUploadHtmlWidget.getYouCanUploadPictureType()));

        addRemovePictureClickHandler(_closeClickHandler);

        // The dialog hides after every upload, whether it succeeded or not. The external handler
        // is optional, and unlike closing, an upload does not call update on the parent.
        _imageUploadWidget.setOnUploadHandler(new AbstractOnUploadHandler() {
            @Override
            public void onUpload(final boolean success, final List<JSONObject> serverData) {
                if (getOnUploadHandler() != null) {
                    getOnUploadHandler().onUpload(success, serverData);
                }

                hide();
            }
        });

        setContent(_imageUploadWidget);
    }

    public void setImageUrl(final String imageUrl) {
        _imageUploadWidget.setImageUrl(imageUrl);
    }

    public void setBottomText(final String text) {
        _imageUploadWidget.setBottomText(text);
    }
    
    public void setUploadButtonText(final String buttonText) {
        _imageUploadWidget.setCaption("",buttonText);
    }
    
    public void setRemovePictureButtonText(final String buttonText) {
        _imageUploadWidget.setRemovePictureButtonText(buttonText);
    }
    
    public void showRemovePictureButton(final boolean show) {
        _imageUploadWidget.showRemoveClickButton(show);
    }    

    public void addRemovePictureClickHandler(final ClickHandler clickHandler) {
        _imageUploadWidget.addRemovePictureClickHandler(clickHandler);
    }
    
    public void setShowMessagePopUpAfterUpdateComplete(final boolean show) {
        _imageUploadWidget.setShowMessagePopUpAfterUpdateComplete(show);
    }

    /**
     * Gives the key of the id entry that is sent next to "type" in the upload parameters.
     */
    protected abstract String paramIdKey();

    protected abstract String paramIdValue();

    public OnUploadHandler getOnUploadHandler() {
        return _onUploadHandler;
    }

    public void setOnUploadHandler(final OnUploadHandler onUploadHandler) {
        _onUploadHandler = onUploadHandler;
    }


}
