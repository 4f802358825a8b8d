package de.braretix.onx.common.presentation.client.ui.impl;

import de.braretix.onx.common.presentation.client.ui.CommonClientFactory;
import de.braretix.onx.common.presentation.client.ui.JustBasePage;
import de.braretix.onx.common.presentation.client.ui.JustBasePageImpl;
import de.braretix.onx.common.presentation.client.ui.JustPageExpanded;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Each call returns a new page instance, so callers never share a page between calls.
 */
@ParametersAreNonnullByDefault
public class CommonClientFactoryImpl implements CommonClientFactory {
    @Override
    public JustBasePage justBasePage() {
        return new JustBasePageImpl();
    }

    @Override
    public JustPageExpanded justPageExpanded() {
        return new JustPageExpanded();
    }
}
