package de.braretix.onx.common.presentation.client.ui;

import com.google.gwt.dom.client.Document;
import com.google.gwt.dom.client.Element;
import com.google.gwt.user.client.ui.Widget;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Hosts an app of the page's JavaScript bundle in a div. The app is mounted with its props when the
 * widget is attached and unmounted when it is detached, so a widget that is shown again mounts the
 * app again.
 *
 * @param <P> the type of the props of the app
 */
@ParametersAreNonnullByDefault
public class JustNativeAppWidget<P> extends Widget {

	/**
	 * An app of the JavaScript bundle that renders itself into a given element.
	 *
	 * @param <P> the type of its props
	 */
	public interface NativeApp<P> {

		/**
		 * Renders the app with the props into the element.
		 */
		void mount(Element element, P props);

		/**
		 * Removes the app from the element again.
		 */
		void unmount(Element element);
	}

	private final NativeApp<P> _app;

	private P _props;

	public JustNativeAppWidget(final NativeApp<P> app, final P props) {
		_app = app;
		_props = props;
		setElement(Document.get().createDivElement());
		setStyleName("just-native-app");
	}

	/**
	 * Replaces the props; an attached app is mounted again with them.
	 */
	public void setProps(final P props) {
		_props = props;
		if (isAttached()) {
			_app.mount(getElement(), _props);
		}
	}

	@Nonnull
	public P getProps() {
		return _props;
	}

	@Override
	protected void onLoad() {
		super.onLoad();
		_app.mount(getElement(), _props);
	}

	@Override
	protected void onUnload() {
		_app.unmount(getElement());
		super.onUnload();
	}
}
