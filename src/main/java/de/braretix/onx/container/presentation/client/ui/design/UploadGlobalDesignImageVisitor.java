/*
 * Builds the image upload dialog for each kind of global design image by visiting a
 * GlobalDesignImage, and every dialog shares the file name and the upload id parameter key and
 * value given to the constructor. Each visit method creates an EntityDesignImageUploadDialog,
 * which posts to the upload URL generated for "/entity" and reports the stored key and value
 * through paramIdKey and paramIdValue. The visit method then sets the dialog's title, preview
 * image URL and a size hint. The file name decides both the preview URL and whether a
 * remove-picture button is offered.
 */
package de.braretix.onx.container.presentation.client.ui.design;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.ellebex.toro.client.mediator.Mediated;
import com.ellebex.toro.common.presentation.ui.ImageUploadDialog;
import com.ellebex.toro.common.shared.i18n.BasicMessages;
import com.ellebex.toro.common.shared.util.ImageSize;
import com.ellebex.toro.common.shared.util.ImageType;
import com.ellebex.toro.common.shared.util.ImageUrlUtil;
import com.ellebex.toro.common.shared.util.UrlUtil;

import de.braretix.onx.common.shared.util.StringUtil;
import de.braretix.onx.container.shared.model.GlobalDesignImage;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class UploadGlobalDesignImageVisitor implements GlobalDesignImage.GlobalDesignImagesVisitor<ImageUploadDialog> {

	/**
	 * Width handed to every dialog built here for its preview image.
	 */
	private static final Integer PREVIEW_IMAGE_WIDTH = 224;
	private static final BasicMessages BASIC_MESSAGES = I18nMediator.BASIC_MESSAGES;
	/**
	 * Mediated whose single method does nothing; every dialog built here receives this same
	 * instance.
	 */
	private static final Mediated DUMMY_MEDIATED = () -> {
	};

	private final String _uploadParamIdKey;
	private final String _uploadParamIdValue;

	/**
	 * May be null; it feeds the preview image URL and decides whether the remove-picture button is
	 * shown.
	 */
	private final String _fileName;

	public UploadGlobalDesignImageVisitor(@Nullable final String fileName, @Nonnull final String uploadParamIdKey, @Nonnull final String uploadParamIdValue) {
		_fileName = fileName;
		_uploadParamIdKey = uploadParamIdKey;
		_uploadParamIdValue = uploadParamIdValue;
	}

	/**
	 * Non-static, so paramIdKey and paramIdValue can return the enclosing visitor's fields; the
	 * dialog is named after the image constant via image.name().
	 */
	private class EntityDesignImageUploadDialog extends ImageUploadDialog {

		public EntityDesignImageUploadDialog(@Nonnull final GlobalDesignImage image, final String pictureText) {
			super(DUMMY_MEDIATED, image.name(), UrlUtil.generateUploadUrl("/entity"), PREVIEW_IMAGE_WIDTH);
			postConstruct();
			setShowMessagePopUpAfterUpdateComplete(false);
			setUploadButtonText(BASIC_MESSAGES.upload(pictureText));
			// The delete button appears only when _fileName is not blank, so a visitor made
			// without a file name offers no removal.
			showRemovePictureButton(!StringUtil.isBlank(_fileName));
			setRemovePictureButtonText(BASIC_MESSAGES.delete(pictureText));
		}

		/**
		 * The id key and value sent with the upload come unchanged from the visitor's constructor
		 * arguments.
		 */
		@Override
		protected String paramIdKey() {
			return _uploadParamIdKey;
		}

		@Override
		protected String paramIdValue() {
			return _uploadParamIdValue;
		}
	}

	@Override
	public ImageUploadDialog visitNgLoginPageLogo() {
		// The "Bild" text only fills the upload and delete button labels through BASIC_MESSAGES;
		// the dialog title is set next from the theme constant.
		final EntityDesignImageUploadDialog imageUploadDialog = new EntityDesignImageUploadDialog(GlobalDesignImage.NG_LOGIN_PAGE_LOGO, "Bild");
		imageUploadDialog.setText(BASIC_MESSAGES.upload(I18nMediator.THEME_CONSTANTS.ngLoginPageLogo()));
		imageUploadDialog.setImageUrl(ImageUrlUtil.getImageUrl(ImageSize.NG_LOGIN_PAGE_LOGO, ImageType.NG_LOGIN_PAGE_LOGO, _fileName));
		// Size hint of 330 by 70 is shown below the preview.
		imageUploadDialog.setBottomText(I18nMediator.THEME_CONSTANTS.requiredImageDimension(330, 70));

		return imageUploadDialog;
	}

	@Override
	public ImageUploadDialog visitEmailHeaderLogo() {
		final EntityDesignImageUploadDialog imageUploadDialog = new EntityDesignImageUploadDialog(GlobalDesignImage.EMAIL_HEADER_LOGO, "Bild");
		// Only a maximum width of 590 is given for this logo, with no height constraint.
		imageUploadDialog.setBottomText(I18nMediator.THEME_CONSTANTS.requiredImageDimensionMaxWidth(590));
		imageUploadDialog.setImageUrl(ImageUrlUtil.getImageUrl(ImageSize.EMAIL_HEADER_LOGO, ImageType.EMAIL_HEADER_LOGO, _fileName));
		imageUploadDialog.setText(BASIC_MESSAGES.upload(I18nMediator.THEME_CONSTANTS.emailHeaderLogo()));
		return imageUploadDialog;
	}
}
