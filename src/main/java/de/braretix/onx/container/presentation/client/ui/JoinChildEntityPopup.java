/*
 * Fetches the first page of an entity's child entities together with the user's membership in
 * each, and opens a modal listing them only when that list has entries. Each line shows the
 * child's name and, in its action slot, either an OK icon if the user holds roles there or a
 * sign-in anchor. The anchor sends a join request and, on success, replaces itself with the same
 * OK icon. All remote calls go through the entity member service taken from the shared client
 * factory, with error handling left to ErrorHandlingAsyncCallback.
 */
package de.braretix.onx.container.presentation.client.ui;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.ellebex.toro.common.presentation.client.ErrorHandlingAsyncCallback;
import com.github.gwtbootstrap.client.ui.Icon;
import com.github.gwtbootstrap.client.ui.base.IconAnchor;
import com.github.gwtbootstrap.client.ui.constants.IconType;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.SimplePanel;

import de.braretix.onx.common.presentation.client.ClientFactoryImpl;
import de.braretix.onx.common.presentation.client.ui.JCModalBox;
import de.braretix.onx.common.shared.util.CollectionUtil;
import de.braretix.onx.container.presentation.client.EntityUtils;
import de.braretix.onx.container.presentation.shared.EntityMemberRemoteServiceAsync;
import de.braretix.onx.container.shared.i18n.EntityConstants;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityMembershipInfo;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.JoinChildEntityViewData;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Offered after joining an entity: lists its child entities so the user can join them too. Child
 * entities the user is a member of already are marked.
 */
@ParametersAreNonnullByDefault
public final class JoinChildEntityPopup {

    /**
     * The popup shows at most this many child entities.
     */
    private static final int MAX_CHILDREN = 20;

    private JoinChildEntityPopup() {
    }

    /**
     * Loads the child entities of the entity and opens the popup if there is one.
     */
    public static void showIfHasChildEntityToJoin(final EntityId entityId, final EntityType entityType) {
        // Offset 0 and limit MAX_CHILDREN, so children past the first twenty are never fetched or
        // listed.
        service().getJoinChildEntityViewData(entityId, entityType, 0, MAX_CHILDREN,
            new ErrorHandlingAsyncCallback<JoinChildEntityViewData>() {

                @Override
                public void handleSuccess(final JoinChildEntityViewData result) {
                    // Nothing is opened when the result holds no child entities, so the user sees
                    // nothing at all.
                    if (!CollectionUtil.isEmpty(result.getEntityMembershipInfos())) {
                        show(result);
                    }
                }
            });
    }

    private static void show(final JoinChildEntityViewData data) {
        final EntityType childType = data.getChildType();
        // The title and texts are looked up for the child type, so their wording matches that type
        // rather than the parent's.
        final EntityConstants entityConstants = I18nMediator.getEntityConstantsByEntityType(childType);
        final JCModalBox modalBox = new JCModalBox(entityConstants.childEntities(childType));
        final FlowPanel list = new FlowPanel();
        list.addStyleName("join-child-entity-list");
        for (final EntityMembershipInfo child : data.getEntityMembershipInfos()) {
            list.add(createLine(child));
        }
        modalBox.getContent().add(list);
        // The only button closes the box; joins already made stay in effect.
        modalBox.addCancelLink(I18nMediator.BASIC_CONSTANTS.close());
        modalBox.show();
    }

    private static FlowPanel createLine(final EntityMembershipInfo child) {
        final FlowPanel line = new FlowPanel();
        line.addStyleName("join-child-entity");
        line.add(EntityUtils.createEntityNameLinkOrLabel(child.getEntityInfo(), EntityUtils.EntityLinkOptions.create()));

        final SimplePanel action = new SimplePanel();
        action.addStyleName("join-child-entity-action");
        // Membership is read from the role list: any role counts as already joined.
        if (!child.getMemberRoles().isEmpty()) {
            action.setWidget(new Icon(IconType.OK));
        } else {
            final IconAnchor join = new IconAnchor();
            join.setIcon(IconType.SIGNIN);
            // The anchor is swapped out only in handleSuccess, so after a failed request it stays
            // and can be clicked again.
            join.addClickHandler(event -> service().joinEntity(child.getEntityInfo().getId(),
                new ErrorHandlingAsyncCallback<Void>() {

                    @Override
                    public void handleSuccess(final Void result) {
                        // Replaces the anchor in the same slot, so the line then looks like the
                        // line of a child the user had already joined.
                        action.setWidget(new Icon(IconType.OK));
                    }
                }));
            action.setWidget(join);
        }
        line.add(action);
        return line;
    }

    @Nonnull
    private static EntityMemberRemoteServiceAsync service() {
        // Looked up on every call instead of being kept in a field.
        return ClientFactoryImpl.INSTANCE.entityMemberClientFactory().clientService();
    }
}
