package de.braretix.onx.common.presentation.client.ui;

import com.google.gwt.dom.client.Element;

import javax.annotation.Nonnull;

/**
 * Helpers for folded sections of a page, i.e. sections whose content is hidden until they are
 * unfolded.
 */
public final class FoldUtil {

	/**
	 * Style of a section whose content is hidden.
	 */
	public static final String FOLDED_STYLE = "folded";

	private static final String DETAILS_TAG = "details";

	private static final String OPEN_ATTRIBUTE = "open";

	private FoldUtil() {
	}

	/**
	 * Unfolds every folded section that contains the element, from the element up to the document,
	 * so the element becomes visible, e.g. before scrolling to it.
	 */
	public static void openParents(@Nonnull final Element element) {
		Element parent = element.getParentElement();
		while (parent != null) {
			open(parent);
			parent = parent.getParentElement();
		}
	}

	private static void open(@Nonnull final Element section) {
		if (DETAILS_TAG.equalsIgnoreCase(section.getTagName())) {
			section.setAttribute(OPEN_ATTRIBUTE, OPEN_ATTRIBUTE);
		}
		if (section.hasClassName(FOLDED_STYLE)) {
			section.removeClassName(FOLDED_STYLE);
		}
	}
}
