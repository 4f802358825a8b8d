/*
 * Shows the persons selected in a popup as pages of ten, each with a link that removes that
 * person. The pager asks the provider for a page, and the provider sends the popup's whole current
 * selection, together with offset and limit, to the multi-person selection service, which answers
 * with the page's person details and the count. A remove click first drops the person from the
 * popup's selection and then refreshes the pager, so the reloaded page is built from the reduced
 * set. The selection lives only in the popup; this list keeps no copy of it.
 */
package de.braretix.onx.container.presentation.client.ui;

import com.ellebex.toro.common.shared.util.UrlUtil;
import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Anchor;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.InlineLabel;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.onx.common.presentation.client.ui.PanelPagingWidget;
import de.braretix.onx.common.presentation.client.ui.PanelPagingWidgetProvider;
import de.braretix.onx.common.shared.model.ListAndCount;
import de.braretix.onx.container.presentation.shared.MultiPersonSelectionRemoteService;
import de.braretix.onx.container.presentation.shared.MultiPersonSelectionRemoteServiceAsync;
import de.braretix.onx.container.shared.model.PersonDetails;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Pages through the persons selected in a {@link PersonSelectPopup}; each person can be removed
 * from the selection.
 */
@ParametersAreNonnullByDefault
public class PersonPopupPagingList extends Composite {

    private static final int PERSONS_PER_PAGE = 10;

    /**
     * One proxy is shared by all lists; it is created when the class is initialised.
     */
    private static final MultiPersonSelectionRemoteServiceAsync SERVICE = createService();

    private final PersonSelectPopup _popup;
    private final PanelPagingWidget<PersonDetails> _pager;

    public PersonPopupPagingList(final PersonSelectPopup popup) {
        _popup = popup;
        // The provider is an inner class and reads _popup only when a page is requested, so each
        // request sends the selection as it is at that moment.
        _pager = new PanelPagingWidget<>(PERSONS_PER_PAGE, new FlowPanel(), new SelectedPersonsProvider());
        _pager.addStyleName("person-popup-paging-list");
        initWidget(_pager);
    }

    @Nonnull
    private static MultiPersonSelectionRemoteServiceAsync createService() {
        final MultiPersonSelectionRemoteServiceAsync service = GWT.create(MultiPersonSelectionRemoteService.class);
        // The endpoint is set here once, before any request can use the proxy.
        UrlUtil.setRemoteServiceUrl(service, MultiPersonSelectionRemoteService.URL);
        return service;
    }

    @Nonnull
    public PanelPagingWidget<PersonDetails> getPager() {
        return _pager;
    }

    /**
     * Loads the page of the current selection from the server and shows each person with a link
     * to remove it.
     */
    private final class SelectedPersonsProvider implements PanelPagingWidgetProvider<PersonDetails> {

        @Override
        public void getListAndCount(final int offset, final int limit,
                final AsyncCallback<ListAndCount<PersonDetails>> callback) {
            // getSelectedPersons returns an ImmutableSet copy, so later edits to the selection do
            // not change a request already sent.
            SERVICE.getSelectedPersonList(_popup.getSelectedPersons(), offset, limit, callback);
        }

        @Override
        public Widget createItemWidget(final PersonDetails data, final int index, final boolean firstItemOfPage,
                final boolean lastItemOfPage) {
            final FlowPanel item = new FlowPanel();
            item.addStyleName("selected-person");
            item.add(new InlineLabel(data.getPersonBadge().getFullName()));
            final Anchor remove = new Anchor("\u00d7");
            remove.addStyleName("remove-person");
            remove.addClickHandler(event -> {
                // Removing before update matters: reversed, the reloaded page would still hold the
                // removed person.
                _popup.removeSelectedPerson(data.getPerson());
                _pager.update();
            });
            item.add(remove);
            return item;
        }
    }
}
