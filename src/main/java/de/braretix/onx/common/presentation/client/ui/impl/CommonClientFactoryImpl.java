/*
 * Supplies the common client pages and a redirect service proxy whose remote URL is set once when
 * the factory is constructed, after which redirectController hands out that same configured proxy.
 */
package de.braretix.onx.common.presentation.client.ui.impl;

import com.ellebex.toro.common.shared.util.UrlUtil;
import com.google.gwt.core.client.GWT;

import de.braretix.onx.common.presentation.client.ui.CommonClientFactory;
import de.braretix.onx.common.presentation.client.ui.JustBasePage;
import de.braretix.onx.common.presentation.client.ui.JustBasePageImpl;
import de.braretix.onx.common.presentation.client.ui.JustPageExpanded;
import de.braretix.onx.common.presentation.shared.RedirectController;
import de.braretix.onx.common.presentation.shared.RedirectControllerAsync;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Each call returns a new page instance, so callers never share a page between calls. The redirect service proxy
 * is one per factory.
 */
@ParametersAreNonnullByDefault
public class CommonClientFactoryImpl implements CommonClientFactory {
    /**
     * GWT.create builds the async proxy from the RedirectController service interface through
     * deferred binding.
     */
    private final RedirectControllerAsync _redirectController = GWT.create(RedirectController.class);

    public CommonClientFactoryImpl() {
        // Runs in the constructor, so the proxy already targets RedirectController.URL before any
        // caller can obtain it.
        UrlUtil.setRemoteServiceUrl(_redirectController, RedirectController.URL);
    }

    @Override
    public JustBasePage justBasePage() {
        return new JustBasePageImpl();
    }

    @Override
    public JustPageExpanded justPageExpanded() {
        // Unlike justBasePage, which returns the JustBasePageImpl behind its interface, this
        // instantiates the concrete class directly.
        return new JustPageExpanded();
    }

    @Override
    public RedirectControllerAsync redirectController() {
        return _redirectController;
    }
}
