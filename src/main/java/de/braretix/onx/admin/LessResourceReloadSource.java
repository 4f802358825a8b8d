/*
 * Holds at most one reload listener. reloadLessResources forwards to that listener and does
 * nothing when none has been set, so subclasses may call it at any time.
 */
package de.braretix.onx.admin;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public abstract class LessResourceReloadSource {

	@Nullable
	private LessResourceReloadListener _reloadListener;

	public void setReloadListener(final LessResourceReloadListener reloadListener) {
		_reloadListener = reloadListener;
	}

	protected void reloadLessResources() {
		if (_reloadListener != null) {
			_reloadListener.clearCachedResources();
		}
	}
}
