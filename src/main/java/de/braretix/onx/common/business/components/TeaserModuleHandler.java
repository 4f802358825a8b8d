package de.braretix.onx.common.business.components;

import de.braretix.onx.container.business.EntityModuleHandler;

/**
 * Handles functionality related to PreviewModules.
 */
public interface TeaserModuleHandler extends EntityModuleHandler {

}
