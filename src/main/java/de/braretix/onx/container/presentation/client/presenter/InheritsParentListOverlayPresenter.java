/*
 * Shows, in an auto-hiding popup, the entities from which a child of a given type would inherit a
 * role when created below a given parent. The two nested subclasses only fix which role is asked
 * for. togglePopup either hides an open popup, or fetches the list from the entity member service
 * and shows it next to the anchor. Each entity is rendered by EntityUtils, so visible entities
 * become links to their overview and the others plain names.
 */
package de.braretix.onx.container.presentation.client.presenter;

import com.ellebex.toro.common.presentation.client.ErrorHandlingAsyncCallback;
import com.google.common.collect.ImmutableList;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.PopupPanel;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.onx.common.presentation.client.ClientFactoryImpl;
import de.braretix.onx.container.presentation.client.EntityUtils;
import de.braretix.onx.container.presentation.shared.EntityMemberRemoteServiceAsync;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityInfo;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.InheritsRole;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Overlay listing the entities from which an entity of a type created below a parent would inherit
 * members or admins. It opens below the widget that was clicked; a second click closes it.
 */
@ParametersAreNonnullByDefault
public abstract class InheritsParentListOverlayPresenter {

    /**
     * Fixed by the subclass and sent with every request.
     */
    private final InheritsRole _inheritsRole;

    /**
     * Auto-hide lets a click outside the popup close it as well, besides the second click handled
     * in togglePopup.
     */
    private final PopupPanel _popup = new PopupPanel(true);

    protected InheritsParentListOverlayPresenter(final InheritsRole inheritsRole) {
        _inheritsRole = inheritsRole;
        _popup.addStyleName("inherits-parent-list-overlay");
    }

    /**
     * For the inherited members.
     */
    public static final class EntityMemberInheritsParentListOverlayPresenter extends InheritsParentListOverlayPresenter {

        public EntityMemberInheritsParentListOverlayPresenter() {
            super(InheritsRole.INHERIT_MEMBERS);
        }
    }

    /**
     * For the inherited admins.
     */
    public static final class EntityAdminInheritsParentListOverlayPresenter extends InheritsParentListOverlayPresenter {

        public EntityAdminInheritsParentListOverlayPresenter() {
            super(InheritsRole.INHERIT_ADMINS);
        }
    }

    public void togglePopup(final EntityId parentId, final EntityType childType, final Widget anchor) {
        // An open popup is only hidden; no request is sent in that case.
        if (_popup.isShowing()) {
            _popup.hide();
            return;
        }
        // The content is rebuilt from the server answer on each opening, so it reflects the state
        // at the time of the click.
        service().getInheritParents(parentId, childType, _inheritsRole,
            new ErrorHandlingAsyncCallback<ImmutableList<EntityInfo>>() {

                @Override
                public void handleSuccess(final ImmutableList<EntityInfo> result) {
                    final FlowPanel content = new FlowPanel();
                    for (final EntityInfo entity : result) {
                        final FlowPanel line = new FlowPanel();
                        // The default options add no click handler beyond following the link.
                        line.add(EntityUtils.createEntityNameLinkOrLabel(entity, EntityUtils.EntityLinkOptions.create()));
                        content.add(line);
                    }
                    _popup.setWidget(content);
                    // The popup shows only once the answer has arrived. An empty result still
                    // opens it, with no lines.
                    _popup.showRelativeTo(anchor);
                }
            });
    }

    @Nonnull
    private static EntityMemberRemoteServiceAsync service() {
        // Looked up on each call from the shared client factory.
        return ClientFactoryImpl.INSTANCE.entityMemberClientFactory().clientService();
    }
}
