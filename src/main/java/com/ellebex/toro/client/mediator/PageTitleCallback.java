package com.ellebex.toro.client.mediator;

import javax.annotation.Nullable;

/**
 * Handed to the widget of a history item, which reports the title of its page through it once it
 * is known.
 */
public interface PageTitleCallback {

	void setPageTitle(@Nullable String pageTitle);
}
