package de.braretix.onx.common.presentation.client.ui;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.ellebex.toro.common.presentation.client.ErrorHandlingAsyncCallback;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Anchor;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.InlineLabel;
import com.google.gwt.user.client.ui.Panel;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.onx.common.shared.model.ListAndCount;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Shows the items of a provider page by page in a content panel, with a pager above (optional) and
 * below the items. Nothing is loaded until {@link #update()} is called, so the settings can be made
 * first.
 *
 * @param <T> the type of the items
 */
@ParametersAreNonnullByDefault
public class PanelPagingWidget<T> extends Composite {

	/**
	 * Back and forward links with the position in between, e.g. "4-6 / 10".
	 */
	private final class Pager extends FlowPanel {

		private final Anchor _left = new Anchor();
		private final InlineLabel _position = new InlineLabel();
		private final Anchor _right = new Anchor();

		Pager() {
			setStyleName("paging-widget-pager");
			_left.setHref("javascript:;");
			_left.addStyleName("pager-left");
			_left.addClickHandler(new ClickHandler() {
				@Override
				public void onClick(final ClickEvent event) {
					event.preventDefault();
					if (_offset > 0) {
						showPage(Math.max(0, _offset - _itemsPerPage));
					}
				}
			});
			_position.addStyleName("pager-position");
			_right.setHref("javascript:;");
			_right.addStyleName("pager-right");
			_right.addClickHandler(new ClickHandler() {
				@Override
				public void onClick(final ClickEvent event) {
					event.preventDefault();
					if (_offset + _itemsPerPage < _count) {
						showPage(_offset + _itemsPerPage);
					}
				}
			});
			add(_left);
			add(_position);
			add(_right);
		}

		void refresh(final int shownItems) {
			_left.setText(_leftText);
			_right.setText(_rightText);
			final boolean hasPrevious = _offset > 0;
			final boolean hasNext = _offset + shownItems < _count;
			_left.setEnabled(hasPrevious);
			_left.setStyleName("disabled", !hasPrevious);
			_right.setEnabled(hasNext);
			_right.setStyleName("disabled", !hasNext);
			_position.setText((_offset + 1) + "-" + (_offset + shownItems) + " / " + _count);
			_position.setVisible(!_simplePager);
			setStyleName("simple-pager", _simplePager);
		}
	}

	private final int _itemsPerPage;

	private final Panel _contentArea;

	private final PanelPagingWidgetProvider<T> _provider;

	private final Pager _topPager = new Pager();

	private final Pager _bottomPager = new Pager();

	private String _leftText = I18nMediator.BASIC_CONSTANTS.pagerBack();

	private String _rightText = I18nMediator.BASIC_CONSTANTS.pagerForward();

	private boolean _showTopPager = true;

	private boolean _simplePager = false;

	@Nullable
	private Widget _noDataWidget;

	private int _offset = 0;

	private int _count = 0;

	/**
	 * Counts the loads, so the answer of a load that was overtaken by a later one is dropped.
	 */
	private int _loadNumber = 0;

	public PanelPagingWidget(final int itemsPerPage, final Panel contentArea, final PanelPagingWidgetProvider<T> provider) {
		_itemsPerPage = itemsPerPage;
		_contentArea = contentArea;
		_provider = provider;

		final FlowPanel container = new FlowPanel();
		container.setStyleName("paging-widget");
		_topPager.setVisible(false);
		container.add(_topPager);
		_contentArea.addStyleName("paging-widget-content");
		container.add(_contentArea);
		_bottomPager.setVisible(false);
		container.add(_bottomPager);
		initWidget(container);
	}

	public void setShowTopPager(final boolean showTopPager) {
		_showTopPager = showTopPager;
	}

	/**
	 * A simple pager shows only the back and forward links, without the position.
	 */
	public void setSimplePager(final boolean simplePager) {
		_simplePager = simplePager;
	}

	/**
	 * Shown instead of the items when there are none; null shows nothing.
	 */
	public void setNoDataWidget(@Nullable final Widget noDataWidget) {
		_noDataWidget = noDataWidget;
	}

	public void setLeftText(final String leftText) {
		_leftText = leftText;
	}

	public void setRightText(final String rightText) {
		_rightText = rightText;
	}

	/**
	 * Loads the current page again.
	 */
	public void update() {
		showPage(_offset);
	}

	private void showPage(final int offset) {
		final int loadNumber = ++_loadNumber;
		_provider.getListAndCount(offset, _itemsPerPage, new ErrorHandlingAsyncCallback<ListAndCount<T>>() {
			@Override
			public void handleSuccess(final ListAndCount<T> result) {
				if (loadNumber == _loadNumber) {
					showItems(offset, result);
				}
			}
		});
	}

	private void showItems(final int offset, @Nonnull final ListAndCount<T> items) {
		// A page behind the end, e.g. after items were removed, falls back to the first page.
		if (items.isEmpty() && offset > 0) {
			_offset = 0;
			update();
			return;
		}
		_offset = offset;
		_count = Math.max(items.getMaxCount(), offset + items.size());
		_contentArea.clear();

		if (items.isEmpty()) {
			if (_noDataWidget != null) {
				_contentArea.add(_noDataWidget);
			}
		} else {
			final int last = items.size() - 1;
			for (int i = 0; i <= last; i++) {
				_contentArea.add(_provider.createItemWidget(items.get(i), offset + i, i == 0, i == last));
			}
		}

		// The pagers show only when the items do not fit on one page.
		final boolean paging = _count > _itemsPerPage;
		_topPager.refresh(items.size());
		_bottomPager.refresh(items.size());
		_topPager.setVisible(paging && _showTopPager);
		_bottomPager.setVisible(paging);
	}
}
