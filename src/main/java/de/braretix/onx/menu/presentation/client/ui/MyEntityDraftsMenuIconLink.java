package de.braretix.onx.menu.presentation.client.ui;

import com.github.gwtbootstrap.client.ui.Badge;
import com.github.gwtbootstrap.client.ui.constants.IconType;

import de.braretix.onx.menu.shared.model.ExpandStatus;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Menu link to the user's drafts. A badge after the label shows how many drafts there are; it is hidden while there
 * are none.
 */
@ParametersAreNonnullByDefault
public class MyEntityDraftsMenuIconLink extends MenuIconLink implements MyEntityDraftsMenuView {

    private final MyEntityDraftsMenuPresenter _presenter;

    private final Badge _countBadge = new Badge();

    public MyEntityDraftsMenuIconLink(final MyEntityDraftsMenuPresenter presenter, final String label,
            final ExpandStatus expandStatus, final boolean hasChildren) {
        super(IconType.PENCIL, label, expandStatus, hasChildren);
        _presenter = presenter;
        addStyleName("menu-my-drafts");
        _countBadge.addStyleName("menu-icon-link-count");
        _countBadge.setVisible(false);
        getAnchor().add(_countBadge);
    }

    @Override
    @Nonnull
    public MenuIconLink asWidget() {
        return this;
    }

    @Override
    public void setDraftCount(final int count) {
        _countBadge.setText(String.valueOf(count));
        _countBadge.setVisible(count > 0);
    }

    @Override
    protected void onLoad() {
        super.onLoad();
        _presenter.onViewAttach();
    }
}
