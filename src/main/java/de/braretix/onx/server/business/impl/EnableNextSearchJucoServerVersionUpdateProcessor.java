/*
 * Switches on the next-search setting as a versioned update step, tagged with process type
 * ENABLE_NEXT_SEARCH and version 24.12. process reads the page-app and next-search flags from
 * Settings and writes true only when both are off.
 */
package de.braretix.onx.server.business.impl;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;

import de.braretix.onx.server.business.JucoServerVersionUpdateProcessor;
import de.braretix.onx.server.business.UpdateBehaviour;
import de.braretix.onx.server.model.JucoVersionUpdateProcess;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class EnableNextSearchJucoServerVersionUpdateProcessor implements JucoServerVersionUpdateProcessor {

	/**
	 * Injected through the constructor; process both reads and writes it.
	 */
	private final Settings _settings;

	@Autowired
	public EnableNextSearchJucoServerVersionUpdateProcessor(final Settings settings) {
		_settings = settings;
	}

	@Override
	public JucoVersionUpdateProcess getProcessType() {
		return JucoVersionUpdateProcess.ENABLE_NEXT_SEARCH;
	}

	@Override
	public UpdateBehaviour getUpdateBehaviour() {
		// Passes this processor itself along with the version string to the UpdateBehaviour
		// factory.
		return UpdateBehaviour.onceOnPrimaryForVersion(this, "24.12");
	}

	@Override
	public boolean preconditionsMet() {
		// no preconditions for enabling next search
		return true;
	}

	@Override
	public void process() {
		// enable next search only if neither the page app nor next search is enabled yet
		final var pageEnabled = _settings.isPageAppEnabled();
		final var nextSearchEnabled = _settings.nextSearchEnabled();

		// Example: page app off and next search off sets the value to true; if either is on,
		// nothing is written.
		if (!pageEnabled && !nextSearchEnabled) {
			_settings.isNextSearchEnabled().setValue(true);
		}
	}
}
