/*
 * Shows a data provider's items one page at a time, each with a remove link, plus previous and
 * next arrows and a spinner while a page loads. Pages are requested through the provider's getPage
 * callback, and the shared _offset, which is the index just past the current page, is updated when
 * data arrives. Removing an item tells the provider and then reloads the current page. Arrow and
 * container visibility are recomputed from each response's maxCount.
 */
package de.braretix.onx.container.presentation.client.ui.recommendastask;

import com.github.gwtbootstrap.client.ui.base.IconAnchor;
import com.github.gwtbootstrap.client.ui.constants.IconSize;
import com.github.gwtbootstrap.client.ui.constants.IconType;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Anchor;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.onx.common.presentation.client.ui.WaitSpinner;
import de.braretix.onx.common.shared.i18n.BasicConstants;
import de.braretix.onx.common.shared.model.ListAndCount;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
final class SimpleEditablePager<T> implements IsWidget, RecommendEntityAsTaskView.RemoveHandler<T>, EditablePager {
    /**
     * Number of items requested for each page.
     */
    private static final int PAGE_SIZE = 10;

    private final FlowPanel _pagerContainer = new FlowPanel();

    private final FlowPanel _pagerContent = new FlowPanel();

    private final FlowPanel _navContent = new FlowPanel();

    private final IconAnchor _navPrev = new IconAnchor();

    private final IconAnchor _navNext = new IconAnchor();

    private final FlowPanel _progressIndicator = new FlowPanel();

    private final WaitSpinner _spinner = new WaitSpinner(IconSize.TWO_TIMES);

    private final PagerDataProvider<T> _dataProvider;
    private final BasicConstants _i18n;

    /**
     * Start index of the page after the one shown; 0 before the first load and 20 while items 10
     * to 19 are shown.
     */
    private int _offset = 0;

    /**
     * Starts with the container hidden and both arrows invisible; no data is requested until
     * refreshPage runs.
     */
    SimpleEditablePager(final PagerDataProvider<T> dataProvider, final BasicConstants i18n) {
        _dataProvider = dataProvider;
        _i18n = i18n;
        _pagerContainer.addStyleName("pager");

        // initially hidden until data is present
        _pagerContainer.setStyleName("hidden", true);

        _pagerContainer.add(_pagerContent);

        _progressIndicator.add(_spinner);
        _progressIndicator.addStyleName("progress-indicator");
        _progressIndicator.setVisible(false);

        _pagerContainer.add(_progressIndicator);

        _navContent.add(_navPrev);
        _navContent.add(_navNext);
        _navPrev.setIcon(IconType.CHEVRON_LEFT);
        _navNext.setIcon(IconType.CHEVRON_RIGHT);
        _navContent.addStyleName("nav");
        _pagerContainer.add(_navContent);

        _navNext.addClickHandler(new ClickHandler() {

            @Override
            public void onClick(final ClickEvent event) {
                fetchNext();
            }
        });

        // initially invisible until data is present
        _navPrev.setStyleName("invisible", true);
        _navNext.setStyleName("invisible", true);

        _navPrev.addClickHandler(new ClickHandler() {

            @Override
            public void onClick(final ClickEvent event) {
                fetchPrevious();
            }
        });
    }

    /**
     * Requests the page before the current one: with _offset 30 (items 20 to 29 shown), it asks
     * for offset 10, and the callback sets _offset to 20.
     */
    private void fetchPrevious() {
        // An _offset of 10 or less means the first page (or nothing) is shown, so there is no
        // earlier page.
        if (_offset <= PAGE_SIZE) {
            return;
        }
        _progressIndicator.setVisible(true);
        final int offset = _offset - 2 * PAGE_SIZE;

        _dataProvider.getPage(offset, PAGE_SIZE, new PagerDataProviderCallback<T>() {

            @Override
            public void onData(final ListAndCount<T> data) {
                _offset = offset + PAGE_SIZE;
                // Next hides once _offset reaches maxCount, and previous hides when the new page
                // is the first one (_offset 10).
                setElementVisibility(data, _offset >= data.getMaxCount(), _offset <= PAGE_SIZE);
                setPageData(data);
            }

        });
    }

    /**
     * Rebuilds the visible rows from the response and hides the spinner that the fetch methods
     * show.
     */
    private void setPageData(final ListAndCount<T> data) {
        _pagerContent.clear();

        for (final T item : data) {
            addRemoveableLabel(item);
        }
        _progressIndicator.setVisible(false);
    }

    /**
     * Loads the page starting at _offset; _offset only advances in the callback, so clicks made
     * before a reply arrives request the same page again.
     */
    private void fetchNext() {
        _progressIndicator.setVisible(true);
        final int offset = _offset;

        _dataProvider.getPage(offset, PAGE_SIZE, new PagerDataProviderCallback<T>() {

            @Override
            public void onData(final ListAndCount<T> data) {
                // Both flags use the requested offset. "Next" hides when this page reaches
                // maxCount (offset 20 with 25 items: 25 <= 30), and "previous" hides on the first
                // page.
                setElementVisibility(data, data.getMaxCount() <= offset + PAGE_SIZE, offset <= 0);
                _offset = offset + PAGE_SIZE;
                setPageData(data);
            }

        });
    }

    /**
     * When both arrows are hidden, the nav row is hidden: an empty response hides the whole pager,
     * and a non-empty one shows only the items.
     */
    private void setElementVisibility(final ListAndCount<T> data, final boolean navNextInvisible,
            final boolean navPrevInvisible) {
        _navNext.setStyleName("invisible", navNextInvisible);
        _navPrev.setStyleName("invisible", navPrevInvisible);

        if (navNextInvisible && navPrevInvisible) {
            // no paging necessary
            if (data.size() == 0) {
                _pagerContainer.setStyleName("hidden", true);
            } else {
                _pagerContainer.setStyleName("hidden", false);
                _navContent.setVisible(false);
            }
        } else {
            _pagerContainer.setStyleName("hidden", false);
            _navContent.setVisible(true);
        }
    }

    /**
     * Each row shows the provider's label for the item and a remove link that passes that same
     * item to onRemove.
     */
    private void addRemoveableLabel(final T item) {
        final FlowPanel container = new FlowPanel();
        container.addStyleName("removeable-label");
        container.add(_dataProvider.createLabel(item));
        final Anchor removeLink = new Anchor(_i18n.remove());
        removeLink.addStyleName("remove-link");
        removeLink.addClickHandler(new ClickHandler() {

            @Override
            public void onClick(final ClickEvent event) {
                onRemove(item);
            }
        });
        container.add(removeLink);
        _pagerContent.add(container);
    }

    @Override
    public Widget asWidget() {
        return _pagerContainer;
    }

    @Override
    public void onRemove(final T id) {
        _dataProvider.itemRemoved(id);
        refreshPage();
    }

    @Override
    public void refreshPage() {
        if (_offset >= PAGE_SIZE) {
            _offset -= PAGE_SIZE;
        }
        fetchNext();
    }
}
