/*
 * Supplies the theme editor's collaborators. It holds one async theme service bound to /theme and
 * one WebResourceReloader built with this factory, and returns both unchanged on each call. Views
 * and attribute controls are created fresh per request. getControlForType maps an attribute's
 * element type to a control class, and for image types adds an upload dialog for the matching
 * global design image and the attribute's default value. Every returned control gets its name from
 * the attribute's localized label.
 */
package de.braretix.onx.container.presentation.client.ui.design;

import com.ellebex.toro.common.shared.util.UrlUtil;
import com.google.gwt.core.shared.GWT;

import de.braretix.onx.container.shared.model.GlobalDesignImage;
import de.braretix.onx.design.client.util.WebResourceReloader;
import de.braretix.onx.design.shared.DefaultThemeAttributeValueFactory;
import de.braretix.onx.design.shared.ThemeController;
import de.braretix.onx.design.shared.ThemeControllerAsync;
import de.braretix.onx.design.shared.model.DefaultThemeAttributeVisitor;
import de.braretix.onx.design.shared.model.ThemeAttributeType;

import com.google.common.base.Optional;

public class ThemeClientFactoryImpl implements ThemeClientFactory {

	private static final ThemeAttributeI18nVisitor I18N_VISITOR = new ThemeAttributeI18nVisitor();
	private final ThemeControllerAsync _themeController;

	private final WebResourceReloader _webResourceReloader;

	public ThemeClientFactoryImpl() {
		_themeController = GWT.create(ThemeController.class);
		UrlUtil.setRemoteServiceUrl(_themeController, "/theme");
		_webResourceReloader = new WebResourceReloader(this);
	}

	@Override
	public ThemeEditorView getDefaultThemeEditorView(final ThemeEditorView.Presenter presenter) {
		return new ThemeEditorViewImpl(presenter);
	}

	@Override
	public ThemeAttributeControl getControlForType(final ThemeAttributeType type) {
		ThemeAttributeControl control;
		// Element types other than the handled cases fall back to a colour control.
		switch (type.getElementType()) {
			case COLOR:
				control = new ColorAttributeControl();
				break;
			case BACKGROUND_IMAGE:
			case IMAGE:
				// Only the login page logo and the email header logo map to a design image. Any
				// other image-typed attribute reaches visitDefault and throws
				// IllegalArgumentException.
				GlobalDesignImage designImage = type.accept(new ThemeAttributeToEntityDesignImageVisitor());
				Optional<String> defaultValue = type.accept(DefaultThemeAttributeValueFactory.INSTANCE);
				UploadGlobalDesignImageVisitor visitor = new UploadGlobalDesignImageVisitor(null, "default", "");
				// An absent Optional default becomes null, which ImageAttributeControl treats as
				// having no default, so its reset icon never shows.
				control = new ImageAttributeControl(designImage.visit(visitor), type,
						defaultValue.isPresent() ? defaultValue.get() : null);
				break;
			case BOOLEAN:
				control = new BooleanAttributeControl();
				break;
			default:
				control = new ColorAttributeControl();
				break;
		}
		control.setName(type.accept(I18N_VISITOR));
		return control;
	}

	@Override
	public ThemeControllerAsync getController() {
		return _themeController;
	}

	private static final class ThemeAttributeToEntityDesignImageVisitor extends DefaultThemeAttributeVisitor<GlobalDesignImage> {

		@Override
		public GlobalDesignImage visitDefault() {
			throw new IllegalArgumentException();
		}

		@Override
		public GlobalDesignImage visitNgLoginPageLogo() {
			return GlobalDesignImage.NG_LOGIN_PAGE_LOGO;
		}

		@Override
		public GlobalDesignImage visitEmailHeaderLogo() {
			return GlobalDesignImage.EMAIL_HEADER_LOGO;
		}
	}

	@Override
	public WebResourceReloader getResourceReloader() {
		return _webResourceReloader;
	}
}
