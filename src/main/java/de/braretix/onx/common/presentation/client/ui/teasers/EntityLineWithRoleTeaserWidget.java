/*
 * Teaser line for an entity that shows its icon, its name and, when there is room, a
 * comma-separated list of its roles. The order in the constructor matters. The image panel is a
 * provided UiField, so it is built and filled before createAndBindUi, and styles and role text are
 * applied after binding, once getWidget returns the bound HTMLPanel. Role text appears only when a
 * component model is given and its width is not NARROW. The first and last flags add position
 * styles for rendering in a list.
 */
package de.braretix.onx.common.presentation.client.ui.teasers;

import com.google.common.base.Joiner;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableSet;
import com.google.gwt.core.client.GWT;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiTemplate;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTMLPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Panel;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.onx.common.presentation.client.ui.EntityMemberRoleNameFunction;
import de.braretix.onx.common.shared.model.ComponentModel;
import de.braretix.onx.common.shared.util.Optionals;
import de.braretix.onx.components.presentation.client.ui.AnchorPanel;
import de.braretix.onx.container.presentation.client.EntityUtils;
import de.braretix.onx.container.presentation.client.ui.EntityIconCreator;
import de.braretix.onx.container.presentation.client.ui.EntityOverviewHandler;
import de.braretix.onx.container.shared.model.ComponentWidth;
import de.braretix.onx.container.shared.model.EntityBadgeWithRole;
import de.braretix.onx.container.shared.model.EntityInfo;
import de.braretix.onx.container.shared.model.EntityMemberRole;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class EntityLineWithRoleTeaserWidget extends Composite {

    @UiTemplate("templates/EntityLineWithRoleTeaserWidget.ui.xml")
    interface EntityLineWithRoleTeaserWidgetUIBinder
            extends UiBinder<HTMLPanel, EntityLineWithRoleTeaserWidget> {
    }

    private final static EntityLineWithRoleTeaserWidgetUIBinder UI_BINDER = GWT
            .create(EntityLineWithRoleTeaserWidgetUIBinder.class);

    /**
     * Provided to UiBinder, so it must be assigned before createAndBindUi.
     */
    @UiField(provided = true)
    Panel _imagePanel;

    @UiField
    SimplePanel _name;

    @UiField
    Label _role;

    public EntityLineWithRoleTeaserWidget(@Nonnull final EntityInfo teaser, final boolean first, final boolean last) {
        // An empty role set and a null model mean no role text is ever shown.
        this(teaser, first, last, ImmutableSet.<EntityMemberRole> of(), null);
    }

    public EntityLineWithRoleTeaserWidget(@Nonnull final EntityBadgeWithRole data, final boolean first, final boolean last,
            @Nullable final ComponentModel componentModel) {
        // Takes the entity and its roles from the badge data.
        this(data.getBadge(), first, last, data.getRoles(), componentModel);
    }

    private EntityLineWithRoleTeaserWidget(@Nonnull final EntityInfo teaser, final boolean first, final boolean last,
            @Nonnull final ImmutableSet<EntityMemberRole> roles, @Nullable final ComponentModel componentModel) {
        initEntityInfo(teaser, first, last, roles, componentModel);
        initEntityName(teaser);
    }

    private void initEntityInfo(@Nonnull final EntityInfo teaser, final boolean first, final boolean last,
            @Nonnull final ImmutableSet<EntityMemberRole> roles, @Nullable final ComponentModel componentModel) {
        final Widget icon = EntityIconCreator.DEFAULT.create(teaser);
        // A visible entity gets an anchor panel whose history token opens its overview; otherwise
        // the icon sits in a plain panel and cannot be clicked.
        if (teaser.isVisible()) {
            final AnchorPanel imageAnchor = new AnchorPanel();
            imageAnchor.setTargetHistoryToken(EntityOverviewHandler.token(teaser.getId()));
            _imagePanel = imageAnchor;
        } else {
            _imagePanel = new FlowPanel();
        }
        _imagePanel.add(icon);

        initWidget(UI_BINDER.createAndBindUi(this));

        // Styles:
        initStyles(first, last);

        // Example: a NARROW width, or no model, leaves the role label empty and adds no style. Any
        // other width adds "badge-with-roles" and joins the role names; absent names become null
        // and skipNulls drops them, so roles A and B with B unnamed show as "A".
        if (componentModel != null && componentModel.getPositionConfig().getWidth() != ComponentWidth.NARROW) {
            addStyleName("badge-with-roles");
            _role.setText(
                    Joiner.on(", ").skipNulls().join(FluentIterable.from(roles)
                            .transform(new EntityMemberRoleNameFunction(teaser.getType()))
                            .transform(Optionals.orNullFunction())));
        }

    }

    /**
     * Example: first and last both true adds "first", "last" and "only", which marks a one-item
     * list; only first true adds just "first".
     */
    private void initStyles(final boolean first, final boolean last) {
        if (first) {
            getWidget().addStyleName("first");
        }
        if (last) {
            getWidget().addStyleName("last");
        }
        if (first && last) {
            getWidget().addStyleName("only");
        }
    }

    private void initEntityName(@Nonnull final EntityInfo teaser) {
        // EntityUtils decides between a link and a plain label for the name.
        _name.setWidget(EntityUtils.createEntityNameLinkOrLabel(teaser, EntityUtils.EntityLinkOptions.create()));
    }

}
