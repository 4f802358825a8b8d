package de.braretix.onx.container.presentation.client.ui;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.ellebex.toro.common.presentation.client.validator.Validatable;
import com.ellebex.toro.common.shared.model.ValidationException;
import com.ellebex.toro.util.client.HostPropertiesMediator;
import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimaps;
import com.google.common.collect.Ordering;
import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.DivElement;
import com.google.gwt.dom.client.LabelElement;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiFactory;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiTemplate;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HTMLPanel;
import com.google.gwt.user.client.ui.UIObject;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.presentation.client.ui.InlineFeedbackWidget;
import de.braretix.onx.common.shared.model.ClientEntityConfig;
import de.braretix.onx.common.shared.model.ParentEntityConfig;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.container.presentation.client.EntityParent;
import de.braretix.onx.container.shared.i18n.EntityConstants;
import de.braretix.onx.container.shared.i18n.EntityMessages;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityInfo;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.db.DBEntityLink;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * This panel handles the selection of parent entities of different types.
 * Supports the handling of the parent entities.
 */
public class EntityParentSelectWidget extends Composite implements Validatable {

    @UiTemplate("templates/EntityParentSelectWidget.ui.xml")
    interface EntityParentSelectWidgetUIBinder extends UiBinder<HTMLPanel, EntityParentSelectWidget> {

    }

    // Binder holds (hidden to outside) implementation
    private static final EntityParentSelectWidgetUIBinder UI_BINDER = GWT.create(EntityParentSelectWidgetUIBinder.class);

    /**
     * CSS class put on the add-parent label while at least one parent is required, and taken off
     * otherwise.
     */
    private static final String MANDATORY = "mandatory";

    @UiField
    EntitySelectedParentsWidget _selectedParentsWidget;
    @UiField
    DivElement _parentSelectionPanel;
    @UiField
    DivElement _selectedParentsPanel;
    @UiField
    LabelElement _addParentLabel;
    @UiField
    InlineFeedbackWidget _inlineFeedbackWidget;

    /**
     * With provided = true, UiBinder uses this value instead of creating one, so it must be
     * assigned before createAndBindUi runs.
     */
    @UiField(provided = true)
    final EntityConstants _entityConstants;

    /**
     * Contains the currently selected parent entities.
     */
    @Nonnull
    private final Map<EntityId, EntityParent> _selectedParents = Maps.newHashMap();

    private boolean _required = false;

    /**
     * Stays null until initAllowedEntityTypes runs; until then validate checks only the required
     * flag and no per-type limits.
     */
    private EntityType _childType = null;

    private ImmutableSet<Action> _allowedActions = ImmutableSet.of();

    private final ClientFactory _clientFactory;

    private EntityParentChangeCallback _entityParentChangeCallback = null;

    public interface EntityParentChangeCallback {

        void reloadView(@Nullable EntityType childType, @Nonnull Collection<EntityParent> selectedParents,
                boolean triggerChangeHandlers);

    }

    /**
     * Both fields are assigned before binding because createAndBindUi reads _entityConstants and
     * calls createSelectedParentsWidget.
     */
    public EntityParentSelectWidget(final ClientFactory clientFactory, @Nonnull final EntityConstants entityConstants) {
        _entityConstants = entityConstants;
        _clientFactory = clientFactory;
        initWidget(UI_BINDER.createAndBindUi(this));
    }

    /**
     * Inits the allowed parent entity types for the selected ChildEntityType
     * 
     * 
     * @param entityId
     *            the id of the entity where to get all entities types who are already
     *            assigned
     * @param childType
     *            the selected child type used for deciding for allowed parents
     * @param permissionProvider
     *            entities are restricted by
     */
    @Nonnull
    public ImmutableSet<EntityType> initAllowedEntityTypes(@Nullable final EntityId entityId,
            @Nonnull final EntityType childType, @Nonnull final Predicate<EntityType> permissionProvider) {

        final ClientEntityConfig entityConfig = HostPropertiesMediator.getClientEntityConfig(childType);
        // Overwritten on every call, so the required flag always belongs to the latest child type.
        _required = entityConfig.isParentEntityRequired();

        if (_required) {
            _addParentLabel.addClassName(MANDATORY);
        } else {
            _addParentLabel.removeClassName(MANDATORY);
        }

        _childType = childType;

        ImmutableSet.Builder<EntityType> allowedParentTypesBuilder = ImmutableSet.builder();
        // ImmutableSet keeps insertion order, so the returned set follows the active entity type
        // order.
        for (final EntityType parentType : HostPropertiesMediator.getHostPropertiesBean().getActiveOrderedEntityTypes()) {
            final ParentEntityConfig parentEntityConfig = entityConfig.getParentEntityConfig(parentType);
            // A type is allowed only if it has a parent config, allows at least one parent and
            // passes the permission check; a max count of 0 excludes it.
            if (parentEntityConfig != null && parentEntityConfig.getMaxCount() > 0 && permissionProvider.apply(parentType)) {
                allowedParentTypesBuilder.add(parentType);
            }
        }

        ImmutableSet<EntityType> allowedParentTypes = allowedParentTypesBuilder.build();
        // The selection panel is shown only while at least one parent type is allowed.
        setVisible(_parentSelectionPanel, !allowedParentTypes.isEmpty());

        return allowedParentTypes;
    }

    @CheckForNull
    public EntityType getChildType() {
        return _childType;
    }

    /**
     * Validates the current state of the selected parents based on the
     * configured min/max values for the selected child entity type.
     * 
     * Also checks if the entity is configured to require at least one parent
     * entity.
     */
    @Override
    public void validate() throws ValidationException {
        // Old errors are cleared first, so a passing validation leaves no stale message on screen.
        clearErrors();

        final EntityConstants entityConstants = I18nMediator.getEntityConstantsByEntityType(_childType);
        final EntityMessages entityMessages = I18nMediator.getEntityMessagesByEntityType(_childType);

        final StringBuilder errors = new StringBuilder();
        boolean hasErrors = false;

        // This check does not depend on _childType, so it applies even before a child type is set.
        if (_required && _selectedParents.isEmpty()) {
            hasErrors = true;
            errors.append(entityConstants.parentEntityRequiredError()).append("\n");
        }

        if (_childType != null) {
            final ClientEntityConfig entityConfig = HostPropertiesMediator.getClientEntityConfig(_childType);
            final ImmutableListMultimap<EntityType, EntityParent> selectedParents = getSelectedParentsByType();

            // Only active types are checked, so selected parents of inactive types count toward no
            // limit.
            for (final EntityType parentType : HostPropertiesMediator.getHostPropertiesBean().getActiveOrderedEntityTypes()) {
                final ParentEntityConfig parentEntityConfig = entityConfig.getParentEntityConfig(parentType);
                // parent types without a configuration have no min/max limits
                if (parentEntityConfig == null) {
                    continue;
                }
                final int minNumberOfParents = parentEntityConfig.getMinCount();
                final int maxNumberOfParents = parentEntityConfig.getMaxCount();

                // ImmutableListMultimap.get returns an empty list for an absent key, so a type
                // with no selection counts 0; with min 1, that reports an error.
                final int numberOfSelectedParents = selectedParents.get(parentType).size();
                final EntityConstants parentConstants = I18nMediator.getEntityConstantsByEntityType(parentType);

                // The min and max checks are independent, and each violation adds its own
                // newline-terminated line to one combined message.
                if (numberOfSelectedParents < minNumberOfParents) {
                    hasErrors = true;
                    errors.append(entityMessages.needToDefineMinEntity(minNumberOfParents, parentConstants.entity(parentType))).append("\n");
                }

                if (numberOfSelectedParents > maxNumberOfParents) {
                    hasErrors = true;
                    errors.append(entityMessages.defineNotMoreThanEntity(maxNumberOfParents, parentConstants.entity(parentType)))
                            .append("\n");
                }
            }
        }

        if (hasErrors) {
            final String errorMessage = errors.toString();
            // The message is shown inline before the throw, so callers only need to catch the
            // exception.
            displayErrorMessage(errorMessage);
            throw new ValidationException(errorMessage);
        }
    }

    /**
     * Displays the given error message inline.
     */
    private void displayErrorMessage(@Nonnull final String errorMessage) {
        _inlineFeedbackWidget.setMessage(errorMessage);
        _inlineFeedbackWidget.show(InlineFeedbackWidget.InlineType.ERROR);
    }

    /**
     * Clears error message.
     */
    public void clearErrors() {
        _selectedParentsWidget.clearErrors();
        _inlineFeedbackWidget.hide();
    }

    /**
     * Initializes the _selectedParentsPanel view with the given entity parents.
     */
    public void initView(@Nonnull final List<EntityParent> selectedParentEntities, @Nonnull final ImmutableSet<Action> allowedActions) {

        _allowedActions = allowedActions;

        // Keyed by parent id, so if the list holds an id twice, the later entry wins.
        _selectedParents.clear();
        for (EntityParent parent : selectedParentEntities) {
            _selectedParents.put(parent.getParentEntity().getId(), parent);
        }

        // Passes true as triggerChangeHandlers to the callback; deleting a parent passes false.
        reloadView(true);
    }

    /**
     * Returns `true` if the widget should be shown, false otherwise.
     * 
     * This widget is visible if the {@link #_parentSelectionPanel selection
     * panel} or the {@link #_selectedParentsPanel parent panel} is visible.
     * 
     * @return true if the widget should be shown.
     */
    public boolean isShowWidget() {
        return UIObject.isVisible(_parentSelectionPanel) || UIObject.isVisible(_selectedParentsPanel);
    }

    /**
     * Returns a multimap that contains all currently selected parents grouped
     * by their {@link EntityType EntityTypes}.
     */
    @Nonnull
    private ImmutableListMultimap<EntityType, EntityParent> getSelectedParentsByType() {
        // Order within each type follows HashMap iteration, not the name order of the view.
        return Multimaps.index(_selectedParents.values(), EntityParent.TO_ENTITY_TYPE);
    }

    /**
     * Displays the given error message for every entity widget whose id is in
     * the `ids` set.
     */
    public void displayErrorOnSelectedEntityTeasers(@Nonnull final Set<EntityId> ids, @Nonnull final String errorMessage) {
        _selectedParentsWidget.showErrorMessageForEntities(ids, errorMessage);
    }

    /**
     * Creates and returns a ClickHandler that removes the given `entity` from
     * {@link EntityParentSelectWidget#_selectedParents} and reloads the view.
     */
    @Nonnull
    public DeleteSelectedParentClickHandler createDeleteSelectedParentClickHandler(@Nonnull final EntityInfo entity) {
        return new DeleteSelectedParentClickHandler(entity);
    }

    /**
     * Returns all currently selected parents as {@link DBEntityLink
     * DBEntityLinks}.
     */
    @Nonnull
    public ImmutableList<DBEntityLink> getSelectedParentsAsLinks() {
        ImmutableList.Builder<DBEntityLink> builder = ImmutableList.builder();
        // Link order follows HashMap iteration and is not sorted by name.
        for (EntityParent parent : _selectedParents.values()) {
            builder.add(new DBEntityLink(parent.getParentEntity().getId(), parent.isInheritAdmins(), parent.isInheritMembers()));
        }
        return builder.build();
    }

    @UiFactory
    @Nonnull
    public EntitySelectedParentsWidget createSelectedParentsWidget() {
        // UiBinder calls this during createAndBindUi to build _selectedParentsWidget, after the
        // constructor has set _entityConstants.
        return new EntitySelectedParentsWidget(this);
    }

    public void setParentChangeCallback(@Nonnull final EntityParentChangeCallback entityParentChangeCallback) {
        _entityParentChangeCallback = entityParentChangeCallback;
    }

    public class DeleteSelectedParentClickHandler implements ClickHandler {

        private final EntityInfo _entity;

        public DeleteSelectedParentClickHandler(@Nonnull final EntityInfo entity) {
            _entity = entity;
        }

        /**
         * Deletes the given entity from {@link #_selectedParents} and reloads
         * the view.
         */
        @Override
        public void onClick(final ClickEvent event) {
            // Removing an id that is not selected changes nothing, and the view reloads anyway; no
            // validation runs here.
            _selectedParents.remove(_entity.getId());

            reloadView(false);
        }
    }

    /**
     * Visualizes the selected parents (display the values in the selectedvalues
     * panel, sorted by name) and notifies the parent change callback, if set.
     */
    private void reloadView(final boolean set) {
        // Sorted by name with the localized comparator, and entries without a name come first. The
        // same sorted list goes to the child widget and to the callback.
        final ImmutableList<EntityParent> selectedParents = Ordering.from(_clientFactory.localizedMessages().localizedComparator())
                .nullsFirst().onResultOf(EntityParent.TO_ENTITY_NAME).immutableSortedCopy(_selectedParents.values());

        _selectedParentsWidget.reloadView(selectedParents, _allowedActions);

        // Mirrors the child widget, which hides itself when it has no parents; isShowWidget
        // depends on this.
        setVisible(_selectedParentsPanel, _selectedParentsWidget.isVisible());

        // The callback is optional; without one, only the view is refreshed.
        if (_entityParentChangeCallback != null) {
            _entityParentChangeCallback.reloadView(_childType, selectedParents, set);
        }
    }

}
