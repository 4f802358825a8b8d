package de.braretix.onx.common.presentation.client.ui.selectLink;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * The link the user chose in the link popup: its text, its address and whether it opens in a new
 * window.
 */
@ParametersAreNonnullByDefault
public final class SelectedLink {

	private final String _title;
	private final String _url;
	private final boolean _openInNewTab;

	public SelectedLink(final String title, final String url, final boolean openInNewTab) {
		_title = title;
		_url = url;
		_openInNewTab = openInNewTab;
	}

	@Nonnull
	public String getTitle() {
		return _title;
	}

	@Nonnull
	public String getUrl() {
		return _url;
	}

	public boolean isOpenInNewTab() {
		return _openInNewTab;
	}
}
