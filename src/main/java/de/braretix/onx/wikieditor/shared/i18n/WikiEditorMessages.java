/*
 * Declares the wiki editor's parameterised texts as a second dynamic i18n dictionary. Each default
 * text holds numbered placeholders {0}, {1} and so on that line up with the method's parameters in
 * declaration order. ParametersAreNonnullByDefault marks every argument as non-null.
 */
package de.braretix.onx.wikieditor.shared.i18n;

import de.braretix.gwt.i18n.dynamic.client.DynamicI18n;
import de.braretix.onx.common.shared.property.marker.DynamicPropertyMessages;
import de.braretix.propeye.property.Properties;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@Properties.KeyPrefix("WikiEditor/Messages/")
@DynamicI18n.DynamicI18nDictionaryName("WikiEditorMessages")
@ParametersAreNonnullByDefault
public interface WikiEditorMessages extends DynamicPropertyMessages
{

    /**
     * With the default text, version(3) yields "Version 3"; this takes an int, unlike the String
     * version labels passed to reallyRestore and reallyDelete.
     */
    @Nonnull
    @Properties.DefaultValue("Version {0}")
    String version(int id);

    @Nonnull
    @Properties.DefaultValue("Saved by {0} at {1}")
    String lastSavedByAt(String name, String time);

    /**
     * Unlike lastSavedByAt, the second argument follows the name with no linking word, so it must
     * carry its own wording.
     */
    @Nonnull
    @Properties.DefaultValue("Saved by {0} {1}")
    String lastSavedByBefore(String name, String beforeCombined);

    @Nonnull
    @Properties.DefaultValue("Your changes from {0} {1} were not saved yet.")
    String backupRestoreMessage(String name, String before);

    @Nonnull
    @Properties.DefaultValue("The user {0} is currently editing this wiki page")
    String wikiIsLocked(String name);

    @Nonnull
    @Properties.DefaultValue("Restore version {0}?")
    String reallyRestore(String version);

    @Nonnull
    @Properties.DefaultValue("Delete version {0}?")
    String reallyDelete(String version);

    @Nonnull
    @Properties.DefaultValue("View of version {0} ({1} | {2}) from {3}")
    String viewVersionHeadline(
            String version, String versionId, String createDate, String userName);

    /**
     * Takes eight arguments, four per version in the order label, id, creation date, user: {0}-{3}
     * describe the old version and {4}-{7} the new one.
     */
    @Nonnull
    @Properties.DefaultValue("Changes of {0} ({1} | {2}) from {3} to {4} ({5} | {6}) from {7}")
    String viewDiffHeadline(
            String versionOld,
            String versionIdOld,
            String createDateOld,
            String userNameOld,
            String versionNew,
            String versionIdNew,
            String createDateNew,
            String userNameNew);

    @Nonnull
    @Properties.DefaultValue("Make sure, that {0} finishes editing the wiki "
            + "first. Otherwise you would overwrite his changes.")
    String lockWarning(String name);

    /**
     * The two literals join into one default, so htmlTooLong(500) yields "The text you entered is
     * too long. 500 characters are allowed."
     */
    @Nonnull
    @Properties.DefaultValue("The text you entered is too long. " + "{0} characters are allowed.")
    String htmlTooLong(int maxLength);

    @Nonnull
    @Properties.DefaultValue("mail to {0}")
    String linkToMail(String mail);

}
