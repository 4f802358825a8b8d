/*
 * Lists the teaser types that need no settings. Each constant dispatches to its own no-argument
 * visit method of TeaserTypeVisitor, while MemoTeaser is a class because it carries settings.
 */
package de.braretix.onx.container.shared.model.teasers;

public enum StaticTeaser implements TeaserType {

    ICON_WITH_TEASER_TEXT {
        // The enum declares no accept of its own, so each constant must override it with its
        // matching visit call.
        @Override
        public <T> T accept(final TeaserTypeVisitor<T> v) {
            return v.visitIconWithTeaserText();
        }
    },
    ONE_LINE_ENTITY_NAME {
        @Override
        public <T> T accept(final TeaserTypeVisitor<T> v) {
            return v.visitOneLineEntityName();
        }
    },
    ICON_WITH_ENTITY_NAME {
        @Override
        public <T> T accept(final TeaserTypeVisitor<T> v) {
            return v.visitIconWithEntityName();
        }
    },
    NEWS_TEASER {
        @Override
        public <T> T accept(final TeaserTypeVisitor<T> v) {
            return v.visitNewsTeaser();
        }
    },
    NEWS_TEASER_WITH_TEASER_TEXT {
        @Override
        public <T> T accept(final TeaserTypeVisitor<T> v) {
            return v.visitNewsTeaserWithTeaserText();
        }
    },
    SEARCH_RESULT_WITH_TEASER_TEXT {
        @Override
        public <T> T accept(final TeaserTypeVisitor<T> v) {
            return v.visitSearchResultWithTeaserText();
        }
    },
    SLIDESHOW_TEASER {
        @Override
        public <T> T accept(final TeaserTypeVisitor<T> v) {
            return v.visitSlideshowTeaser();
        }
    },
    /**
     * Ends the constant list; the enum adds no fields or methods beyond the accept bodies.
     */
    ;

}
