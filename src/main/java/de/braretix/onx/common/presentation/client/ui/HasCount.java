package de.braretix.onx.common.presentation.client.ui;

/**
 * Something that shows a count next to its text, e.g. a tab link with the number of its items.
 */
public interface HasCount {

	void setCount(long count);

	Long getCount();
}
