package de.braretix.onx.container.presentation.client.ui.model;

import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.core.client.JsArrayString;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The tab selected in the entity app, as the JavaScript entity app reads it:
 * <code>{name: "DASHBOARD", params: ["WIKI_VERSIONS", ...]}</code>.
 */
public final class SelectedTab extends JavaScriptObject {

	protected SelectedTab() {
	}

	/**
	 * @param name the tab's name
	 * @param params sub-tab and its arguments, in order
	 */
	@Nonnull
	public static SelectedTab create(@Nonnull final String name, final String... params) {
		final JsArrayString array = JavaScriptObject.createArray().cast();
		for (final String param : params) {
			array.push(param);
		}
		return createNative(name, array);
	}

	private static native SelectedTab createNative(String name, JsArrayString params) /*-{
		return {name: name, params: params};
	}-*/;

	public native String getName() /*-{
		return this.name;
	}-*/;

	public native JsArrayString getParams() /*-{
		return this.params;
	}-*/;

	/**
	 * @return true if both are null, or both name the same tab with the same parameters
	 */
	public static boolean equal(@Nullable final SelectedTab a, @Nullable final SelectedTab b) {
		if (a == b) {
			return true;
		}
		if (a == null || b == null) {
			return false;
		}
		if (!a.getName().equals(b.getName())) {
			return false;
		}
		final JsArrayString paramsA = a.getParams();
		final JsArrayString paramsB = b.getParams();
		if (paramsA.length() != paramsB.length()) {
			return false;
		}
		for (int i = 0; i < paramsA.length(); i++) {
			final String paramA = paramsA.get(i);
			final String paramB = paramsB.get(i);
			if (paramA == null ? paramB != null : !paramA.equals(paramB)) {
				return false;
			}
		}
		return true;
	}
}
