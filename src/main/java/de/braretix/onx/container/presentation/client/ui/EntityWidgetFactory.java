/*
 * Builds the widgets that show entity teasers: getTeaser picks a widget for the teaser's type
 * through a visitor and stripes rows by their index, and getFullscreenTeaser wraps a paging data
 * provider in a presenter that drives a slideshow view. The presenter fetches one teaser per
 * request, using the index as offset and 1 as limit. It keeps the current index and the total
 * count from the responses, and both bound the previous and next steps and the state of the
 * navigation buttons. The container given to show is added at once but made visible only by the
 * first load that returns a teaser.
 */
package de.braretix.onx.container.presentation.client.ui;

import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Panel;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.onx.common.presentation.client.ui.PagingWidgetProvider;
import de.braretix.onx.common.presentation.client.ui.teasers.EntityLineWithRoleTeaserWidget;
import de.braretix.onx.common.presentation.client.ui.teasers.EntityOneLineTeaserWidget;
import de.braretix.onx.common.presentation.client.ui.teasers.EntitySlideshowTeaserView;
import de.braretix.onx.common.shared.model.ListAndCount;
import de.braretix.onx.container.presentation.client.EntityClientFactory;
import de.braretix.onx.container.shared.model.EntityTeaser;
import de.braretix.onx.container.shared.model.teasers.TeaserType;
import de.braretix.onx.container.shared.model.teasers.TeaserTypeVisitor;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Builds the widgets that show entity teasers in lists and slideshows.
 */
@ParametersAreNonnullByDefault
public final class EntityWidgetFactory {

    private EntityWidgetFactory() {
    }

    /**
     * Shows the teasers of a data provider one at a time in a slideshow view.
     */
    @ParametersAreNonnullByDefault
    public static final class FullscreenTeaser implements EntitySlideshowTeaserView.Presenter {

        private final PagingWidgetProvider<EntityTeaser> _dataProvider;
        private final EntitySlideshowTeaserView _view;
        /**
         * Position of the teaser on screen; it changes only after a teaser for the new position
         * has arrived.
         */
        private int _index = 0;
        /**
         * Total count reported by the provider; it stays 0 until the first response, so showNext
         * does nothing before then.
         */
        private int _count = 0;

        private FullscreenTeaser(final EntityClientFactory clientFactory,
                final PagingWidgetProvider<EntityTeaser> dataProvider) {
            _dataProvider = dataProvider;
            // The view gets this presenter, so its previous and next controls call back into
            // showPrevious and showNext.
            _view = clientFactory.getEntitySlideshowTeaserView(this);
        }

        /**
         * Adds the slideshow to the container and loads the first teaser. The container is made
         * visible once there is a teaser to show.
         */
        public void show(final Panel container) {
            container.add(_view);
            // Only this first load passes the container; navigation passes null, so later loads
            // never touch its visibility.
            load(0, container);
        }

        @Override
        public void showPrevious() {
            // At index 0 nothing is requested, so the slideshow stops at the first teaser.
            if (_index > 0) {
                load(_index - 1, null);
            }
        }

        @Override
        public void showNext() {
            // With a count of 3 and index 2, 2 + 1 < 3 is false, so the last teaser stays on
            // screen.
            if (_index + 1 < _count) {
                load(_index + 1, null);
            }
        }

        private void load(final int index, @Nullable final Panel container) {
            _dataProvider.getListAndCount(index, 1, new AsyncCallback<ListAndCount<EntityTeaser>>() {

                @Override
                public void onFailure(final Throwable caught) {
                    // Index and count are unchanged on failure, so the buttons go back to the
                    // state of the teaser still shown.
                    _view.setNavigationEnabled(_index > 0, _index + 1 < _count);
                }

                @Override
                public void onSuccess(final ListAndCount<EntityTeaser> result) {
                    // The count is taken even from an empty page, so a list that has shrunk
                    // narrows the next bound while the old teaser stays on screen.
                    _count = result.getMaxCount();
                    if (result.isEmpty()) {
                        return;
                    }
                    _index = index;
                    _view.showTeaser(result.get(0));
                    // For example, index 0 with a count of 1 disables both directions, and index 1
                    // with a count of 3 enables both.
                    _view.setNavigationEnabled(_index > 0, _index + 1 < _count);
                    // With an empty provider no teaser ever arrives, so setVisible is never called
                    // for the container.
                    if (container != null) {
                        container.setVisible(true);
                    }
                }
            });
        }
    }

    /**
     * The list teaser for an entity: a single line with small icon and name for teasers of kind
     * one line entity name, the line with icon and name for every other kind.
     */
    @Nonnull
    public static Widget getTeaser(final EntityTeaser data, final int index, final boolean firstItemOfPage,
            final boolean lastItemOfPage) {
        final TeaserType teaserType = data.getTeaserType();
        // The default branch covers every teaser type except one line entity name.
        final Widget teaser = teaserType.accept(new TeaserTypeVisitor.DefaultTeaserTypeVisitor<Widget>() {

            @Override
            public Widget visitOneLineEntityName() {
                return new EntityOneLineTeaserWidget(data);
            }

            @Override
            public Widget visitDefault() {
                return new EntityLineWithRoleTeaserWidget(data, firstItemOfPage, lastItemOfPage);
            }
        });
        // Zero-based, so the first item gets "even" and the second "odd".
        teaser.addStyleName(index % 2 == 0 ? "even" : "odd");
        return teaser;
    }

    @Nonnull
    public static FullscreenTeaser getFullscreenTeaser(final EntityClientFactory clientFactory,
            final PagingWidgetProvider<EntityTeaser> dataProvider, final TeaserType teaserType) {
        // Each call creates a new presenter; nothing is shown until show is called with a
        // container.
        return new FullscreenTeaser(clientFactory, dataProvider);
    }
}
