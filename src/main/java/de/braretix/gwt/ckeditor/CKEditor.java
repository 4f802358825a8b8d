package de.braretix.gwt.ckeditor;

import com.google.gwt.core.client.JavaScriptObject;

/**
 * Overlay of a CKEditor instance (a CKEDITOR.editor object) living in the page.
 */
public class CKEditor extends JavaScriptObject {

	protected CKEditor() {
	}
}
