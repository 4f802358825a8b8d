package de.braretix.onx.common.presentation.client.ui.components;

import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.dom.client.Element;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HTMLPanel;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

/**
 * Hosts a React component of the page's JavaScript bundle in a div. The component is rendered with
 * the current options when the widget is attached, rendered again whenever the options change, and
 * unmounted when the widget is detached. The div is an HTMLPanel, so GWT widgets can take the
 * place of elements that the component renders.
 */
public class JavascriptAppWidget extends Composite {

	private final HTMLPanel _container = new HTMLPanel("");

	private final JavaScriptObject _component;

	@CheckForNull
	private JavaScriptObject _options;

	@CheckForNull
	private JavaScriptObject _instance;

	/**
	 * @param component the React component class or function
	 * @param options its props; may be set later with {@link #setOptions(JavaScriptObject)}
	 */
	public JavascriptAppWidget(final JavaScriptObject component, @Nullable final JavaScriptObject options) {
		_component = component;
		_options = options;
		initWidget(_container);
		addStyleName("javascript-app");
	}

	/**
	 * Replaces the props; an attached component is rendered again with them.
	 */
	public void setOptions(@Nullable final JavaScriptObject options) {
		_options = options;
		if (isAttached()) {
			_instance = render(_component, _options, getElement());
		}
	}

	/**
	 * @return the panel whose element the component renders into
	 */
	protected HTMLPanel getContainer() {
		return _container;
	}

	@CheckForNull
	public JavaScriptObject getOptions() {
		return _options;
	}

	/**
	 * @return the rendered component instance, null while the widget is not attached
	 */
	@CheckForNull
	public JavaScriptObject getJavascriptAppInstance() {
		return _instance;
	}

	@Override
	protected void onLoad() {
		super.onLoad();
		_instance = render(_component, _options, getElement());
	}

	@Override
	protected void onUnload() {
		unmount(getElement());
		_instance = null;
		super.onUnload();
	}

	private static native JavaScriptObject render(JavaScriptObject component, JavaScriptObject options,
			Element element) /*-{
		var reactElement = $wnd.React.createElement(component, options || {});
		var instance = $wnd.ReactDOM.render(reactElement, element);
		return instance || null;
	}-*/;

	private static native void unmount(Element element) /*-{
		$wnd.ReactDOM.unmountComponentAtNode(element);
	}-*/;
}
