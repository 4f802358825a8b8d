package de.braretix.onx.common.presentation.client.ui;

/**
 * Something that can be closed without running the action it was opened for, e.g. a dialog closed
 * by its close icon.
 */
public interface NoActionCloseCallback {

	void hideWithoutAction();
}
