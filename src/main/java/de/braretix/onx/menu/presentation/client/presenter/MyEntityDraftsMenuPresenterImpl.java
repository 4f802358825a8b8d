package de.braretix.onx.menu.presentation.client.presenter;

import com.ellebex.toro.common.presentation.client.ErrorHandlingAsyncCallback;
import com.ellebex.toro.common.shared.util.UrlUtil;
import com.google.gwt.core.client.GWT;

import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.shared.util.HistoryToken;
import de.braretix.onx.menu.presentation.client.ui.MyEntityDraftsMenuView;
import de.braretix.onx.menu.presentation.shared.MyEntityDraftsRemoteService;
import de.braretix.onx.menu.presentation.shared.MyEntityDraftsRemoteServiceAsync;
import de.braretix.onx.menu.shared.model.ExpandStatus;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Presenter of the "my drafts" menu entry. It links the entry to the drafts page and shows the user's draft count,
 * reloaded on every attach. With auto hide the entry is only shown while the user has drafts.
 */
@ParametersAreNonnullByDefault
public class MyEntityDraftsMenuPresenterImpl implements MyEntityDraftsMenuView.MyEntityDraftsMenuPresenter {

    private static final MyEntityDraftsRemoteServiceAsync REMOTE_SERVICE = createRemoteService();

    private final boolean _autoHide;

    private final MyEntityDraftsMenuView _view;

    public MyEntityDraftsMenuPresenterImpl(final ClientFactory clientFactory, final boolean autoHide,
            final ExpandStatus expandStatus, final boolean hasChildren) {
        _autoHide = autoHide;
        _view = clientFactory.menuFactory().myDraftsMenuView(this,
                clientFactory.localizedMessages().basicConstants().myDrafts(), expandStatus, hasChildren);
        _view.setTargetHistoryToken(clientFactory.historyManager().createHistoryItem(HistoryToken.MY_DRAFTS));
        // Hidden until the first count arrives, so an auto hide entry never flashes up empty.
        _view.setVisible(!autoHide);
    }

    @Nonnull
    private static MyEntityDraftsRemoteServiceAsync createRemoteService() {
        final MyEntityDraftsRemoteServiceAsync remoteService = GWT.create(MyEntityDraftsRemoteService.class);
        UrlUtil.setRemoteServiceUrl(remoteService, MyEntityDraftsRemoteService.URL);
        return remoteService;
    }

    @Override
    public void onViewAttach() {
        REMOTE_SERVICE.getDraftCount(new ErrorHandlingAsyncCallback<Integer>() {
            @Override
            public void handleSuccess(final Integer count) {
                _view.setDraftCount(count);
                if (_autoHide) {
                    _view.setVisible(count > 0);
                }
            }
        });
    }

    @Override
    @Nonnull
    public MyEntityDraftsMenuView getView() {
        return _view;
    }
}
