/*
 * Shows the entity options as a version label above a list of navigation entries. clear empties
 * the list and hides the label, addOption appends one entry per call, and setVersion shows or
 * hides the label, so the view holds only what was set since the last clear.
 */
package de.braretix.onx.common.presentation.client.ui;

import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;

import de.braretix.onx.common.presentation.client.ClientFactory;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Shows the options as a list of navigation entries, with the version above them.
 */
@ParametersAreNonnullByDefault
public class EntityOptionsViewImpl extends Composite implements EntityOptionsView {

	private final Label _version = new Label();

	private final FlowPanel _options = new FlowPanel();

	public EntityOptionsViewImpl(@Nonnull final ClientFactory clientFactory) {
		final FlowPanel panel = new FlowPanel();
		panel.setStyleName("entity-options");
		_version.setStyleName("entity-options-version");
		// Hidden until setVersion gets a text, so no empty label shows.
		_version.setVisible(false);
		panel.add(_version);
		_options.setStyleName("nav nav-list entity-options-list");
		panel.add(_options);
		initWidget(panel);
	}

	@Override
	public void clear() {
		_options.clear();
		// Going through setVersion also hides the label instead of only emptying it.
		setVersion(null);
	}

	@Override
	public void addOption(final String title, final String historyToken) {
		// Each call appends a new entry; duplicates are not checked.
		final JCNavWidget option = new JCNavWidget();
		option.setTextAndTitle(title);
		option.setTargetHistoryToken(historyToken);
		_options.add(option);
	}

	@Override
	public void setVersion(@Nullable final String version) {
		if (version == null) {
			_version.setText("");
			_version.setVisible(false);
		} else {
			_version.setText(version);
			_version.setVisible(true);
		}
	}
}
