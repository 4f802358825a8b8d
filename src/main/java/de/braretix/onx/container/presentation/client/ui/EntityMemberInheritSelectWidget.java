/*
 * Shows one teaser row for each selected parent entity and marks whether any parent passes admins
 * or members down to the child type. reloadView is the callback for parent selection changes. On
 * each call it rebuilds the row list, reuses the teaser widget created earlier for a parent that
 * is still selected, and forgets widgets for parents no longer selected. Two CSS classes on this
 * widget record whether any parent's config enables admin or member inheritance.
 */
package de.braretix.onx.container.presentation.client.ui;

import com.ellebex.toro.util.client.HostPropertiesMediator;
import com.google.common.collect.ImmutableMap;
import com.google.gwt.core.client.GWT;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiTemplate;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTMLPanel;

import de.braretix.onx.common.presentation.client.ui.teasers.EntityInheritMemberTeaserWidget;
import de.braretix.onx.common.shared.model.ClientEntityConfig;
import de.braretix.onx.common.shared.model.ParentEntityConfig;
import de.braretix.onx.container.presentation.client.EntityParent;
import de.braretix.onx.container.shared.i18n.EntityConstants;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityInfo;
import de.braretix.onx.container.shared.model.EntityType;

import java.util.Collection;

public class EntityMemberInheritSelectWidget extends Composite implements EntityParentSelectWidget.EntityParentChangeCallback {
    @UiTemplate("templates/EntityMemberInheritSelectWidget.ui.xml")
    interface EntityMemberInheritSelectWidgetUIBinder extends UiBinder<HTMLPanel, EntityMemberInheritSelectWidget> {
    }

    private static final EntityMemberInheritSelectWidgetUIBinder UI_BINDER = GWT.create(EntityMemberInheritSelectWidgetUIBinder.class);
    @UiField
    FlowPanel _entityRows;
    @UiField(provided = true)
    final EntityConstants _entityConstants;
    /**
     * Widgets from the previous reloadView call keyed by parent id; starts empty.
     */
    private ImmutableMap<EntityId, EntityInheritMemberTeaserWidget> _widgets = ImmutableMap.of();

    public EntityMemberInheritSelectWidget(final EntityConstants entityConstants) {
        _entityConstants = entityConstants;
        initWidget(UI_BINDER.createAndBindUi(this));
    }

    @Override
    public void reloadView(final EntityType childType,
            final Collection<EntityParent> selectedParents,
            final boolean reloadState) {
        // Rows are detached first and then re-added in the order of selectedParents.
        _entityRows.clear();
        boolean inheritAdminsActivated = false;
        boolean inheritMembersActivated = false;
        // Guava's builder throws on duplicate keys when build() runs, so selectedParents must not
        // contain two parents with the same id.
        final ImmutableMap.Builder<EntityId, EntityInheritMemberTeaserWidget> widgets = ImmutableMap.builder();
        for (final EntityParent entityParent : selectedParents) {
            final EntityInfo parentEntity = entityParent.getParentEntity();
            final EntityId entityId = parentEntity.getId();
            // Reusing an existing widget keeps the same instance for a parent across reloads;
            // setEntityParent below then refreshes it.
            EntityInheritMemberTeaserWidget existing = _widgets.get(entityId);
            final EntityInheritMemberTeaserWidget widget;
            if (existing != null) {
                widget = existing;
            } else {
                widget = new EntityInheritMemberTeaserWidget(entityParent.getParentEntity());
            }
            widgets.put(entityId, widget);

            _entityRows.add(widget);
            ParentEntityConfig config = null;
            // With no childType, config stays null and both flags stay false, so neither style
            // class is set.
            if (childType != null) {
                final ClientEntityConfig entityConfig = HostPropertiesMediator.getClientEntityConfig(childType);
                config = entityConfig.getParentEntityConfig(parentEntity.getType());
                // The flags are ORed across parents, so one enabling parent is enough. For
                // example, parent A with admins enabled and parent B with members enabled set both
                // classes.
                inheritAdminsActivated = inheritAdminsActivated || ((config != null) && config.isInheritsAdminEnabled());
                inheritMembersActivated = inheritMembersActivated || ((config != null) && config.isInheritsMemberEnabled());
            }

            widget.setEntityParent(entityParent, childType, reloadState, config);
        }
        // setStyleName with a boolean adds or removes the class on this widget.
        setStyleName("inheritAdminVisible", inheritAdminsActivated);
        setStyleName("inheritMemberVisible", inheritMembersActivated);
        // Replacing the map drops widgets of parents that are no longer selected, so a parent
        // selected again later gets a new widget.
        _widgets = widgets.build();
    }

}
