package com.ellebex.toro.common.presentation.ui;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.ellebex.toro.util.client.HostPropertiesMediator;
import com.ellebex.toro.util.client.WidgetUtil;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.http.client.URL;
import com.google.gwt.i18n.client.NumberFormat;
import com.google.gwt.json.client.JSONException;
import com.google.gwt.json.client.JSONObject;
import com.google.gwt.json.client.JSONParser;
import com.google.gwt.json.client.JSONString;
import com.google.gwt.json.client.JSONValue;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FileUpload;
import com.google.gwt.user.client.ui.FormPanel;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.onx.common.presentation.client.ui.JCButton;
import de.braretix.onx.common.presentation.client.ui.upload.OnUploadHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Base of the image upload widgets: builds multipart forms with one file field each and an upload
 * button that posts every form with a chosen file to the upload service. The upload parameters
 * are added to the service URL when the upload starts. The server answers with a JSON object per
 * form, holding "error" when the upload failed.
 */
public abstract class AbstractImageUploadHtmlWidget extends Composite {

    private static final String FILE_FIELD_NAME = "file";

    private static final String ERROR_KEY = "error";

    private static final double BYTES_PER_MB = 1024d * 1024d;

    private static final int MESSAGE_TYPE_ERROR = 1;

    private static final int MESSAGE_TYPE_SUCCESS = 3;

    /**
     * A form together with its file field.
     */
    private static final class UploadForm {
        private final FormPanel _form;
        private final FileUpload _fileUpload;

        UploadForm(@Nonnull final FormPanel form, @Nonnull final FileUpload fileUpload) {
            _form = form;
            _fileUpload = fileUpload;
        }

        boolean hasFile() {
            final String filename = _fileUpload.getFilename();
            return filename != null && !filename.isEmpty();
        }
    }

    private final String _uploadService;

    private final Supplier<? extends Map<String, String>> _uploadParameters;

    private final List<UploadForm> _forms = new ArrayList<>();

    @CheckForNull
    private OnUploadHandler _onUploadHandler = null;

    private boolean _showMessagePopUpAfterUpdateComplete = true;

    private boolean _uploadFormHandlerEnabled = true;

    /** Number of forms of the running upload that have not answered yet. */
    private int _pendingUploads = 0;

    private boolean _uploadSucceeded = true;

    @CheckForNull
    private String _errorMessage = null;

    private List<JSONObject> _serverData = new ArrayList<>();

    /**
     * @param uploadService the URL the forms are posted to
     * @param uploadParameters supplies the request parameters, asked anew for every upload
     */
    protected AbstractImageUploadHtmlWidget(@Nonnull final String uploadService,
            @Nonnull final Supplier<? extends Map<String, String>> uploadParameters) {
        _uploadService = uploadService;
        _uploadParameters = uploadParameters;
    }

    /**
     * The hint naming the accepted picture types and the maximum file size.
     */
    @Nonnull
    public static String getYouCanUploadPictureType() {
        final Long maxImageSize = HostPropertiesMediator.getHostPropertiesBean().getMaxImageSize();
        final double maxSizeInMb = maxImageSize != null ? maxImageSize.longValue() / BYTES_PER_MB : 0d;
        return I18nMediator.ALBUM_MSG.youCanUplaodPictureType(NumberFormat.getFormat("0.#").format(maxSizeInMb));
    }

    /**
     * Adds a button with the given text that cancels the upload dialog.
     */
    public abstract void addCancelClickHandler(String text, ClickHandler clickHandler);

    public void setOnUploadHandler(@Nullable final OnUploadHandler onUploadHandler) {
        _onUploadHandler = onUploadHandler;
    }

    /**
     * Whether a message tells the user the outcome once all forms of an upload answered.
     */
    public void setShowMessagePopUpAfterUpdateComplete(final boolean show) {
        _showMessagePopUpAfterUpdateComplete = show;
    }

    /**
     * @return a new button that starts the upload of all forms with a chosen file
     */
    @Nonnull
    protected JCButton newUploadButton() {
        return new JCButton(I18nMediator.BASIC.uploadPicture(), new ClickHandler() {
            @Override
            public void onClick(final ClickEvent event) {
                upload();
            }
        });
    }

    /**
     * @return a new form with one file field, posted by the upload button
     */
    @Nonnull
    protected Widget newFileUploadForm() {
        final FormPanel form = new FormPanel();
        form.setEncoding(FormPanel.ENCODING_MULTIPART);
        form.setMethod(FormPanel.METHOD_POST);
        form.addStyleName("upload-form");

        final FileUpload fileUpload = new FileUpload();
        fileUpload.setName(FILE_FIELD_NAME + _forms.size());
        fileUpload.getElement().setAttribute("accept", "image/*");
        fileUpload.setEnabled(_uploadFormHandlerEnabled);
        form.setWidget(fileUpload);

        form.addSubmitCompleteHandler(new FormPanel.SubmitCompleteHandler() {
            @Override
            public void onSubmitComplete(final FormPanel.SubmitCompleteEvent event) {
                handleFormAnswer(event.getResults());
            }
        });
        _forms.add(new UploadForm(form, fileUpload));
        return form;
    }

    /**
     * Disabled forms neither accept files nor start uploads.
     */
    protected void setUploadFormHandlerEnabled(final boolean enabled) {
        _uploadFormHandlerEnabled = enabled;
        for (final UploadForm uploadForm : _forms) {
            uploadForm._fileUpload.setEnabled(enabled);
        }
    }

    private void upload() {
        // A running upload is not started a second time.
        if (!_uploadFormHandlerEnabled || _pendingUploads > 0) {
            return;
        }
        final List<UploadForm> formsWithFile = new ArrayList<>();
        for (final UploadForm uploadForm : _forms) {
            if (uploadForm.hasFile()) {
                formsWithFile.add(uploadForm);
            }
        }
        if (formsWithFile.isEmpty()) {
            WidgetUtil.showPopUp(MESSAGE_TYPE_ERROR, I18nMediator.BASIC_CONSTANTS.noFileSelectedToUpload());
            return;
        }

        _pendingUploads = formsWithFile.size();
        _uploadSucceeded = true;
        _errorMessage = null;
        _serverData = new ArrayList<>();
        final String action = createAction();
        for (final UploadForm uploadForm : formsWithFile) {
            uploadForm._form.setAction(action);
            uploadForm._form.submit();
        }
    }

    /**
     * The upload service URL with the upload parameters as query string.
     */
    @Nonnull
    private String createAction() {
        final StringBuilder action = new StringBuilder(_uploadService);
        char separator = _uploadService.indexOf('?') >= 0 ? '&' : '?';
        for (final Map.Entry<String, String> parameter : _uploadParameters.get().entrySet()) {
            if (parameter.getValue() != null) {
                action.append(separator).append(URL.encodeQueryString(parameter.getKey())).append('=')
                        .append(URL.encodeQueryString(parameter.getValue()));
                separator = '&';
            }
        }
        return action.toString();
    }

    private void handleFormAnswer(@Nullable final String results) {
        final JSONObject answer = parseAnswer(results);
        if (answer == null) {
            _uploadSucceeded = false;
        } else if (answer.containsKey(ERROR_KEY)) {
            _uploadSucceeded = false;
            final JSONString error = answer.get(ERROR_KEY).isString();
            if (error != null && !error.stringValue().isEmpty()) {
                _errorMessage = error.stringValue();
            }
        } else {
            _serverData.add(answer);
        }

        _pendingUploads--;
        if (_pendingUploads == 0) {
            finishUpload();
        }
    }

    private void finishUpload() {
        for (final UploadForm uploadForm : _forms) {
            uploadForm._form.reset();
        }
        if (_showMessagePopUpAfterUpdateComplete) {
            if (_uploadSucceeded) {
                WidgetUtil.showPopUp(MESSAGE_TYPE_SUCCESS, I18nMediator.BASIC.pictureUploadedSuccess());
            } else {
                WidgetUtil.showPopUp(MESSAGE_TYPE_ERROR,
                        _errorMessage != null ? _errorMessage : I18nMediator.EXCEPTION.serviceException());
            }
        }
        if (_onUploadHandler != null) {
            _onUploadHandler.onUpload(_uploadSucceeded, _serverData);
        }
    }

    /**
     * The JSON object of the answer. Browsers may wrap a JSON answer in markup such as a pre
     * element, so the text from the first "{" to the last "}" is parsed.
     */
    @CheckForNull
    private static JSONObject parseAnswer(@Nullable final String results) {
        if (results == null) {
            return null;
        }
        final int start = results.indexOf('{');
        final int end = results.lastIndexOf('}');
        if (start < 0 || end < start) {
            return null;
        }
        try {
            final JSONValue value = JSONParser.parseStrict(results.substring(start, end + 1));
            return value.isObject();
        } catch (final JSONException | IllegalArgumentException e) {
            return null;
        }
    }
}
