/*
 * Creator whose products are ComponentType instances; ComponentTypes indexes creators of this kind
 * by name.
 */
package de.braretix.onx.common.shared.model.component;

import de.braretix.onx.common.shared.model.Creator;

public interface ComponentTypeCreator<C extends ComponentType>
        extends Creator<C> {
}
