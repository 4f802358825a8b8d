/*
 * Declares the client-side factory that entity screens use to reach remote services, localized
 * texts and per-type config, and to get ready-made views and presenters. Message and translation
 * getters are keyed by entity type and dynamic attribute id. The app-page methods come in three
 * forms: one takes loaded details, one loads them by id and reports through a callback, and one
 * takes only public data. Methods marked Nonnull must not return null, while the two current-id
 * getters may.
 */
package de.braretix.onx.container.presentation.client;

import com.ellebex.toro.client.mediator.PageTitleCallback;
import com.google.common.collect.ImmutableList;
import com.google.gwt.user.client.rpc.AsyncCallback;

import de.braretix.onx.common.presentation.client.presenter.EntityOptionsPresenter;
import de.braretix.onx.common.presentation.client.ui.EntityOptionsView;
import de.braretix.onx.common.presentation.client.ui.form.DynamicAttributeInputView;
import de.braretix.onx.common.presentation.client.ui.teasers.EntitySlideshowTeaserView;
import de.braretix.onx.common.shared.model.ClientEntityConfig;
import de.braretix.onx.common.shared.model.attributes.DynamicAttributeConfig;
import de.braretix.onx.common.shared.model.attributes.DynamicAttributeId;
import de.braretix.onx.common.shared.model.attributes.DynamicEntityAttributesMessages;
import de.braretix.onx.common.shared.model.attributes.SelectOptionMessage;
import de.braretix.onx.container.presentation.client.ui.EntityCreateBaseDataView;
import de.braretix.onx.container.presentation.client.ui.EntityCreatePopupHandler;
import de.braretix.onx.container.presentation.client.ui.EntityEditBaseDataView;
import de.braretix.onx.container.presentation.client.ui.JustEntityAppPage;
import de.braretix.onx.container.presentation.client.ui.model.SelectedTab;
import de.braretix.onx.container.presentation.shared.EntityConfigControllerAsync;
import de.braretix.onx.container.presentation.shared.EntityControllerAsync;
import de.braretix.onx.container.presentation.shared.EntityEditRemoteServiceAsync;
import de.braretix.onx.container.shared.i18n.EntityConstants;
import de.braretix.onx.container.shared.i18n.EntityMessages;
import de.braretix.onx.container.shared.model.EntityDetails;
import de.braretix.onx.container.shared.model.EntityDetailsPublicData;
import de.braretix.onx.container.shared.model.EntityDynamicAttributeClientModel;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityType;

import java.util.Map;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface EntityClientFactory {

    @Nonnull
    EntityConfigControllerAsync entityConfigController();

    /**
     * Callback form of getDynamicAttributeMessages; in EntityClientFactoryImpl the callback's
     * onSuccess runs before this method returns.
     */
    void withDynamicAttributeMessages(EntityType entityType, DynamicAttributeId id,
            AsyncCallback<DynamicEntityAttributesMessages> msgCallback);

    @Nonnull
    DynamicEntityAttributesMessages getDynamicAttributeMessages(EntityType entityType, DynamicAttributeId attributeId);

    /**
     * May return null, so callers must check before using the id.
     */
    @CheckForNull
    public EntityId getCurrentLayoutEntityId();

    /**
     * May also return null; callers check before use.
     */
    @CheckForNull
    public EntityId getCurrentEntityId();

    /**
     * The input widget is chosen by the kind of input in the attribute config;
     * personSuggestPopupStyle is the only parameter allowed to be null.
     */
    @Nonnull
    DynamicAttributeInputView<String> getInputView(DynamicAttributeConfig config,
            DynamicAttributeInputView.Presenter<String> presenter, EntityType entityType,
            @Nullable String personSuggestPopupStyle);

    /**
     * The map is keyed by the raw selectable value and gives the message object that supplies that
     * value's label.
     */
    @Nonnull
    Map<String, SelectOptionMessage> getSelectableValueTranslations(EntityType type, DynamicAttributeId attributeId,
            ImmutableList<String> values);

    @Nonnull
    EntityConstants entityConstants(EntityType type);

    @Nonnull
    EntityMessages entityMessages(EntityType type);

    @Nonnull
    ClientEntityConfig entityConfig(EntityType type);

    /**
     * Returns all of the attribute's values as one display string; the implementation joins the
     * translated names with a comma and a space.
     */
    @Nonnull
    String getDynamicAttributeTranslation(EntityType type, EntityDynamicAttributeClientModel attribute);

    @Nonnull
    EntitySlideshowTeaserView getEntitySlideshowTeaserView(EntitySlideshowTeaserView.Presenter presenter);

    @Nonnull
    EntityCreateBaseDataView getEntityCreateBaseDataView(EntityType type,
            EntityCreatePopupHandler entityCreatePopupHandler);

    @Nonnull
    EntityEditBaseDataView getEntityEditBaseDataView(EntityType type);

    @Nonnull
    EntityControllerAsync controller();

    @Nonnull
    EntityMediator mediator();

    @Nonnull
    EntityEditRemoteServiceAsync entityEditRemoteService();

    @Nonnull
    EntityOptionsPresenter entityOptionsPresenter();

    /**
     * Builds or reuses the app page for fully loaded details and opens the given main tab.
     */
    @Nonnull
    public JustEntityAppPage getJustEntityAppPage(EntityDetails entityDetails, SelectedTab mainTabType,
            PageTitleCallback currentPageTitleCallback);

    /**
     * Asynchronous variant that first loads the details for the id; the page is delivered through
     * the callback rather than returned.
     */
    public void getJustEntityAppPage(EntityId entityId, SelectedTab mainTabType,
            PageTitleCallback currentPageTitleCallback, AsyncCallback<JustEntityAppPage> callback);

    /**
     * Variant for an entity whose full details are not visible, so no main tab is chosen.
     */
    @Nonnull
    public JustEntityAppPage getJustEntityAppPage(final EntityDetailsPublicData entityDetailsPublicData,
            final PageTitleCallback currentPageTitleCallback);

    @Nonnull
    EntityOptionsView getEntityOptionsView();
}
