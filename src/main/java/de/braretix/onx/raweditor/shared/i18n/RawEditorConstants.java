/*
 * Declares the localized texts of the raw editor module: edit labels and names for four editors,
 * plus a label for the configuration of which users may edit. Each method returns a property
 * looked up under the key prefix below, with the given default value.
 */
package de.braretix.onx.raweditor.shared.i18n;

import de.braretix.gwt.i18n.dynamic.client.DynamicI18n;
import de.braretix.onx.common.shared.property.marker.DynamicPropertyConstants;
import de.braretix.propeye.property.Properties;

/**
 * Keys resolve as this prefix plus the method name, and the texts are published under the named
 * dynamic dictionary.
 */
@Properties.KeyPrefix("RawEditor/Constants/")
@DynamicI18n.DynamicI18nDictionaryName(value = "RawEditorConstants")
public interface RawEditorConstants extends DynamicPropertyConstants {

    @Properties.DefaultValue("Edit Raw Editor 1")
    public String editRawEditor1();

    @Properties.DefaultValue("Edit Raw Editor 2")
    public String editRawEditor2();

    @Properties.DefaultValue("Edit Raw Editor 3")
    public String editRawEditor3();

    @Properties.DefaultValue("Edit Raw Editor 4")
    public String editRawEditor4();

    @Properties.DefaultValue("Raw Editor 1")
    public String rawEditor1();

    @Properties.DefaultValue("Raw Editor 2")
    public String rawEditor2();

    @Properties.DefaultValue("Raw Editor 3")
    public String rawEditor3();

    @Properties.DefaultValue("Raw Editor 4")
    public String rawEditor4();

    @Properties.DefaultValue("These users may edit")
    public String moduleConfigurationMay();

}
