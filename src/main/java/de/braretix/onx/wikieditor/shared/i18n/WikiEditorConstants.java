/*
 * Declares the wiki editor's fixed UI texts as a dynamic i18n dictionary. The interface
 * annotations give every key a common prefix and name the dictionary. Each method's DefaultValue
 * supplies the English text for one label. The methods take no arguments; texts with placeholders
 * are declared in WikiEditorMessages instead.
 */
package de.braretix.onx.wikieditor.shared.i18n;

import de.braretix.gwt.i18n.dynamic.client.DynamicI18n;
import de.braretix.onx.common.shared.property.marker.DynamicPropertyConstants;
import de.braretix.propeye.property.Properties;

import javax.annotation.Nonnull;

/**
 * The prefix and dictionary name apply to every method below, so changing either affects all texts
 * declared here.
 */
@Properties.KeyPrefix("WikiEditor/Constants/")
@DynamicI18n.DynamicI18nDictionaryName("WikiEditorConstants")
public interface WikiEditorConstants extends DynamicPropertyConstants
{

    @Properties.DefaultValue("Version history")
    @Nonnull
    String versionHistory();

    @Properties.DefaultValue("Edit")
    @Nonnull
    String edit();

    @Properties.DefaultValue("Edit Wiki")
    @Nonnull
    String editWiki();

    @Properties.DefaultValue("Save")
    @Nonnull
    String save();

    @Properties.DefaultValue("Close")
    @Nonnull
    String close();

    @Properties.DefaultValue("back")
    @Nonnull
    String back();

    /**
     * The default is the bare word 'Ignore'; only the method name ties it to the edit lock.
     */
    @Properties.DefaultValue("Ignore")
    @Nonnull
    String wikiIgnoreLock();

    /**
     * restoreBackup and deleteBackup form a pair for a backup; deleteBackup's default reads
     * 'Discard changes' rather than a form of 'delete'.
     */
    @Properties.DefaultValue("Restore")
    @Nonnull
    String restoreBackup();

    @Properties.DefaultValue("Discard changes")
    @Nonnull
    String deleteBackup();

    @Properties.DefaultValue("Select 2 versions to compare:")
    @Nonnull
    String toCompareSelectVersions();

    @Properties.DefaultValue("Compare")
    @Nonnull
    String compare();

    /**
     * The legend words default to lower case, as do back, restoredFrom, restoreVersion and
     * deleteVersion, unlike most labels here.
     */
    @Properties.DefaultValue("added")
    @Nonnull
    String legendAdded();

    @Properties.DefaultValue("changed")
    @Nonnull
    String legendChanged();

    @Properties.DefaultValue("removed")
    @Nonnull
    String legendRemoved();

    @Properties.DefaultValue("restored from")
    @Nonnull
    String restoredFrom();

    @Properties.DefaultValue("restore")
    @Nonnull
    String restoreVersion();

    @Properties.DefaultValue("delete")
    @Nonnull
    String deleteVersion();

    @Properties.DefaultValue("Please choose 2 versions for comparison.")
    @Nonnull
    String pleaseSelectTwoVersions();

    @Properties.DefaultValue("Select Link")
    @Nonnull
    String selectLink();

    @Properties.DefaultValue("Select Photo")
    @Nonnull
    String selectPhoto();

    @Properties.DefaultValue("Wiki-Editor")
    @Nonnull
    String wikiEditor();

    @Properties.DefaultValue("These users may edit")
    @Nonnull
    String moduleConfigurationMay();

    @Properties.DefaultValue("Headline")
    @Nonnull
    String headline();

    @Properties.DefaultValue("Content")
    @Nonnull
    String content();

    @Properties.DefaultValue("Select")
    @Nonnull
    String selectLinkType();

    @Properties.DefaultValue("Internal Link")
    @Nonnull
    String linkTypeInternal();

    @Properties.DefaultValue("External Link")
    @Nonnull
    String linkTypeExternal();

    @Properties.DefaultValue("Anchor")
    @Nonnull
    String linkTypeAnchor();

    /**
     * Error texts per link type: external URL, internal target, list and, further down, mail
     * address; no linkType label for lists is declared here.
     */
    @Properties.DefaultValue("The URL you entered is not valid")
    @Nonnull
    String linkTypeExternalError();

    @Properties.DefaultValue("Does not exist")
    @Nonnull
    String linkTypeInternalError();

    @Properties.DefaultValue("No list selected")
    @Nonnull
    String linkTypeListError();

    @Properties.DefaultValue("Insert")
    @Nonnull
    String insertLink();

    @Properties.DefaultValue("Unknown Author")
    @Nonnull
    String unknownAuthor();

    /**
     * Despite the name, the default text states the empty case: 'No anchor selected'.
     */
    @Properties.DefaultValue("No anchor selected")
    @Nonnull
    String selectOptionalAnchor();

    @Properties.DefaultValue("Send E-Mail Link")
    @Nonnull
    String mailToLink();

    @Properties.DefaultValue("The E-Mail you entered is not valid")
    @Nonnull
    String linkTypeMailToError();

}
