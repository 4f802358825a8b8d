/*
 * Joins DynamicProperty with DynamicConstants, declaring no members of its own.
 */
package de.braretix.onx.common.shared.property.marker;

import de.braretix.gwt.i18n.dynamic.client.DynamicConstants;

public interface DynamicPropertyConstants extends DynamicProperty, DynamicConstants {

}
