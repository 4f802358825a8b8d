package de.braretix.onx.menu.presentation.client.ui;

import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.IsWidget;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * The profile menu: the user's name and image, and sections of options placed left or right.
 */
@ParametersAreNonnullByDefault
public interface ProfileMenuView extends IsWidget {

    /**
     * Where a section is placed in the menu.
     */
    enum SectionPosition {
        LEFT, RIGHT
    }

    /**
     * One named section of the profile menu.
     */
    @ParametersAreNonnullByDefault
    interface ProfileMenuSectionView {

        void clear();

        void addOption(String title, ClickHandler clickHandler);

        void addOption(String title, String historyToken);

        void addSpacer();

        void addFlowPanel(FlowPanel flowPanel);
    }

    /**
     * Gets told when the view is attached, detached or opened.
     */
    interface ProfileMenuPresenter {

        void onViewAttach();

        void onViewDetach();

        void onMenuOpen();

        @Nonnull
        IsWidget getView();
    }

    void setVisible(boolean visible);

    void setUser(String userName, String historyToken);

    void setUserImage(String imageUrl, String historyToken);

    void clearSections();

    @Nonnull
    ProfileMenuSectionView addSection(SectionPosition position, String name);

    void showLoadingIcon(boolean loading);
}
