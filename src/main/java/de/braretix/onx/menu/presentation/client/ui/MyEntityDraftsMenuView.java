package de.braretix.onx.menu.presentation.client.ui;

import com.google.gwt.user.client.ui.IsWidget;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * The "my drafts" entry of the left menu, with the number of the user's drafts.
 */
@ParametersAreNonnullByDefault
public interface MyEntityDraftsMenuView extends IsWidget {

    /**
     * Loads the draft count whenever the view is attached.
     */
    interface MyEntityDraftsMenuPresenter {

        void onViewAttach();

        @Nonnull
        MyEntityDraftsMenuView getView();
    }

    @Override
    @Nonnull
    MenuIconLink asWidget();

    void setTargetHistoryToken(String historyToken);

    void setDraftCount(int count);

    void setVisible(boolean visible);
}
