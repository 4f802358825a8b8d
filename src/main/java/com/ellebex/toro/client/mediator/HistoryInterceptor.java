package com.ellebex.toro.client.mediator;

/**
 * Sees a history change before its page is rendered.
 */
public interface HistoryInterceptor {

	/**
	 * @return false to skip rendering the page of the new history token
	 */
	boolean onHistoryChanged(String historyToken);
}
