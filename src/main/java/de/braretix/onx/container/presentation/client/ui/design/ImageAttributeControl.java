/*
 * Shows one image-valued theme attribute as a clickable name and thumbnail, with icons to delete
 * the image or restore its default. A click on the picker panel or the name first POSTs to the
 * upload CSRF-token endpoint, sending the just-token cookie as a header, and opens the upload
 * dialog once a response arrives. setValue keeps the thumbnail, the icon visibility and the
 * dialog's image URL in step with one value. Upload completion, delete and reset reach the
 * presenter, and each does nothing until setPresenter has supplied one.
 */
package de.braretix.onx.container.presentation.client.ui.design;

import com.ellebex.toro.account.presentation.ui.SuperAdminFunctionsWidget;
import com.ellebex.toro.common.presentation.ui.ImageUploadDialog;
import com.ellebex.toro.util.client.LoggingUtil;
import com.ellebex.toro.util.client.WidgetUtil;
import com.github.gwtbootstrap.client.ui.base.IconAnchor;
import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.http.client.Request;
import com.google.gwt.http.client.RequestBuilder;
import com.google.gwt.http.client.RequestCallback;
import com.google.gwt.http.client.RequestException;
import com.google.gwt.http.client.Response;
import com.google.gwt.http.client.URL;
import com.google.gwt.json.client.JSONObject;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiHandler;
import com.google.gwt.uibinder.client.UiTemplate;
import com.google.gwt.user.client.ui.FocusPanel;
import com.google.gwt.user.client.ui.HTMLPanel;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.InlineLabel;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.onx.common.presentation.client.ui.UIHtmlPanel;
import de.braretix.onx.common.presentation.client.ui.upload.AbstractOnUploadHandler;
import de.braretix.onx.design.shared.ImageAttributeToStorageServerUrlVisitor;
import de.braretix.onx.design.shared.model.ThemeAttributeType;

import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class ImageAttributeControl implements ThemeAttributeControl {

	private static final ImageAttributeControlUIBinder UI_BINDER = GWT.create(ImageAttributeControlUIBinder.class);

	@UiTemplate("templates/ImageAttributeControl.ui.xml")
	interface ImageAttributeControlUIBinder extends UiBinder<UIHtmlPanel, ImageAttributeControl> {
	}

	@UiField
	FocusPanel _imagePickerPanel;

	@UiField
	HTMLPanel _thumbnail;

	@UiField
	InlineLabel _name;

	@UiField
	IconAnchor _deleteIcon;

	@UiField
	IconAnchor _resetIcon;

	private Image _preview = null;

	private Presenter _presenter = null;

	private final UIHtmlPanel _container = UI_BINDER.createAndBindUi(this);

	private final ImageUploadDialog _dialog;

	private final ThemeAttributeType _type;

	private final String _defaultValue;

	public ImageAttributeControl(@Nonnull final ImageUploadDialog dialog, @Nonnull final ThemeAttributeType type, @Nullable final String defaultValue) {
		_defaultValue = defaultValue;
		_dialog = dialog;
		_type = type;
		// The dialog opens from onResponseReceived, which GWT invokes for any HTTP status. A
		// transport error or a RequestException shows a pop-up instead and leaves the dialog
		// closed.
		this.addClickHandler(event -> {
			RequestBuilder rb = new RequestBuilder(RequestBuilder.POST, URL.encode("/toro/upload/csrftoken"));
			final String token = getJustToken();
			// The header is left out when the cookie is absent or its value is empty.
			if (token != null && !token.isEmpty()) {
				rb.setHeader("just-token", token);
			}
			try {
				rb.sendRequest(null, new RequestCallback() {

					@Override
					public void onResponseReceived(final Request request, final Response response) {
						_dialog.show();
					}

					@Override
					public void onError(final Request request, final Throwable exception) {
						LoggingUtil.error(SuperAdminFunctionsWidget.class, exception.getMessage(), exception);
						WidgetUtil.showPopUp(1, exception.getMessage());
					}
				});
			} catch (RequestException e) {
				WidgetUtil.showPopUp(1, e.getMessage());
			}
		});

		// Neither the success flag nor the server data is read. Any finished upload becomes
		// handleImageUploaded, and nothing happens while no presenter is set.
		dialog.setOnUploadHandler(new AbstractOnUploadHandler() {

			@Override
			public void onUpload(final boolean success, final List<JSONObject> serverData) {
				if (_presenter != null) {
					_presenter.handleImageUploaded();
				}
			}
		});
	}

	/**
	 * Splits document.cookie on "; " and returns the value part of the first entry whose trimmed
	 * name is just-token. Returns null when no such cookie exists.
	 */
	@CheckForNull
	public static native String getJustToken() /*-{
												var cookies = document.cookie.split("; ");
												for (var i = 0; i < cookies.length; i++) {
													var cookie = cookies[i].split("=");
													if (cookie[0].trim() === "just-token") {
														// found a match
														return cookie[1];
													}
												}
												return null;
												}-*/;

	/**
	 * The panel and the name label both open the upload flow, so the same handler is registered on
	 * each.
	 */
	private void addClickHandler(@Nonnull final ClickHandler handler) {
		_imagePickerPanel.addClickHandler(handler);
		_name.addClickHandler(handler);
	}

	/**
	 * A null value means no image, so the delete icon hides and the dialog URL is cleared. Reset
	 * shows only when a default exists and differs from value: with default "a.png", value null
	 * shows it and value "a.png" hides it. The old preview is detached first, so the control holds
	 * at most one.
	 */
	@Override
	public void setValue(final String value) {
		_deleteIcon.setVisible(value != null);
		_resetIcon.setVisible(_defaultValue != null && !_defaultValue.equals(value));
		if (_preview != null) {
			_preview.removeFromParent();
			_preview = null;
		}
		if (value != null) {
			// The attribute type, visited with the stored value, yields the storage-server URL
			// that both the thumbnail and the dialog use.
			String imagePath = _type.accept(new ImageAttributeToStorageServerUrlVisitor(value));
			_preview = new Image(imagePath);
			_thumbnail.add(_preview);
			_dialog.setImageUrl(imagePath);
		} else {
			_dialog.setImageUrl(null);
		}
	}

	/**
	 * The presenter is told before the view updates; without a presenter the click does nothing.
	 */
	@UiHandler("_deleteIcon")
	public void handleDeleteClick(@Nonnull final ClickEvent event) {
		if (_presenter != null) {
			_presenter.handleAttributeChanged(null);
			setValue(null);
		}
	}

	/**
	 * Same order as delete but with the default, which when null acts like a delete.
	 */
	@UiHandler("_resetIcon")
	public void handleResetClick(@Nonnull final ClickEvent event) {
		if (_presenter != null) {
			_presenter.handleAttributeChanged(_defaultValue);
			setValue(_defaultValue);
		}
	}

	@Override
	public String getValue() {
		return null;
	}

	@Override
	public void setPresenter(final Presenter presenter) {
		_presenter = presenter;

	}

	@Override
	public Widget asWidget() {
		return _container;
	}

	@Override
	public void setName(final String name) {
		_name.setText(name);
		_name.setTitle(name);
	}
}
