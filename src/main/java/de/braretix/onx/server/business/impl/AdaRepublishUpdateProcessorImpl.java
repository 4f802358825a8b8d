/*
 * Asks the admin connector to republish the settings of all tenants, as an update process bound to
 * version 13.2.0. process makes a single republishAllTenants call. preconditionsMet is true only
 * when the connector both reports the same juco version and is available.
 */
package de.braretix.onx.server.business.impl;

import de.braretix.onx.app.AdminInternalConnector;
import de.braretix.onx.server.business.JucoServerVersionUpdateProcessor;
import de.braretix.onx.server.business.UpdateBehaviour;
import de.braretix.onx.server.model.JucoVersionUpdateProcess;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class AdaRepublishUpdateProcessorImpl implements JucoServerVersionUpdateProcessor {

	private final AdminInternalConnector _adminInternalConnector;

	public AdaRepublishUpdateProcessorImpl(final AdminInternalConnector adminInternalConnector) {
		_adminInternalConnector = adminInternalConnector;
	}

	@Override
	@Nonnull
	public JucoVersionUpdateProcess getProcessType() {
		return JucoVersionUpdateProcess.ADA_REPUBLISH;
	}

	@Override
	@Nonnull
	public UpdateBehaviour getUpdateBehaviour() {
		return UpdateBehaviour.onceOnMasterForVersion(this, "13.2.0");
	}

	@Override
	public void process() {
		//republish the settings for all tenants
		_adminInternalConnector.republishAllTenants();
	}

	@Override
	public boolean preconditionsMet() {
		//the admin connector must run the same juco version and be available
		return _adminInternalConnector.hasSameJucoVersion() && _adminInternalConnector.isAvailable();
	}

	/**
	 * Replaces the interface's default processor version with the fixed value 3.
	 */
	@Override
	public int getProcessorVersion() {
		return 3;
	}
}
