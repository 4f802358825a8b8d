package de.braretix.onx.container.business;

import com.google.common.annotations.VisibleForTesting;

/**
 * Test interface for the entity version publisher.
 */
public interface EntityVersionPublisherForTest {

	/**
	 * Test-only hook. Production code should not call it.
	 */
	@VisibleForTesting
	void refresh();

}
