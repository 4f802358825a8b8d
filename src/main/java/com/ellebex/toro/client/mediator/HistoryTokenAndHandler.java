/*
 * Holds a parsed history token together with the handler that builds its page. Both are set once
 * in the constructor and handed back unchanged by the getters.
 */
package com.ellebex.toro.client.mediator;

import de.braretix.onx.common.shared.util.TokenUtil;

import javax.annotation.Nonnull;

/**
 * A parsed history token together with the handler that creates its page.
 */
public final class HistoryTokenAndHandler {

	private final TokenUtil.TokenIdAndParams _token;
	private final HistoryItemHandler _handler;

	/**
	 * Neither argument is checked here; the annotations only state that callers must pass non-null
	 * values.
	 */
	public HistoryTokenAndHandler(@Nonnull final TokenUtil.TokenIdAndParams token,
			@Nonnull final HistoryItemHandler handler) {
		_token = token;
		_handler = handler;
	}

	@Nonnull
	public TokenUtil.TokenIdAndParams getToken() {
		return _token;
	}

	@Nonnull
	public HistoryItemHandler getHandler() {
		return _handler;
	}
}
