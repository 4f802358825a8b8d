/*
 * A reviewer selector variant whose selector widget is an empty FlowPanel. It holds no selection,
 * so getValue returns null, and reset and resetToDefault change nothing. The constructor passes
 * all its arguments straight to the shared superclass.
 */
package de.braretix.onx.common.presentation.client.ui;

import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.EntityId;

import javax.annotation.Nonnull;

public class ReviewerSelectionViewTypeAhead extends AbstractReviewerSelectionView {

    public ReviewerSelectionViewTypeAhead(@Nonnull final Presenter presenter,
                                          @Nonnull final ClientFactory clientFactory, @Nonnull final EntityId entityId,
                                          final int reviewStage) {
        super(presenter, clientFactory, entityId, reviewStage);
    }

    @Override
    public void reset() {
    }

    @Override
    public PersonId getValue() {
        // Null is the same "no reviewer" result the list-box variant returns for its placeholder.
        return null;
    }

    @Override
    public void resetToDefault() {
    }

    @Override
    @Nonnull
    protected Widget createPersonSelector() {
        return new FlowPanel();
    }
}
