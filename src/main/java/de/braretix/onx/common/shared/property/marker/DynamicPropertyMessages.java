/*
 * Joins DynamicProperty with DynamicMessages, declaring no members of its own.
 */
package de.braretix.onx.common.shared.property.marker;

import de.braretix.gwt.i18n.dynamic.client.DynamicMessages;

public interface DynamicPropertyMessages extends DynamicProperty, DynamicMessages {

}
