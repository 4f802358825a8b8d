/*
 * Maps configuration option names to teaser types. Most constants wrap a fixed StaticTeaser that
 * is returned as it is. MEMO_TEASER overrides createTeaserType to build a MemoTeaser from the
 * option's map node. Callers pass the config position and the map node, and only the memo case
 * reads them.
 */
package de.braretix.onx.container.business;

import de.braretix.onx.common.business.configfile.ConfFilePosition;
import de.braretix.onx.common.business.configfile.nodes.MapNode;
import de.braretix.onx.container.shared.model.teasers.MemoTeaser;
import de.braretix.onx.container.shared.model.teasers.StaticTeaser;
import de.braretix.onx.container.shared.model.teasers.TeaserType;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public enum OptionTeaserType {

	ICON_WITH_TEASER_TEXT(StaticTeaser.ICON_WITH_TEASER_TEXT),
	ONE_LINE_ENTITY_NAME(StaticTeaser.ONE_LINE_ENTITY_NAME),
	ICON_WITH_ENTITY_NAME(StaticTeaser.ICON_WITH_ENTITY_NAME),
	NEWS_TEASER(StaticTeaser.NEWS_TEASER),
	NEWS_TEASER_WITH_TEASER_TEXT(StaticTeaser.NEWS_TEASER_WITH_TEASER_TEXT),
	SEARCH_RESULT_WITH_TEASER_TEXT(StaticTeaser.SEARCH_RESULT_WITH_TEASER_TEXT),
	/**
	 * Uses the no-argument constructor, so _staticTeaser is null and this constant must build its
	 * own teaser type.
	 */
	MEMO_TEASER() {
		@Override
		public TeaserType createTeaserType(final ConfFilePosition confFilePosition, final MapNode mapNode)
				throws OptionType.OptionTypeException {
			// Without a map there is no ICON to read, so parsing fails here with the config
			// position for error reporting.
			if (mapNode == null) {
				throw new OptionType.OptionTypeException(confFilePosition, "MemoTeaser must contain an ICON");
			}
			final String icon = OptionType.readRequiredFromMap("ICON", OptionType.STRING_TYPE, mapNode);
			// COLOR and COLLAPSED_DESC_LENGTH are optional; a map holding only ICON gives color
			// #ffffff and a collapsed length of 100.
			final String color = OptionType.readFromMapWithDefault("COLOR", OptionType.STRING_TYPE, mapNode,"#ffffff");
			final Long collapsedDescLength = OptionType.readFromMapWithDefault("COLLAPSED_DESC_LENGTH", OptionType.LONG_TYPE, mapNode, 100L);
			return new MemoTeaser(icon, color, collapsedDescLength.intValue());
		}
	},
	SLIDESHOW_TEASER(StaticTeaser.SLIDESHOW_TEASER);

	private final StaticTeaser _staticTeaser;

	private OptionTeaserType() {
		this(null);
	}

	private OptionTeaserType(@Nullable final StaticTeaser staticTeaser) {
		_staticTeaser = staticTeaser;
	}

	@Nonnull
	public TeaserType createTeaserType(@Nullable final ConfFilePosition confFilePosition, @Nullable final MapNode mapNode)
			throws OptionType.OptionTypeException {

		if (_staticTeaser != null) {
			return _staticTeaser;
		}

		// Reached only by a constant that has no StaticTeaser and does not override this method;
		// among the current constants, MEMO_TEASER is the only one without a StaticTeaser, and it
		// overrides this method.
		throw new UnsupportedOperationException("you have to override this method or supply a StaticTeaser");
	}

}
