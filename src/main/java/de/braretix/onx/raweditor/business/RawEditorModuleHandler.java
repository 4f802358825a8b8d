package de.braretix.onx.raweditor.business;

import de.braretix.onx.container.business.EntityModuleHandler;
import de.braretix.onx.container.business.ProfileModuleHandler;

/**
 * Module handler for RawEditors.
 */
public interface RawEditorModuleHandler extends EntityModuleHandler, ProfileModuleHandler {

}
