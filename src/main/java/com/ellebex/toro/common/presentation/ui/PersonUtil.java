/*
 * Renders people as profile links, inline links, safe HTML, images and optional hover popups. The
 * state of a PersonTeaserModel decides the form: deleted persons show the localized deleted-user
 * text, invisible persons show plain unlinked text, and all others link to the
 * "/people/profile/<id>" history token. Display names come from fullName, which prefixes blocked
 * or deactivated markers through getAnnotatedName. The popup variants attach a PersonPopupManager
 * to the widget they just built.
 */
package com.ellebex.toro.common.presentation.ui;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.ellebex.toro.common.shared.util.ImageSize;
import com.ellebex.toro.common.shared.util.ImageType;
import com.ellebex.toro.common.shared.util.ImageUrlUtil;
import com.google.common.base.Function;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.safehtml.shared.SafeHtml;
import com.google.gwt.safehtml.shared.UriUtils;
import com.google.gwt.user.client.History;
import com.google.gwt.user.client.ui.Anchor;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.InlineHTML;
import com.google.gwt.user.client.ui.InlineHyperlink;
import com.google.gwt.user.client.ui.InlineLabel;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.presentation.client.ui.JucoSafeHtmlTemplates;
import de.braretix.onx.common.presentation.client.ui.personpopup.PersonPopupManager;
import de.braretix.onx.common.presentation.client.ui.personpopup.PersonPopupPresenter;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.util.StringUtil;
import de.braretix.onx.components.presentation.client.ui.AnchorPanel;
import de.braretix.onx.design.client.util.CssClassUtil;
import de.braretix.onx.person.shared.model.PersonTeaserModel;

import javax.annotation.Nonnull;

/**
 * A collection of utility methods to handle people.
 *
 */
public final class PersonUtil {

	/**
	 * Selects whether the link variants attach the delayed hover popup to the link they return.
	 */
	public enum PopupOption {
		WITH_POPUP, WITHOUT_POPUP
	}

	/**
	 * @deprecated this should be removed or at least go somewhere else.
	 */
	@Deprecated
	public static final PersonId DELETED_USER_ID_TYPED = new PersonId(-1L);

	private PersonUtil() {
		// avoid instantiation
	}

	@Nonnull
	public static Function<PersonTeaserModel, Widget> profileLink(@Nonnull final ClientFactory clientFactory,
			final PopupOption popupOption) {
		// A null person maps to null instead of a widget, so callers transforming lists receive
		// null entries for gaps.
		return person -> person != null ? profileLink(person, clientFactory, popupOption) : null;
	}

	/**
	 * @deprecated use the other method profileLink because it can handle
	 *             activated/deactivated user things
	 */
	@Deprecated
	public static Widget profileLink(final String linkText, final PersonId personId) {
		// A null id and the -1 sentinel id both render the deleted-user text instead of a link.
		if (personId == null || personId.equals(PersonUtil.DELETED_USER_ID_TYPED)) {
			return createhighlightedHTML(I18nMediator.PROFILE.deletedUser());
		}

		return createHighlightedInlineHyperlink(personId, linkText);
	}

	/**
	 * The deleted check runs first, so a person who is both deleted and invisible shows the
	 * deleted-user text, and an invisible person shows the given text without a link.
	 */
	public static Widget profileLink(@Nonnull final String linkText, @Nonnull final PersonTeaserModel person) {
		if (person.isDeleted()) {
			return createhighlightedHTML(I18nMediator.PROFILE.deletedUser());
		}

		if (!person.isVisible()) {
			return createhighlightedHTML(linkText);
		}

		return createHighlightedInlineHyperlink(person.getId(), linkText);
	}

	private static InlineHyperlink createHighlightedInlineHyperlink(@Nonnull final PersonId id,
			@Nonnull final String linkText) {
		// The constructor text is replaced by setHTML with the highlight-escaped version, so
		// highlight markup in the text renders instead of appearing literally.
		final InlineHyperlink link = new InlineHyperlink(linkText, "/people/profile/" + id);
		link.setHTML(HTMLUtil.highlightedHtmlEscape(linkText));
		return link;
	}

	/**
	 * @return always highlighted.
	 */
	private static HTML createhighlightedHTML(@Nonnull final String text) {
		// The tooltip gets the text with highlight tags removed, while the body keeps the rendered
		// highlight.
		final HTML result = new InlineHTML(HTMLUtil.highlightedHtmlEscape(text));
		result.setTitle(HTMLUtil.removeHighlightTag(text));
		return result;
	}

	@SuppressWarnings("deprecation")
	public static SafeHtml profileLinkAsHtml(@Nonnull final PersonTeaserModel person) {
		// The template takes a raw href, hence the "#" prefix here; the hyperlink widgets
		// elsewhere take a bare history token.
		if (person.isDeleted() || !person.isVisible()) {
			return JucoSafeHtmlTemplates.INSTANCE.inlineLabel(StringUtil.breakWord(PersonUtil.fullName(person)));
		}
		return JucoSafeHtmlTemplates.INSTANCE.inlineHyperlink(StringUtil.breakWord(PersonUtil.fullName(person)),
				UriUtils.fromSafeConstant("#/people/profile/" + person.getId()));
	}

	/**
	 * Unlike the other variants, invisible persons still get a clickable anchor; only deleted
	 * persons fall back to static HTML. On click, the profile token is pushed to history before
	 * the caller's handler runs.
	 */
	public static Widget profileLink(@Nonnull final PersonTeaserModel person, final ClickHandler clickHandler) {
		final String linkText = PersonUtil.fullName(person);
		if (person.isDeleted()) {
			return new HTML(HTMLUtil.highlightedHtmlEscape(linkText));
		}

		final Anchor anchor = new Anchor(linkText);
		anchor.setHTML(HTMLUtil.highlightedHtmlEscape(linkText));
		anchor.addClickHandler(event -> {
			History.newItem("/people/profile/" + person.getId());
			clickHandler.onClick(event);
		});

		return anchor;
	}

	@SuppressWarnings("deprecation")
	public static Widget profileLink(final PersonTeaserModel person, final ClientFactory clientFactory,
			final PopupOption popupOption) {
		return profileLink(person, false, clientFactory, popupOption);
	}

	@SuppressWarnings("deprecation")
	public static Widget profileInlineLink(final PersonTeaserModel person, final ClientFactory clientFactory,
			final PopupOption popupOption) {
		// Highlight tags are stripped, so this variant shows plain text with no highlight
		// rendering.
		final String linkText = HTMLUtil.removeHighlightTag(fullName(person));
		if (person.isDeleted()) {
			return new InlineLabel(I18nMediator.PROFILE.deletedUser());
		}

		if (!person.isVisible()) {
			return new InlineLabel(linkText);
		}

		// The popup is attached only for WITH_POPUP; deleted and invisible persons have already
		// returned labels above.
		final InlineHyperlink link = new InlineHyperlink(linkText, "/people/profile/" + person.getId());
		if (popupOption == PopupOption.WITH_POPUP) {
			createProfilePopup(person, clientFactory, link, false);
		}
		return link;
	}

	@SuppressWarnings("deprecation")
	public static Widget profileLink(final PersonTeaserModel person, final boolean breakWord,
			final ClientFactory clientFactory, final PopupOption popupOption) {
		// The popup condition repeats the deleted and visibility checks, so popups attach only
		// when profileLink produced a real link.
		final Widget profileLink = profileLink(breakWord ? StringUtil.breakWord(PersonUtil.fullName(person))
				: PersonUtil.fullName(person), person);
		if (popupOption == PopupOption.WITH_POPUP && person.isVisible() && !person.isDeleted()) {
			createProfilePopup(person, clientFactory, profileLink, false);
		}
		return profileLink;
	}

	@SuppressWarnings("deprecation")
	public static void createProfilePopup(final PersonTeaserModel person, final ClientFactory clientFactory,
			final Widget relativeTo, final boolean fixEmptyRelativeTo) {
		// The loader lambda creates the presenter only when the manager asks for the popup
		// content. It then initializes the presenter, shows it in popupRoot and calls cb to signal
		// that the content is ready. Opening waits 800 and closing waits 100, using the client
		// event manager for auto-close.
		new PersonPopupManager((popupContainer, popupRoot, cb) -> {
			final PersonPopupPresenter popupPresenter = new PersonPopupPresenter(clientFactory, person);
			popupPresenter.init(() -> {
				popupPresenter.show(popupRoot);
				cb.call();
			});
		}).fixEmptyRelativeTo(fixEmptyRelativeTo)
				.withOpenStrategy(PersonPopupManager.Toggler.openDelayed(800))
				.withCloseStrategy(
						PersonPopupManager.Toggler.autoCloseDelayed(100, clientFactory.eventManager()))
				.bindRelativeTo(relativeTo);
	}

	public static String fullName(@Nonnull final PersonTeaserModel person) {
		if (person.isDeleted()) {
			return I18nMediator.PROFILE.deletedUser();
		}

		// A deleted person always shows the deleted-user text; other people get the annotated full
		// name.
		return getAnnotatedName(person.getFullName(), person.isBlocked(), person.isActive());
	}

	public static String getAnnotatedName(final String name, final boolean personIsBlocked,
			final boolean personIsActive) {
		String prefix;
		// Example: blocked and inactive gives the deactivated-blocked marker, a space and the
		// name; blocked and active gives the blocked marker; unblocked and active returns the name
		// unchanged, such as "Ann".
		if (personIsBlocked && !personIsActive) {
			prefix = I18nMediator.PROFILE.deactivatedBlockedPerson() + " ";
		} else if (personIsBlocked) {
			prefix = I18nMediator.PROFILE.blockedPerson() + " ";
		} else if (!personIsActive) {
			prefix = I18nMediator.PROFILE.deactivatedPerson() + " ";
		} else {
			prefix = "";
		}
		return prefix + name;
	}

	/**
	 * creates the user image, wrapped in a deep link to the profile if the
	 * profile can be linked.
	 * 
	 * @param person
	 *            cannot be null
	 * @param size
	 *            cannot be null
	 * @return an instance of either {@link Image} or {@link AnchorPanel} containing
	 *         an image. never null.
	 */
	public static Widget createImage(@Nonnull final PersonTeaserModel person, @Nonnull final ImageSize size) {
		// When the profile is linked, addImage builds the image that is placed inside the returned
		// AnchorPanel.
		final Image image = createImageWidget(person, size);
		if (!isProfileLinked(person)) {
			return image;
		} else {
			final AnchorPanel ap = new AnchorPanel();
			addImage(ap, person, size);
			return ap;
		}
	}

	/**
	 * adds the user image to an AnchorPanel. makes the AnchorPanel a deeplink if
	 * the user is not deleted or invisible.
	 * 
	 * @param panel
	 *            an AnchorPanel that will have the specified image.
	 * @param person
	 *            the person whose image is added to the AnchorPanel
	 * @param size
	 *            the size of of the resulting image.
	 */
	public static void addImage(@Nonnull final AnchorPanel panel, @Nonnull final PersonTeaserModel person,
			@Nonnull final ImageSize size) {
		final Image icon = createImageWidget(person, size);
		panel.add(icon);
		// Unlinked panels get no target and the disabled class, so they render as the image alone.
		if (isProfileLinked(person)) {
			panel.setTargetHistoryToken("/people/profile/" + person.getId());
		} else {
			panel.addStyleName("disabled");
		}
	}

	private static Image createImageWidget(@Nonnull final PersonTeaserModel person, @Nonnull final ImageSize size) {
		final Image image = new Image(
				ImageUrlUtil.getImageUrl(size, ImageType.USER_IMAGE, person.getLogo()));
		image.addStyleName("userimage");
		// The size enum name becomes a well-formed, namespaced CSS class, so each ImageSize gets
		// its own style hook.
		image.addStyleName(CssClassUtil.asWellFormedAndNamespaced(size.name()));
		return image;
	}

	private static boolean isProfileLinked(@Nonnull final PersonTeaserModel person) {
		// A profile is linkable only when the person is not deleted and is visible; the image
		// methods use this rule.
		return !person.isDeleted() && person.isVisible();
	}

}
