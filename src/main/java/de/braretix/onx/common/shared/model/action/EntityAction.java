/*
 * Marker subtype for actions on an entity; it adds no methods.
 */
package de.braretix.onx.common.shared.model.action;

public interface EntityAction extends Action
{

}
