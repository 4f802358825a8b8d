package de.braretix.onx.contentbuttons.business;

import de.braretix.onx.container.business.EntityModuleHandler;

/**
 * Modulehandler fuer den Contentbuttons Modul
 */
public interface ContentButtonsModuleHandler extends EntityModuleHandler {

}
