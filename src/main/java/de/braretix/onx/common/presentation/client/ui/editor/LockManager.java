package de.braretix.onx.common.presentation.client.ui.editor;

import de.braretix.onx.logging.client.ClientLogger;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Lets only one editor of the page edit at a time: an editor takes the lock before editing and
 * gives it back afterwards. Attempts to take a lock held by another editor, or to give back a lock
 * not held, are logged as warnings.
 */
@ParametersAreNonnullByDefault
public class LockManager {

	private final ClientLogger _logger;

	private Object _owner;

	public LockManager(final ClientLogger logger) {
		_logger = logger;
	}

	/**
	 * @return true if the owner holds the lock now, false if another owner holds it
	 */
	public boolean tryLock(final Object owner) {
		if (_owner != null && _owner != owner) {
			_logger.warn("Editor lock requested while another editor holds it");
			return false;
		}
		_owner = owner;
		return true;
	}

	public void unlock(final Object owner) {
		if (_owner != owner) {
			_logger.warn("Editor lock given back by an editor that does not hold it");
			return;
		}
		_owner = null;
	}
}
