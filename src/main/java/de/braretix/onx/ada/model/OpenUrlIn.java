package de.braretix.onx.ada.model;

/**
 * This enum decides how the uri of the applications is opened in the frontend.
 */
public enum OpenUrlIn {
	/**
	 * The three ways an app's url can be opened, chosen per app by openUrlIn.
	 */
	IFRAME,
	NEW_TAB,
	SAME_TAB;
}
