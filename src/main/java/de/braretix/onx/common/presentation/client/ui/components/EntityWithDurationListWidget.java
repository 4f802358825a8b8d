/*
 * An info box that pages through child entities with a duration, with an optional add action and a
 * calendar icon that opens a month view. The constructor creates a MonthViewActionIconAnchor, then
 * an AppointmentTeasersPager. The pager's AppointmentPagingWidgetProvider answers each page
 * request and then passes the same result to the anchor, so the month view opens at the earliest
 * start date on the latest page. The navigation labels depend on the sort order, and each created
 * item widget makes the box visible.
 */
package de.braretix.onx.common.presentation.client.ui.components;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.ellebex.toro.common.shared.model.DateWithoutTimezone;
import com.ellebex.toro.util.client.WidgetUtil;
import com.github.gwtbootstrap.client.ui.base.IconAnchor;
import com.github.gwtbootstrap.client.ui.constants.IconType;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Panel;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.onx.calendar.presentation.client.ui.CalendarViewDialogBox;
import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.presentation.client.ui.InfoBoxWidget;
import de.braretix.onx.common.presentation.client.ui.JucoIconTypes;
import de.braretix.onx.common.presentation.client.ui.PanelPagingWidget;
import de.braretix.onx.common.presentation.client.ui.PanelPagingWidgetProvider;
import de.braretix.onx.common.shared.i18n.BasicConstants;
import de.braretix.onx.common.shared.model.ListAndCount;
import de.braretix.onx.common.shared.util.CollectionUtil;
import de.braretix.onx.container.presentation.client.ui.EntityCreatePopup;
import de.braretix.onx.container.presentation.client.ui.EntityWidgetFactory;
import de.braretix.onx.container.shared.i18n.EntityConstants;
import de.braretix.onx.container.shared.model.ChildEntityTeaserSortType;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityTeaser;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.teasers.TeaserType;

import java.util.Date;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class EntityWithDurationListWidget extends InfoBoxWidget {
    private static final BasicConstants BASIC = I18nMediator.BASIC_CONSTANTS;
    /**
     * Localized texts for the child type, looked up once in the constructor. The anchor title and
     * the no-data widget both use them.
     */
    private final EntityConstants _entityConstants;
    private final EntityId _parentId;
    private final ClientFactory _clientFactory;

    /**
     * This field initializer runs before the constructor body assigns _entityType, but the handler
     * reads _entityType only when clicked, and by then it is set.
     */
    private final ClickHandler _addHandler = new ClickHandler() {
        @Override
        public void onClick(final ClickEvent event) {
            EntityCreatePopup.show(_clientFactory, _entityType, null, "entity_children_module");
        }
    };
    private final EntityType _entityType;

    /**
     * Calendar icon that remembers the earliest start date of the last page it saw. A click opens
     * the month dialog at that date, or at the current time if no date was found.
     */
    private final class MonthViewActionIconAnchor extends IconAnchor {

        /**
         * Null until update finds a start date, and set back to null at the start of each update.
         */
        private Date _date;

        private MonthViewActionIconAnchor(
            @Nonnull final ClientFactory clientFactory,
            final boolean mayAdd) {
            setIcon(IconType.CALENDAR);
            addClickHandler(new ClickHandler() {
                @Override
                public void onClick(final ClickEvent event) {
                    // Evaluated on each click, so the fallback is the click time, not the
                    // construction time.
                    final Date selectedDate = _date != null ? _date : new Date();
                    // mayAdd carries the widget's showAddLink into the dialog.
                    CalendarViewDialogBox.showCalendarViewDialogBox(clientFactory, mayAdd, selectedDate,
                        _entityType, false);
                }
            });
            setTitle(_entityConstants.monthViewLink());
        }

        /**
         * Keeps the earliest startAt. For start times 5, 2, 4: 5 is taken because _date is null, 2
         * is before 5 and replaces it, 4 is not before 2, so the result is 2.
         */
        public void update(@Nonnull final Iterable<EntityTeaser> dataResult) {
            _date = null;
            // An empty page leaves _date null, so a click falls back to the current time.
            if (!CollectionUtil.isEmpty(dataResult)) {
                for (final EntityTeaser teaser : dataResult) {
                    final DateWithoutTimezone startAt = teaser.getStartAt();
                    if (_date == null || (startAt != null && startAt.before(_date))) {
                        _date = startAt;
                    }
                }
            }
        }
    }

    /**
     * Supplies pages and item widgets to the pager and keeps the month anchor in step with each
     * page it returns.
     */
    private final class AppointmentPagingWidgetProvider implements PanelPagingWidgetProvider<EntityTeaser> {

        private final ChildEntityTeaserSortType _childEntityTeaserSortOrder;
        private final TeaserType _teaserType;
        private final MonthViewActionIconAnchor _monthViewAction;

        public AppointmentPagingWidgetProvider(@Nonnull final ChildEntityTeaserSortType childEntityTeaserSortOrder,
                                               @Nonnull final MonthViewActionIconAnchor monthViewAction,
                                               @Nonnull final TeaserType teaserType) {
            _childEntityTeaserSortOrder = childEntityTeaserSortOrder;
            _teaserType = teaserType;
            _monthViewAction = monthViewAction;
        }

        @Override
        public Widget createItemWidget(final EntityTeaser data, final int index, final boolean firstItemOfPage,
                                       final boolean lastItemOfPage) {
            // Makes the enclosing box visible as soon as an item widget is created.
            setVisible(true);
            return EntityWidgetFactory.getTeaser(data, index, firstItemOfPage, lastItemOfPage);
        }
        @Override
        public void getListAndCount(
            final int offset, final int limit,
            final AsyncCallback<ListAndCount<EntityTeaser>> callback) {
                        // The same result object goes first to the pager's callback and then to
                        // the anchor, so both see identical teasers.
                        final ListAndCount<EntityTeaser> result = ListAndCount.emptyListAndCount();
            callback.onSuccess(result);
            _monthViewAction.update(result);
                    }
    }

    /**
     * A pager that builds its own provider, sets navigation labels that depend on the sort order,
     * and calls update() at the end of its constructor. The first page is therefore requested
     * before the caller applies setSimplePager and setNoDataWidget.
     */
    private final class AppointmentTeasersPager extends PanelPagingWidget<EntityTeaser> {

        private final ChildEntityTeaserSortType _childEntityTeaserSortOrder;

        private AppointmentTeasersPager(
            @Nonnull MonthViewActionIconAnchor monthViewAction, @Nonnull TeaserType teaserType,
            final int itemPerPage,
            @Nonnull final Panel contentArea,
            @Nonnull final ChildEntityTeaserSortType childEntityTeaserSortOrder) {
            super(
                itemPerPage, contentArea,
                new AppointmentPagingWidgetProvider(childEntityTeaserSortOrder, monthViewAction, teaserType));
            _childEntityTeaserSortOrder = childEntityTeaserSortOrder;
            // Random and default sorting label the left link "earlier", and activity and
            // publication-date sorting label it "back". The right label below follows the same
            // split with "later" and "forward".
            setLeftText(_childEntityTeaserSortOrder.accept(new ChildEntityTeaserSortType.Visitor<String>() {

                @Override
                public String visitRandom() {
                    return BASIC.pagerEarlier();
                }

                @Override
                public String visitDefault() {
                    return BASIC.pagerEarlier();
                }

                @Override
                public String visitSortByActivity() {
                    return BASIC.pagerBack();
                }

                @Override
                public String visitSortByPublicationDate() {
                    return BASIC.pagerBack();
                }
            }));
            setRightText(_childEntityTeaserSortOrder.accept(new ChildEntityTeaserSortType.Visitor<String>() {

                @Override
                public String visitRandom() {
                    return BASIC.pagerLater();
                }

                @Override
                public String visitDefault() {
                    return BASIC.pagerLater();
                }

                @Override
                public String visitSortByActivity() {
                    return BASIC.pagerForward();
                }

                @Override
                public String visitSortByPublicationDate() {
                    return BASIC.pagerForward();
                }
            }));
            setShowTopPager(false);
            update();
        }
    }

    public EntityWithDurationListWidget(
        @Nonnull final ClientFactory clientFactory, @Nonnull final EntityId parentId, final boolean showAddLink,
        @Nonnull final EntityType childType, final boolean simplePager, @Nonnull final TeaserType teaserType,
        final int numberOfTeasers, @Nonnull final ChildEntityTeaserSortType childEntityTeaserSortOrder,
        @Nullable final String customizedTitle) {

        // Assigned first because the constants lookup below and the add handler both depend on it.
        _entityType = childType;
        _parentId = parentId;
        _entityConstants = I18nMediator.getEntityConstantsByEntityType(_entityType);

        _clientFactory = clientFactory;
        final FlowPanel content = new FlowPanel();
        setContent(content);
        // Same title rule as the plain list: a non-null customizedTitle wins, and the text serves
        // as both label and hover title.
        final String labelTitle = customizedTitle == null ? I18nMediator.getEntityConstantsByEntityType(_entityType)
            .childEntities(_entityType) : customizedTitle;
        setLabel(new Label(labelTitle));
        setTitle(labelTitle);

        if (showAddLink) {
            addActionIcon(JucoIconTypes.ADD, _addHandler, BASIC.add());
        }
        // Created before the pager because the pager's provider needs it to report each page's
        // start dates.
        final MonthViewActionIconAnchor monthViewAction = new MonthViewActionIconAnchor(clientFactory, showAddLink);
        // Added regardless of showAddLink, so the month view is available even when adding is not
        // allowed.
        addAction(monthViewAction);
        final AppointmentTeasersPager pager =
            new AppointmentTeasersPager(
                monthViewAction, teaserType, numberOfTeasers, new FlowPanel(), childEntityTeaserSortOrder);

        pager.setSimplePager(simplePager);
        pager.setNoDataWidget(createNoDataWidget(showAddLink));
        content.add(pager);
    }

    @Nonnull
    private Widget createNoDataWidget(final boolean mayAdd) {
        final FlowPanel result = new FlowPanel();
        if (mayAdd) {
            result.add(
                WidgetUtil.insertNoHistoryHyperlink(
                    _entityConstants.noChildEntitiesCreateOne(_entityType), _addHandler));
        } else {
            result.add(new Label(_entityConstants.noChildEntities(_entityType)));
        }
        return result;
    }
}
