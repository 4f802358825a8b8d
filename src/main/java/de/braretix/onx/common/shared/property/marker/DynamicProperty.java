/*
 * Joins the Properties and DynamicI18n contracts into one type without adding members.
 */
package de.braretix.onx.common.shared.property.marker;

import de.braretix.gwt.i18n.dynamic.client.DynamicI18n;
import de.braretix.propeye.property.Properties;

public interface DynamicProperty extends Properties, DynamicI18n {

}
