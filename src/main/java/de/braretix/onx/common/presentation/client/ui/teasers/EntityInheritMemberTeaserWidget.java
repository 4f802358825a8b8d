/*
 * Teaser row for a parent entity, with two checkboxes that control whether admins and members are
 * inherited from it and anchors that toggle overlays listing the inherited people. The constructor
 * renders the logo, name and type from the EntityInfo. setEntityParent must be called afterwards
 * to bind the EntityParent and child type, because the checkbox and anchor handlers do nothing
 * while those are null. Checkbox changes are written straight into the bound EntityParent. The
 * checkbox values are read from the parent on the first setEntityParent call, and after that only
 * when reloadState is true.
 */
package de.braretix.onx.common.presentation.client.ui.teasers;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.DivElement;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiHandler;
import com.google.gwt.uibinder.client.UiTemplate;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.InlineHyperlink;
import com.google.gwt.user.client.ui.InlineLabel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.onx.common.presentation.client.ui.InlineCheckBox;
import de.braretix.onx.common.shared.model.ParentEntityConfig;
import de.braretix.onx.container.presentation.client.EntityParent;
import de.braretix.onx.container.presentation.client.EntityUtils;
import de.braretix.onx.container.presentation.client.presenter.InheritsParentListOverlayPresenter;
import de.braretix.onx.container.presentation.client.ui.EntityLogoCreator;
import de.braretix.onx.container.presentation.client.ui.EntityOverviewHandler;
import de.braretix.onx.container.shared.model.EntityInfo;
import de.braretix.onx.container.shared.model.EntityType;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class EntityInheritMemberTeaserWidget extends Composite {

    @UiTemplate("templates/EntityInheritMemberTeaserWidget.ui.xml")
    interface EntityInheritMemberTeaserWidgetUIBinder
            extends UiBinder<Widget, EntityInheritMemberTeaserWidget> {
    }

    private final static EntityInheritMemberTeaserWidgetUIBinder UI_BINDER = GWT
            .create(EntityInheritMemberTeaserWidgetUIBinder.class);

    @UiField
    InlineCheckBox _inheritAdmins;

    @UiField
    InlineCheckBox _inheritMembers;

    /**
     * provided = true makes UiBinder use this instance, so the constructor must assign it before
     * createAndBindUi runs.
     */
    @UiField(provided = true)
    final Widget _logo;

    @UiField
    SimplePanel _name;

    @UiField
    Label _type;

    /**
     * Hidden with CSS visibility rather than display, so a hidden block still takes its space in
     * the row.
     */
    @UiField
    DivElement _inheritMembersDiv;

    @UiField
    DivElement _inheritAdminsDiv;

    /**
     * Set by the first setEntityParent call so later calls keep the current checkbox values unless
     * asked to reload.
     */
    private boolean _initialized = false;

    private EntityParent _entityParent = null;

    private EntityType _childType = null;

    public EntityInheritMemberTeaserWidget(@Nonnull final EntityInfo teaser) {

        // When there is no logo, a hidden InlineLabel stands in so the template still has a widget
        // to bind.
        final Widget logo = EntityLogoCreator.DEFAULT.create(teaser, false);
        if (logo != null) {
            logo.addStyleName("logo");
            this._logo = logo;
        } else {
            this._logo = new InlineLabel();
            this._logo.setVisible(false);
        }

        initWidget(UI_BINDER.createAndBindUi(this));

        if (logo == null) {
            this._logo.removeFromParent();
        }

        final EntityType type = teaser.getType();
        // The displayed name is the start-at prefix for this entity followed by its name.
        final String name = EntityUtils.getStartAtNamePrefix(teaser) + teaser.getName();
        // A visible entity gets a hyperlink to its overview token; otherwise the name is plain
        // text.
        if (teaser.isVisible()) {
            _name.setWidget(new InlineHyperlink(name, EntityOverviewHandler.token(teaser.getId())));
        } else {
            _name.setWidget(new InlineLabel(name));
        }
        // The type label is localized with the constants chosen for this entity type.
        _type.setText(I18nMediator.getEntityConstantsByEntityType(type).entity(type));


    }

    public void setEntityParent(@Nonnull final EntityParent entityParent, @Nullable final EntityType childType,
            final boolean reloadState, @Nullable final ParentEntityConfig config) {
        this._entityParent = entityParent;
        this._childType = childType;

        // Both blocks are re-evaluated on every call. Example: config null hides both; a config
        // with only member inheritance enabled hides the admins block and shows the members block.
        _inheritAdminsDiv.getStyle().setVisibility(
                config != null && config.isInheritsAdminEnabled() ? Style.Visibility.VISIBLE : Style.Visibility.HIDDEN);
        _inheritMembersDiv.getStyle().setVisibility(
                config != null && config.isInheritsMemberEnabled() ? Style.Visibility.VISIBLE : Style.Visibility.HIDDEN);

        // Example: the first call copies both flags from the parent; a second call with
        // reloadState false leaves the checkboxes as they are, even if the new parent holds other
        // values.
        if (!_initialized || reloadState) {
            _initialized = true;
            _inheritAdmins.setValue(entityParent.isInheritAdmins());
            _inheritMembers.setValue(entityParent.isInheritMembers());
        }
    }

    @UiHandler("_inheritAdmins")
    void onInheritAdminValueChange(@Nonnull final ValueChangeEvent<Boolean> event) {
        if (_entityParent != null) {
            // A null event value counts as false.
            _entityParent.setInheritAdmins(Boolean.TRUE.equals(event.getValue()));
        }
    }

    @UiHandler("_inheritMembers")
    void onInheritMemberValueChange(@Nonnull final ValueChangeEvent<Boolean> event) {
        if (_entityParent != null) {
            _entityParent.setInheritMembers(Boolean.TRUE.equals(event.getValue()));
        }
    }

    @UiHandler("_showInheritedMembersAnchor")
    void onClickShowInheritMembers(@Nonnull final ClickEvent event) {
        final Object source = event.getSource();
        // The clicked widget is passed to togglePopup; clicks before setEntityParent, or without a
        // child type, are ignored.
        if (source instanceof Widget && _entityParent != null && _childType != null) {
            new InheritsParentListOverlayPresenter.EntityMemberInheritsParentListOverlayPresenter().togglePopup(
                    _entityParent.getParentEntity().getId(), _childType, (Widget) source);
        }
    }

    @UiHandler("_showInheritedAdminsAnchor")
    void onClickShowInheritAdmins(@Nonnull final ClickEvent event) {
        final Object source = event.getSource();
        // Same guard as the members anchor, but it opens the admin list for the parent's id.
        if (source instanceof Widget && _entityParent != null && _childType != null) {
            new InheritsParentListOverlayPresenter.EntityAdminInheritsParentListOverlayPresenter().togglePopup(
                    _entityParent.getParentEntity().getId(), _childType, (Widget) source);
        }
    }


}
