package de.braretix.onx.menu.presentation.client.ui;

import com.google.gwt.core.client.JavaScriptObject;

import de.braretix.gwt.i18n.dynamic.client.LocaleInfo;
import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.presentation.client.ui.components.JavascriptAppWidget;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class ReactSearchLeftMenuWidget extends JavascriptAppWidget {
	final ClientFactory _clientFactory;

	public ReactSearchLeftMenuWidget(final ClientFactory clientFactory, @Nullable final String backlinkToken) {
		super(getReactComponent(), null);
		_clientFactory = clientFactory;
		setOptions(createOptions(LocaleInfo.getCurrentLocaleName(), backlinkToken));
	}

	public void updateBacklinkToken(final String backlinkToken) {
		final JavaScriptObject updatedOptions = createOptions(LocaleInfo.getCurrentLocaleName(), backlinkToken);
		setOptions(updatedOptions);
	}

	@Nonnull
	private final native JavaScriptObject createOptions(final String localeName,
			@Nullable final String backlinkToken) /*-{
		var bl = backlinkToken == null ? '' : backlinkToken;
		var base = 'https://';
		base += $wnd.ReactConfig.host;
		base += $wnd.ReactConfig.base;
		if (backlinkToken != null && !bl.startsWith('/')) {
			bl = "/" + bl;
		}
		base += bl;
		var options = {
			enableDebugLogging : $wnd.ReactConfig.enableDebugLogging,
			base : base,
			useDefaultStylingOverrides : true,
		};
		return options;
	}-*/;

	/**
	 * Static because it is evaluated as an argument to super(), before the instance exists.
	 */
	@Nonnull
	public static native JavaScriptObject getReactComponent() /*-{
		return $wnd.ReactComponent.ReactSearchLeftMenu;
	}-*/;
}
