/*
 * Shows the parents chosen in an EntityParentSelectWidget, one row per parent, and lets that
 * widget mark single parents with an error. Each reloadView call rebuilds every row from the list
 * it is given and records, per parent entity id, the feedback widget placed under that parent's
 * teaser. The owning widget creates this one through its UiBinder factory and shares its constants
 * with it. After a reload, the owner reads this widget's visibility to decide whether its own
 * selected-parents panel is shown.
 */
package de.braretix.onx.container.presentation.client.ui;

import com.google.common.collect.ImmutableSet;
import com.google.gwt.core.client.GWT;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiTemplate;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTMLPanel;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.onx.common.presentation.client.ui.InlineFeedbackWidget;
import de.braretix.onx.common.presentation.client.ui.teasers.EntityOneLineTeaserWidget;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.container.presentation.client.EntityParent;
import de.braretix.onx.container.shared.i18n.EntityConstants;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;

public class EntitySelectedParentsWidget extends Composite {

    /**
     * The container for Entity widgets
     */
    @UiField
    FlowPanel _entityRows;

    @UiField(provided = true)
    EntityConstants _entityConstants;

    /**
     * Maps each displayed parent's entity id to the feedback widget in its row; it holds only the
     * entries from the latest reloadView, so errors can reach rows that are on screen.
     */
    private final Map<EntityId, InlineFeedbackWidget> _selectedParents = new HashMap<>();

    public EntitySelectedParentsWidget(@Nonnull final EntityParentSelectWidget entityParentSelectWidget) {
        // The constants must be set before createAndBindUi, because the field is provided to the
        // template and is read while binding.
        _entityConstants = entityParentSelectWidget._entityConstants;
        initWidget(UI_BINDER.createAndBindUi(this));
    }

    @UiTemplate("templates/EntitySelectedParentsWidget.ui.xml")
    interface EntitySelectedParentsWidgetUIBinder extends UiBinder<HTMLPanel, EntitySelectedParentsWidget> {

    }

    // Binder holds (hidden to outside) implementation
    private static final EntitySelectedParentsWidgetUIBinder UI_BINDER = GWT.create(EntitySelectedParentsWidgetUIBinder.class);

    /**
     * Reloads the view with the given selectedParents parents.
     */
    public void reloadView(@Nonnull final Iterable<EntityParent> selectedParents, @Nonnull final ImmutableSet<Action> allowedActions) {
        // Add the selected parents to the view
        _entityRows.clear();
        // Rows and map are cleared together so that no id still points to a feedback widget from
        // an earlier load that is no longer displayed.
        _selectedParents.clear();
        for (EntityParent entityParent : selectedParents) {
            final EntityInfo entity = entityParent.getParentEntity();
            final InlineFeedbackWidget inlineFeedbackWidget = new InlineFeedbackWidget();
            // The teaser is added before its feedback widget, so an error message appears directly
            // below the entity it belongs to.
            _entityRows.add(new EntityOneLineTeaserWidget(entity));
            _entityRows.add(inlineFeedbackWidget);
            _selectedParents.put(entity.getId(), inlineFeedbackWidget);
        }

        // With no parents the widget hides itself, which in turn makes the owning widget hide its
        // selected-parents panel.
        setVisible(_selectedParents.size() != 0);
    }

    /**
     * Ids without a displayed row are skipped; for example, for ids {A, B} with only A shown, only
     * A's row shows the message.
     */
    public void showErrorMessageForEntities(@Nonnull final Set<EntityId> entityIds, @Nonnull final String message) {
        for (final EntityId id : entityIds) {
            final InlineFeedbackWidget inlineFeedbackWidget = _selectedParents.get(id);
            if (inlineFeedbackWidget != null) {
                inlineFeedbackWidget.setMessage(message);
                inlineFeedbackWidget.show(InlineFeedbackWidget.InlineType.ERROR);
            }
        }
    }

    /**
     * Only hides the row messages; the widgets stay in place and the next
     * showErrorMessageForEntities sets fresh text.
     */
    public void clearErrors() {
        for (final InlineFeedbackWidget inlineFeedbackWidget : _selectedParents.values()) {
            inlineFeedbackWidget.hide();
        }
    }

}
