/*
 * A composite GWT widget for uploading a picture. An optional preview column shows the current
 * picture, and an upload column holds a header, a legal-agreement area, the file forms, the upload
 * button, an optional bottom text and a remove-picture section. The constructor stores the
 * settings, creates the upload button and builds the layout once. After that, setImageUrl and
 * setImageWidget swap the preview content, and the other setters change texts, visibility and
 * enabled state. The upload forms and button come from AbstractImageUploadHtmlWidget.
 */
package com.ellebex.toro.common.presentation.ui;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.ellebex.toro.common.shared.i18n.BasicConstants;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Panel;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.onx.common.presentation.client.ui.JCButton;

import java.util.Map;
import java.util.function.Supplier;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class ImageUploadHtmlWidget extends AbstractImageUploadHtmlWidget {

    private static final BasicConstants BASIC = I18nMediator.BASIC;

    private final HorizontalPanel _imageUploadContainer = new HorizontalPanel();

    private Image _image;

    private final Panel _imagePanel = new FlowPanel();
    
    private VerticalPanel _previewImageTable = new VerticalPanel();

    private final VerticalPanel _uploadPictureTable = new VerticalPanel();

    private final Label _currentPictureLabel = new Label(BASIC.currentPicture());

    private final Label _uploadPictureLabel = new Label(BASIC.uploadPictures());

    private final FlowPanel _headerPanel = new FlowPanel();

    private final JCButton _uploadButton;

    private final Panel _removePanel = new VerticalPanel();

    private final JCButton _removePictureButton = new JCButton(BASIC.removePicture());

    private final Label _bottomText = new Label();

    private final FlowPanel _legalAgreementPanel = new FlowPanel();

    private final int _fileCount;

    private final String _imageUrl;

    /**
     * When true, images created afterwards by setImageUrl lose the "gwt-Image" style.
     */
    private boolean _previewImageWidthIsFixed = false;
    
    private final Integer _width;
    
    private final boolean _showPreviewImage;
    
    public ImageUploadHtmlWidget(@Nullable String imageUrl, @Nonnull String uploadService, @Nonnull Supplier<? extends Map<String, String>> uploadParameters,
            @Nullable String removePictureButtonText, @Nullable Integer width, int fileCount, boolean showPreviewImage) {
        super(uploadService, uploadParameters);
        // This can run before the fields below are assigned, because field initializers such as
        // _removePictureButton run right after the super constructor.
        if (removePictureButtonText != null)
            setRemovePictureButtonText(removePictureButtonText);

        _fileCount = fileCount;
        _width = width;
        _imageUrl = imageUrl;
        // The button must exist before initGUI, which adds it to the upload column; initWidget
        // then wraps the finished container.
        _uploadButton = newUploadButton();
        _showPreviewImage = showPreviewImage;
        
        initGUI();
        initWidget(_imageUploadContainer);
    }

    public Panel getHeaderPanel() {
        return _headerPanel;
    }

    public void setRemovePictureButtonText(final String text) {
        _removePictureButton.setText(text);
    }

    /**
     * A non-null URL replaces whatever the image panel holds with a new image. A null URL only
     * hides the existing image and its label, leaving it in the panel. The "no-image" style
     * follows the URL in both cases. The panel is only on screen when the preview was enabled at
     * construction.
     */
    public void setImageUrl(final String url) {
        if (url != null) {
                _imagePanel.clear();
                _image = new Image(url);
                if (_width != null) {
                    _image.setWidth(_width + "px");
                }
                _imagePanel.add(_image);
                _currentPictureLabel.setVisible(true);
                
                if (_previewImageWidthIsFixed) {
                    _image.removeStyleName("gwt-Image");
                }
                
        } else {
            if (_image != null) {
                _image.setVisible(false);
            }
            _currentPictureLabel.setVisible(false);
        }
        _imageUploadContainer.setStyleName("no-image", url == null);

    }
    
    
    /**
     * Replaces the preview content without updating _image or the "no-image" style.
     */
    public void setImageWidget(@Nonnull final Widget imageWidget) {
    				_imagePanel.clear();
    				_imagePanel.add(imageWidget);
    				_currentPictureLabel.setVisible(true);
    }

    private void initGUI() {
    		if (_showPreviewImage ) {
    			if (_imageUrl != null) {
    				_image = new Image(_imageUrl);
    				if (_width != null) {
    					_image.setWidth(_width + "px");
    				}
    				_currentPictureLabel.setVisible(true);
    				
    				if (_previewImageWidthIsFixed) {
    					_image.removeStyleName("gwt-Image");
    				}
    			} else {
    				// A hidden placeholder image is kept so that a later setImageUrl(null) has an
    				// image to hide.
    				_image = new Image();
    				_image.setVisible(false);
    				_currentPictureLabel.setVisible(false);
    			}
    			
    			_previewImageTable = new VerticalPanel();
    			_previewImageTable.add(_currentPictureLabel);
    			_previewImageTable.add(_imagePanel);
    			_imagePanel.add(_image);
    			
    			_previewImageTable.addStyleName("previewImageTable");
    			_imageUploadContainer.add(_previewImageTable);
    		}

        _uploadPictureTable.add(_uploadPictureLabel);
        _uploadPictureTable.add(_headerPanel);
        
        _uploadPictureTable.add(_legalAgreementPanel);

        // One upload form is added per requested file, so a fileCount of 0 adds none.
        for (int i = 0; i < _fileCount; i++) {
            _uploadPictureTable.add(newFileUploadForm());
        }
        _bottomText.setVisible(false);
        _uploadPictureTable.add(_uploadButton);
        _uploadPictureTable.add(_bottomText);

        final Label removeHead = new Label(BASIC.removePicture());
        final Label removeDescript = new Label(BASIC.removeProfilePicture());
        removeHead.setStyleName("heading");
        _removePanel.add(new HTML("&nbsp;"));
        _removePanel.add(removeHead);
        _removePanel.add(removeDescript);
        _removePanel.add(_removePictureButton);
        _uploadPictureTable.add(_removePanel);
        
        _imageUploadContainer.add(_uploadPictureTable);
        

        // The one-argument setStyleName replaces all style names, so it must run before the
        // "no-image" toggle that follows it.
        _imageUploadContainer.setStyleName("imageUploadContainer");
        _imageUploadContainer.setStyleName("no-image", !_showPreviewImage);

        _currentPictureLabel.setStyleName("heading");
        _uploadPictureLabel.setStyleName("heading");
        _uploadPictureTable.setStyleName("uploadPanel");

        _uploadButton.addStyleName("deactivatedInput");
        _uploadButton.addStyleName("upload-button");
        _bottomText.addStyleName("upload-bottom-text");
        _removePanel.addStyleName("remove-panel");
        _removePictureButton.addStyleName("remove-button");
    }

    public void addRemovePictureClickHandler(final ClickHandler listener) {
        _removePictureButton.addClickHandler(listener);
    }
    
    public void showRemoveClickButton(final boolean show) {
        _removePanel.setVisible(show);
    }
    
    /**
     * The override deliberately ignores both arguments.
     */
    @Override
    public void addCancelClickHandler(final String text, final ClickHandler clickHandler) {
        // this widget has no cancel button
    }
    
    public void setCaption(final String caption, final String button) {
        _uploadPictureLabel.setText(caption);
        _uploadButton.setText(button);
    }
    
    public void setOriginalImageWidth(final boolean originalWidth) {
        _previewImageWidthIsFixed = originalWidth;
    }
    
    public void setImageTitle(final String imageTitle) {
        _currentPictureLabel.setText(imageTitle);
    }
    
    /**
     * The bottom label stays hidden until text is set for the first time.
     */
    public void setBottomText(final String bottomText) {
            _bottomText.setText(bottomText);
            _bottomText.setVisible(true);
    }
    
    /**
     * Enables or disables the button and the form's upload handler together, so they stay in step.
     */
    public void setAddButtonEnabled(boolean enabled) {
        _uploadButton.setEnabled(enabled);
        
        setUploadFormHandlerEnabled(enabled);
    }

    public FlowPanel getLegalAgreementPanel() {
        return _legalAgreementPanel;
    }
}
