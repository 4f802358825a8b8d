/*
 * Info box that shows upcoming birthdays as pages of badges, three per page, under a translated
 * label. The constructor nests a pager widget in the box, and the pager is given a provider. The
 * provider's createItemWidget turns each PersonBirthdayTeaserModel into a badge holding a profile
 * link with popup, the birthday and a gift icon. The box starts hidden.
 */
package de.braretix.onx.person.presentation.client.ui;

import com.ellebex.toro.common.presentation.ui.PersonUtil;
import com.github.gwtbootstrap.client.ui.Icon;
import com.github.gwtbootstrap.client.ui.constants.IconType;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Panel;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.presentation.client.ui.InfoBoxWidget;
import de.braretix.onx.common.presentation.client.ui.PanelPagingWidget;
import de.braretix.onx.common.presentation.client.ui.PanelPagingWidgetProvider;
import de.braretix.onx.common.shared.model.ListAndCount;
import de.braretix.onx.person.shared.model.PersonBirthdayTeaserModel;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Widget for the display of upcoming birthdays.
 */
@ParametersAreNonnullByDefault
public class BirthdayPreviewWidget extends InfoBoxWidget {
    /**
     * Page size passed to the pager; at three per page, seven birthdays would make pages of 3, 3
     * and 1.
     */
    private static final int ITEMS_PER_PAGE = 3;

    @ParametersAreNonnullByDefault
    private static final class BirthdayPagerWidget extends PanelPagingWidget<PersonBirthdayTeaserModel> {

        private BirthdayPagerWidget(final ClientFactory clientFactory) {
            // Each pager gets its own FlowPanel and its own provider, which builds the badge
            // widgets.
            super(ITEMS_PER_PAGE, new FlowPanel(), new BirthdayPagerProvider(clientFactory));
            setShowTopPager(false);
            setSimplePager(true);
            // update() runs only after the top pager is turned off and the simple pager is chosen,
            // so the first rendering already uses these options.
            update();
        }
    }

    @ParametersAreNonnullByDefault
    private static final class BirthdayPagerProvider
    implements
        PanelPagingWidgetProvider<PersonBirthdayTeaserModel> {
        /**
         * Kept so every badge built later can create profile links through the same factory.
         */
        private final ClientFactory _clientFactory;

        BirthdayPagerProvider(final ClientFactory clientFactory) {
            _clientFactory = clientFactory;
        }

        @Override
        public void getListAndCount(final int offset,
                                    final int limit,
                                    final AsyncCallback<ListAndCount<PersonBirthdayTeaserModel>> callback) {
        }

        @Override
        public Widget createItemWidget(final PersonBirthdayTeaserModel data,
                                       final int index,
                                       final boolean firstItemOfPage,
                                       final boolean lastItemOfPage) {
            // The first and last flags are passed on to SmallBadgeWidget, which styles the badge
            // by its position on the page.
            return new BirthdayBadgeWidget(data, firstItemOfPage, lastItemOfPage, _clientFactory);
        }
    }

    @ParametersAreNonnullByDefault
    private static final class BirthdayBadgeWidget extends SmallBadgeWidget {
        BirthdayBadgeWidget(final PersonBirthdayTeaserModel person,
                            final boolean first,
                            final boolean last,
                            final ClientFactory clientFactory) {
            super(first, last);
            final Panel info = new FlowPanel();
            // The profile link is made with the popup option, so the person popup is offered from
            // the badge.
            info.add(PersonUtil.profileLink(person.getTeaser(),
                    true,
                    clientFactory,
                    PersonUtil.PopupOption.WITH_POPUP));
            info.add(new BirthdayWidget(person.getBirthday()));
            // Name link and birthday are grouped in one panel so they go into the badge's single
            // info area together.
            setInfo(info);

            setIcon(new Icon(IconType.GIFT));
        }
    }

    public BirthdayPreviewWidget(final ClientFactory clientFactory) {
        setLabel(clientFactory.personClientFactory().profileConstants().upcomingBirthdays());
        // The box starts hidden, and this constructor never makes it visible.
        setVisible(false);

        setContent(new BirthdayPagerWidget(clientFactory));
    }
}
