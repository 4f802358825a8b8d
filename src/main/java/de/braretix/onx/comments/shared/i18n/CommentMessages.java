/*
 * Holds the parameterised comments message, keyed under "/Comments/Messages/". With the default
 * text, showFurtherComments(3) fills {0} and yields "Show 3 further comments".
 */
package de.braretix.onx.comments.shared.i18n;

import de.braretix.gwt.i18n.dynamic.client.DynamicI18n;
import de.braretix.onx.common.shared.property.marker.DynamicPropertyMessages;
import de.braretix.propeye.property.Properties;

@Properties.KeyPrefix("/Comments/Messages/")
@DynamicI18n.DynamicI18nDictionaryName("CommentMessages")
public interface CommentMessages extends DynamicPropertyMessages {
	@Properties.DefaultValue("Show {0} further comments")
	String showFurtherComments(int count);
}
