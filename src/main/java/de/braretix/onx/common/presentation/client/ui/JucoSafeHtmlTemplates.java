package de.braretix.onx.common.presentation.client.ui;

import com.google.gwt.core.client.GWT;
import com.google.gwt.safehtml.client.SafeHtmlTemplates;
import com.google.gwt.safehtml.shared.SafeHtml;
import com.google.gwt.safehtml.shared.SafeUri;

/**
 * HTML snippets that look like the matching GWT widgets, for places that render HTML instead of
 * widgets. The text arguments are escaped by the template.
 */
public interface JucoSafeHtmlTemplates extends SafeHtmlTemplates {

	JucoSafeHtmlTemplates INSTANCE = GWT.create(JucoSafeHtmlTemplates.class);

	/**
	 * Looks like an InlineLabel.
	 */
	@Template("<span class=\"gwt-InlineLabel\">{0}</span>")
	SafeHtml inlineLabel(String text);

	/**
	 * Looks like an InlineHyperlink; the href must already hold the leading "#" of a history token.
	 */
	@Template("<a class=\"gwt-InlineHyperlink\" href=\"{1}\">{0}</a>")
	SafeHtml inlineHyperlink(String text, SafeUri href);
}
