/*
 * Declares the localized texts of the multi wiki user interface as an interface with one method
 * per message. The interface-level annotations give a key prefix and a dynamic dictionary name,
 * and each method's @DefaultValue supplies its default text.
 */
package de.braretix.onx.multiwiki.shared.i18n;

import de.braretix.gwt.i18n.dynamic.client.DynamicI18n.DynamicI18nDictionaryName;
import de.braretix.onx.common.shared.property.marker.DynamicPropertyMessages;
import de.braretix.propeye.property.Properties.DefaultValue;
import de.braretix.propeye.property.Properties.KeyPrefix;

import javax.annotation.Nonnull;

@KeyPrefix("MultiWiki/Messages/")
@DynamicI18nDictionaryName("MultiWikiMessages")
public interface MultiWikiMessages extends DynamicPropertyMessages
{
    @DefaultValue("Multi Wiki")
    @Nonnull
    String multiWiki();

    @DefaultValue("Headline")
    @Nonnull
    String headline();

    @DefaultValue("Add a section")
    @Nonnull
    String addSection();

    @DefaultValue("Visibility")
    @Nonnull
    String visibility();

    @DefaultValue("Your are viewing this content as:")
    @Nonnull
    String youAreViewingThisContensAs();

    @DefaultValue("Myself")
    @Nonnull
    String myself();

    @DefaultValue("move up")
    @Nonnull
    String moveUp();

    @DefaultValue("move down")
    @Nonnull
    String moveDown();

    @Nonnull
    @DefaultValue("The content of this module can only be selected if the first section is available and visible.")
    String cannotSelectMultiWikiSectionHint();

    @Nonnull
    @DefaultValue("(1st section)")
    String firstSection();

    @Nonnull
    @DefaultValue("Default view")
    String defaultView();

    @Nonnull
    @DefaultValue("Save as default view")
    String saveAsDefaultView();

    @DefaultValue("You have unsaved changes. Please save or discard them first.")
    @Nonnull
    String saveOrDiscardChanges();

    /**
     * The {0} in the default text stands for sectionPosition, so position 3 reads "Section No. 3".
     */
    @Nonnull
    @DefaultValue("Section No. {0}")
    String emptySectionHeadingPlaceholder(int sectionPosition);

    @DefaultValue("Edit Multiwiki")
    @Nonnull
    String edit();
}
