package com.ellebex.toro.util.client;

import com.google.gwt.core.client.JavaScriptObject;

/**
 * Calls JavaScript functions handed to the client code, e.g. callbacks of editor plugins.
 */
public final class JavascriptUtil {

	private JavascriptUtil() {
	}

	/**
	 * Calls the function without arguments.
	 */
	public static native void execute0(JavaScriptObject fn) /*-{
		fn();
	}-*/;

	/**
	 * Calls the function with the three arguments in this order.
	 */
	public static native void execute(JavaScriptObject fn, String arg0, String arg1, String arg2) /*-{
		fn(arg0, arg1, arg2);
	}-*/;
}
