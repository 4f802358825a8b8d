package de.braretix.onx.hierarchy.business;

import de.braretix.onx.container.business.EntityModuleHandler;

/**
 * Business service to load {@link HierarchyModuleData}
 *
 */
public interface HierarchyModuleHandler
        extends EntityModuleHandler
{
    // just a marker
}
