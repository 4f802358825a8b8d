/*
 * Declares the fixed workstream UI texts, each method returning one string whose English fallback
 * is given by its DefaultValue annotation. The KeyPrefix and dictionary-name annotations place all
 * these keys in one dynamic dictionary, and callers read a text simply by calling the method.
 * Unlike the message interfaces, none of these texts take arguments.
 */
package de.braretix.onx.workstream.shared.i18n;

import de.braretix.gwt.i18n.dynamic.client.DynamicI18n;
import de.braretix.onx.common.shared.property.marker.DynamicPropertyConstants;
import de.braretix.propeye.property.Properties;

import javax.annotation.Nonnull;

@Properties.KeyPrefix("Workstream/Constants/")
@DynamicI18n.DynamicI18nDictionaryName("WorkstreamConstants")
public interface WorkstreamConstants extends DynamicPropertyConstants {

    @Properties.DefaultValue("What's interesting?")
    @Nonnull
    String composerPlaceholder();

    @Properties.DefaultValue("Show more feed entries")
    @Nonnull
    String showMoreEntries();

    @Properties.DefaultValue("Activity message")
    @Nonnull
    String activityMessage();

    @Properties.DefaultValue("Refresh")
    @Nonnull
    String refresh();

    /**
     * The default value is returned exactly as written, spelling included, so editing it changes
     * the text users see wherever no other value replaces it.
     */
    @Properties.DefaultValue("There are no new messsages.")
    @Nonnull
    String noNewMessages();

    /**
     * The texts from here to messageCannotBeEmpty belong to deleting and submitting a single
     * message; the confirmation texts for deleting follow further down.
     */
    @Properties.DefaultValue("Delete this message")
    @Nonnull
    String tooltipDeleteWorkstreamMessage();

    @Properties.DefaultValue("Share")
    @Nonnull
    String submitMicroblogMessage();

    @Properties.DefaultValue("The message cannot be empty")
    @Nonnull
    String messageCannotBeEmpty();

    /**
     * Four attach actions, one per attachment kind; the matching kind labels follow as content,
     * link, video, image and document.
     */
    @Properties.DefaultValue("Attach a document")
    @Nonnull
    String attachDocument();

    @Properties.DefaultValue("Attach an image")
    @Nonnull
    String attachPhoto();

    @Properties.DefaultValue("Attach a link")
    @Nonnull
    String attachLink();

    @Properties.DefaultValue("Attach a video")
    @Nonnull
    String attachVideo();

    @Properties.DefaultValue("Microblog posting")
    @Nonnull
    String microblogPosting();

    @Properties.DefaultValue("No activities")
    @Nonnull
    String noActivities();

    /**
     * showEntireMessage and collapseMessage form a pair for the two opposite states of one
     * message's text.
     */
    @Properties.DefaultValue("Show entire message")
    @Nonnull
    String showEntireMessage();

    @Properties.DefaultValue("Collapse message")
    @Nonnull
    String collapseMessage();

    @Properties.DefaultValue("Filter")
    @Nonnull
    String filter();

    @Properties.DefaultValue("Content")
    @Nonnull
    String content();

    @Properties.DefaultValue("Link")
    @Nonnull
    String link();

    @Properties.DefaultValue("Video")
    @Nonnull
    String video();

    @Properties.DefaultValue("Image")
    @Nonnull
    String image();

    @Properties.DefaultValue("Document")
    @Nonnull
    String document();

    @Properties.DefaultValue("URL")
    @Nonnull
    String url();

    /**
     * Fallback labels for a message whose origin or author has no name to show.
     */
    @Properties.DefaultValue("unknown origin")
    @Nonnull
    String unknownOrigin();

    @Properties.DefaultValue("unknown author")
    @Nonnull
    String unknownAuthor();

    /**
     * Two confirmation texts: the plain one, and the one for deleting attachments as well, with
     * deleteWithAttachments as the label of that action.
     */
    @Properties.DefaultValue("Are you sure you want to delete this message?")
    @Nonnull
    String sureToDelete();

    @Properties.DefaultValue("Do you want to delete this message including all attachments?")
    @Nonnull
    String sureToDeleteWithAttachments();

    @Properties.DefaultValue("Delete with attachments")
    @Nonnull
    String deleteWithAttachments();

    /**
     * Texts for the visibility view: the heading of the user list, the refusal when the user may
     * not inspect visibility, and the case where every visibility is hidden.
     */
    @Properties.DefaultValue("Visible to these users:")
    @Nonnull
    String visibleToTheseUsers();

    @Properties.DefaultValue("You are not allowed to examine the entity's visibility.")
    @Nonnull
    String notAllowedToSeeVisibleRoles();

    @Properties.DefaultValue("All the visibilities are hidden to you.")
    @Nonnull
    String noVisibleRoles();

    @Properties.DefaultValue("Selected Attachments")
    @Nonnull
    String selectedAttachments();

    @Properties.DefaultValue("Add photos")
    @Nonnull
    String addPhotos();

    @Properties.DefaultValue("Add links")
    @Nonnull
    String addLinks();

    @Properties.DefaultValue("Add video links")
    @Nonnull
    String addVideolinks();

    @Properties.DefaultValue("Unknown element")
    @Nonnull
    String unknownElement();

    @Properties.DefaultValue("Attachments")
    @Nonnull
    String attachments();

    /**
     * Label for the option that also sends a mail to every subscriber.
     */
    @Properties.DefaultValue("Send an additional mail to all subscribers")
    @Nonnull
    String sendAdditionalMailToSibscribers();

    @Properties.DefaultValue("Author")
    @Nonnull
    String author();

    /**
     * editText names the action and editTextHeadline the heading shown while editing a posting.
     */
    @Properties.DefaultValue("Edit text")
    @Nonnull
    String editText();

    @Properties.DefaultValue("Edit microblog posting")
    @Nonnull
    String editTextHeadline();

    @Properties.DefaultValue("edited")
    @Nonnull
    String edtited();

    /**
     * Pinning texts: the section heading, the hide and show pair for that section, and the pin and
     * unpin actions.
     */
    @Properties.DefaultValue("Pinned messages")
    @Nonnull
    String pinnedMessages();

    @Properties.DefaultValue("Hide pinned messages")
    @Nonnull
    String hidePinnedMessages();

    @Properties.DefaultValue("Show hidden messages")
    @Nonnull
    String showHiddenMessages();

    @Properties.DefaultValue("Pin to top")
    @Nonnull
    String pinToTop();

    @Properties.DefaultValue("Unpin from top")
    @Nonnull
    String unpinFromTop();

}
