package com.ellebex.toro.client.ui;

import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.Label;

import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.shared.i18n.BasicConstants;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The page shown for a history item that names no page, or whose page could not be created; in the
 * latter case the cause is shown below the message.
 */
public class FourOhFourWidget extends Composite {

	public FourOhFourWidget(@Nonnull final ClientFactory clientFactory) {
		this(clientFactory, null);
	}

	public FourOhFourWidget(@Nonnull final ClientFactory clientFactory, @Nullable final Throwable cause) {
		final BasicConstants constants = clientFactory.localizedMessages().basicConstants();
		final FlowPanel panel = new FlowPanel();
		panel.setStyleName("four-oh-four");
		final Label title = new Label(constants.pageTitle404());
		title.setStyleName("four-oh-four-title");
		panel.add(title);
		panel.add(new Label(constants.elementDoesNotExists()));
		if (cause != null && cause.getMessage() != null) {
			final HTML details = new HTML(SafeHtmlUtils.fromString(cause.getMessage()));
			details.setStyleName("four-oh-four-cause");
			panel.add(details);
		}
		initWidget(panel);
		clientFactory.pageTitleService().setPageTitle(constants.pageTitle404());
	}
}
