package de.braretix.onx.common.presentation.client.ui.editor;

/**
 * Loads the editor's scripts and styles ahead of time, so that the first editor opened by the
 * user shows up quickly.
 */
public interface EditorPreloader {

	/**
	 * Starts loading; calls after the first one do nothing more.
	 */
	void preload();
}
