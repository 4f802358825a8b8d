/*
 * Implements the entity client factory. It sets up RPC proxies for entity config and editing, and
 * caches localized message objects for dynamic attributes and their selectable values in static
 * maps shared by all instances. It also picks input views for attribute configs and keeps one
 * lazily built app page per factory, which is pointed at a new entity on each request. Most view
 * and presenter getters build a new object on every call from the ClientFactory passed to the
 * constructor. The mediator and controller getters return the EntityMediator singleton, and the
 * current-id getters read from it.
 */
package de.braretix.onx.container.presentation.client;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.ellebex.toro.client.mediator.PageTitleCallback;
import com.ellebex.toro.common.shared.util.UrlUtil;
import com.ellebex.toro.util.client.HostPropertiesMediator;
import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;
import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.AsyncCallback;

import de.braretix.gwt.i18n.dynamic.client.AbstractDynamicI18n;
import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.presentation.client.presenter.EntityOptionsPresenter;
import de.braretix.onx.common.presentation.client.ui.EntityOptionsView;
import de.braretix.onx.common.presentation.client.ui.EntityOptionsViewImpl;
import de.braretix.onx.common.presentation.client.ui.form.DynamicAttributeInputView;
import de.braretix.onx.common.presentation.client.ui.form.impl.ArithmeticOperationInputView;
import de.braretix.onx.common.presentation.client.ui.form.impl.DropDownInputView;
import de.braretix.onx.common.presentation.client.ui.form.impl.TextAreaInputView;
import de.braretix.onx.common.presentation.client.ui.form.impl.TextInputView;
import de.braretix.onx.common.presentation.client.ui.teasers.EntitySlideshowTeaserView;
import de.braretix.onx.common.presentation.client.ui.teasers.EntitySlideshowTeaserViewImpl;
import de.braretix.onx.common.shared.i18n.EntityTranslationUtil;
import de.braretix.onx.common.shared.model.ClientEntityConfig;
import de.braretix.onx.common.shared.model.attributes.ArithmeticOperationInput;
import de.braretix.onx.common.shared.model.attributes.DynamicAttributeConfig;
import de.braretix.onx.common.shared.model.attributes.DynamicAttributeId;
import de.braretix.onx.common.shared.model.attributes.DynamicEntityAttributesMessages;
import de.braretix.onx.common.shared.model.attributes.Input;
import de.braretix.onx.common.shared.model.attributes.NumberInput;
import de.braretix.onx.common.shared.model.attributes.PersonSuggestInput;
import de.braretix.onx.common.shared.model.attributes.SelectOptionMessage;
import de.braretix.onx.common.shared.model.attributes.SelectionInput;
import de.braretix.onx.common.shared.model.attributes.TextAreaInput;
import de.braretix.onx.common.shared.model.attributes.TextInput;
import de.braretix.onx.container.presentation.client.ui.EntityCreateBaseDataView;
import de.braretix.onx.container.presentation.client.ui.EntityCreateBaseDataViewImpl;
import de.braretix.onx.container.presentation.client.ui.EntityCreatePopupHandler;
import de.braretix.onx.container.presentation.client.ui.EntityEditBaseDataView;
import de.braretix.onx.container.presentation.client.ui.EntityEditBaseDataViewImpl;
import de.braretix.onx.container.presentation.client.ui.JustEntityAppPage;
import de.braretix.onx.container.presentation.client.ui.model.SelectedTab;
import de.braretix.onx.container.presentation.shared.EntityConfigController;
import de.braretix.onx.container.presentation.shared.EntityConfigControllerAsync;
import de.braretix.onx.container.presentation.shared.EntityEditRemoteService;
import de.braretix.onx.container.presentation.shared.EntityEditRemoteServiceAsync;
import de.braretix.onx.container.shared.i18n.EntityConstants;
import de.braretix.onx.container.shared.i18n.EntityMessages;
import de.braretix.onx.container.shared.model.EntityDetails;
import de.braretix.onx.container.shared.model.EntityDetailsNotVisibleException;
import de.braretix.onx.container.shared.model.EntityDetailsPublicData;
import de.braretix.onx.container.shared.model.EntityDynamicAttributeClientModel;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityTab;
import de.braretix.onx.container.shared.model.EntityType;

import java.util.Arrays;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class EntityClientFactoryImpl implements EntityClientFactory {

    /**
     * Map for caching already loaded Attribute Messages, keyed by the attribute translation key.
     */
    private static final Map<String, DynamicEntityAttributesMessages> ENTITY_ATTRIBUTES_MAP = Maps.newHashMap();
    /**
     * Second cache, keyed by an attribute's full value-key prefix; each entry maps a raw
     * selectable value to its message object. Because it is static, it lasts as long as the loaded
     * client and grows with every new value seen.
     */
    private static final Map<String, Map<String, SelectOptionMessage>> ENTITY_ATTRIBUTE_VALUE_TRANSLATIONS =
        Maps.newHashMap();
    /**
     * Placed between translated values when they are shown as one string, so two values come out
     * as "first, second".
     */
    private static final String VALUE_SEPARATOR = ", ";

    /**
     * GWT.create builds the RPC proxy here; its service address is set in the constructor.
     */
    private final EntityConfigControllerAsync _entityConfigController =
        GWT.<EntityConfigControllerAsync> create(EntityConfigController.class);

    private final EntityEditRemoteServiceAsync _entityEditRemoteService =
        GWT.<EntityEditRemoteServiceAsync> create(EntityEditRemoteService.class);

    /**
     * Instance field initializers run before this body, so both proxies already exist when their
     * service URLs are set to "/entityConfig" and "/entityEdit".
     */
    public EntityClientFactoryImpl(final ClientFactory clientFactory) {
        UrlUtil.setRemoteServiceUrl(_entityConfigController, "/entityConfig");
        UrlUtil.setRemoteServiceUrl(_entityEditRemoteService, "/entityEdit");
        _clientFactory = clientFactory;
    }

    /**
     * Assigned in the constructor and handed on to the create and edit views, the options view and
     * presenter, and the app page.
     */
    private final ClientFactory _clientFactory;

    @Override
    public EntityConfigControllerAsync entityConfigController() {
        return _entityConfigController;
    }

    /**
     * Answers synchronously from getDynamicAttributeMessages: onSuccess is called before this
     * method returns, and onFailure is never called.
     */
    @Override
    public void withDynamicAttributeMessages(final EntityType entityType, final DynamicAttributeId id,
            final AsyncCallback<DynamicEntityAttributesMessages> msgCallback) {
        msgCallback.onSuccess(getDynamicAttributeMessages(entityType, id));
    }

    /**
     * Returns one messages object per translation key and creates it on first use. The GWT.create
     * result is cast to AbstractDynamicI18n so it can be given the key prefix, which requires the
     * generated class to extend it. Later calls with the same entity type and attribute id get the
     * same cached instance.
     */
    @Override
    public DynamicEntityAttributesMessages getDynamicAttributeMessages(final EntityType entityType,
            final DynamicAttributeId attributeId) {
        String translationKey = EntityTranslationUtil.getEntityTypeAttributesKeyPart(entityType, attributeId);
        if (ENTITY_ATTRIBUTES_MAP.containsKey(translationKey)) {
            return ENTITY_ATTRIBUTES_MAP.get(translationKey);
        }
        DynamicEntityAttributesMessages dynamicAttributesMessages =
            GWT.create(DynamicEntityAttributesMessages.class);
        ((AbstractDynamicI18n) dynamicAttributesMessages).setKeyPrefix(translationKey);
        ENTITY_ATTRIBUTES_MAP.put(translationKey, dynamicAttributesMessages);
        return dynamicAttributesMessages;
    }

    /**
     * Chooses the view by visiting the config's input. Number inputs get the plain text view and
     * person-suggest inputs get the text-area view; only selection inputs need translated labels.
     */
    @Override
    public DynamicAttributeInputView<String> getInputView(final DynamicAttributeConfig config,
            final DynamicAttributeInputView.Presenter<String> presenter, final EntityType entityType,
            @Nullable final String personSuggestPopupStyle) {

        DynamicAttributeInputView<String> input = config.getInput().accept(
            new Input.InputVisitor<DynamicAttributeInputView<String>>() {

            @Override
            public DynamicAttributeInputView<String> visit(final SelectionInput multiInput) {
                // Option labels come from the cached map, which holds every value seen so far for
                // this attribute.
                final Map<String, SelectOptionMessage> valueTranslations =
                    getSelectableValueTranslations(entityType, config.getId(), multiInput.getValues());

                // The drop-down receives both the selection input and the label map.
                return new DropDownInputView(presenter, multiInput, valueTranslations);
            }

            @Override
            public DynamicAttributeInputView<String> visit(final TextInput textInput) {
                return new TextInputView(presenter);
            }

            @Override
            public DynamicAttributeInputView<String> visit(final TextAreaInput textAreaInput) {
                return new TextAreaInputView(presenter);
            }

            @Override
            public DynamicAttributeInputView<String> visit(final NumberInput numberInput) {
                return new TextInputView(presenter);
            }

            @Override
            public DynamicAttributeInputView<String> visit(final ArithmeticOperationInput input) {
                return new ArithmeticOperationInputView(presenter);
            }

            @Override
            public DynamicAttributeInputView<String> visit(final PersonSuggestInput suggestInput) {
                return new TextAreaInputView(presenter);
            }
        });

        return input;
    }

    @Override
    public EntityConstants entityConstants(final EntityType type) {
        return I18nMediator.getEntityConstantsByEntityType(type);
    }

    @Override
    public EntityMessages entityMessages(final EntityType type) {
        return I18nMediator.getEntityMessagesByEntityType(type);
    }

    @Override
    public ClientEntityConfig entityConfig(final EntityType type) {
        return HostPropertiesMediator.getClientEntityConfig(type);
    }

    /**
     * Builds keys as "Entity/Attributes/" + key part + "/values/" + value. With values ["x","y"],
     * the map for that prefix gets entries "x" and "y", each a message object whose key prefix is
     * the value prefix followed by the value. A value already in the map is replaced by a new
     * message object. The same map instance is returned and cached, so callers share it and later
     * calls for the same attribute add to it.
     */
    @Override
    public Map<String, SelectOptionMessage>
        getSelectableValueTranslations(final EntityType type, final DynamicAttributeId attributeId,
                final ImmutableList<String> values) {
        String attributePrefix = "Entity/Attributes/"
            + EntityTranslationUtil.getEntityTypeAttributesKeyPart(type, attributeId) + "/values/";

        // Cached per attribute prefix: once a map exists, later calls add the values passed in to it.
        final Map<String, SelectOptionMessage> cachedTranslations =
            ENTITY_ATTRIBUTE_VALUE_TRANSLATIONS.get(attributePrefix);

        Map<String, SelectOptionMessage> translations = cachedTranslations != null
            ? cachedTranslations : Maps.<String, SelectOptionMessage> newHashMap();
        // With an empty values list no entries are added, but an empty map is still cached for the
        // prefix.
        for (String value : values) {
            final String translationKey = attributePrefix + value;

            final SelectOptionMessage message = GWT.create(SelectOptionMessage.class);
            ((AbstractDynamicI18n) message).setKeyPrefix(translationKey);

            translations.put(value, message);
        }

        // This matters only when no cached map existed; for a cached map it puts back the same
        // instance.
        ENTITY_ATTRIBUTE_VALUE_TRANSLATIONS.put(attributePrefix, translations);

        return translations;
    }

    /**
     * Looks each value up in the map just filled by getSelectableValueTranslations, so every
     * non-null value has an entry, and message.name(value) supplies the label. Values with no
     * message are kept as they are. Example: values ["x","y"] give name("x") + ", " + name("y").
     */
    @Override
    public String getDynamicAttributeTranslation(final EntityType type,
            final EntityDynamicAttributeClientModel dynamicAttribute) {

        final Map<String, SelectOptionMessage> translations =
            getSelectableValueTranslations(type, dynamicAttribute.getAttributeId(), dynamicAttribute.getValues());

        return Joiner.on(VALUE_SEPARATOR).join(
            Iterables.transform(dynamicAttribute.getValues(), new Function<String, String>() {

            @Override
            public String apply(final String value) {
                if (value != null) { // theoretically could be <null>?
                    final SelectOptionMessage message = translations.get(value);

                    if (message != null) {
                        return message.name(value);
                    }
                }
                return value;
            }
        }));
    }

    @Override
    public EntitySlideshowTeaserView getEntitySlideshowTeaserView(final EntitySlideshowTeaserView.Presenter presenter) {
        return new EntitySlideshowTeaserViewImpl(presenter);
    }

    /**
     * The create and edit views both get the shared ClientFactory; only the create view also gets
     * the popup handler.
     */
    @Override
    public EntityCreateBaseDataView getEntityCreateBaseDataView(final EntityType type,
            final EntityCreatePopupHandler entityCreatePopupHandler) {
        return new EntityCreateBaseDataViewImpl(type, _clientFactory, entityCreatePopupHandler);
    }

    @Override
    public EntityEditBaseDataView getEntityEditBaseDataView(final EntityType type) {
        return new EntityEditBaseDataViewImpl(type, _clientFactory);
    }

    /**
     * Returns the EntityMediator singleton. getCurrentLayoutEntityId and getCurrentEntityId
     * delegate to it, so the ids reflect what the mediator holds when they are called.
     */
    @Override
    public EntityMediator controller() {
        return EntityMediator.getInstance();
    }

    @Override
    public EntityEditRemoteServiceAsync entityEditRemoteService() {
        return _entityEditRemoteService;
    }

    @Override
    public EntityOptionsPresenter entityOptionsPresenter() {
        return new EntityOptionsPresenter(_clientFactory);
    }

    @Override
    public EntityId getCurrentLayoutEntityId() {
        return controller().getCurrentLayoutEntityId();
    }

    @Override
    public EntityId getCurrentEntityId() {
        return controller().getCurrentEntityId();
    }

    /**
     * One page per factory instance, created on first request by either overload that builds a
     * page and reused after that.
     */
    private JustEntityAppPage _entityAppPage;

    /**
     * setEntity points the shared page at the new entity, so any caller still holding the page
     * sees the newly set entity.
     */
    @Override
    public JustEntityAppPage getJustEntityAppPage(final EntityDetails entityDetails,
            final SelectedTab mainTabType, final PageTitleCallback currentPageTitleCallback) {

        if (_entityAppPage == null) {
            _entityAppPage = new JustEntityAppPage(_clientFactory);
        }
        _entityAppPage.setEntity(entityDetails, mainTabType, currentPageTitleCallback);
        return _entityAppPage;
    }

    @Override
    public void getJustEntityAppPage(final EntityId entityId, final SelectedTab mainTabType,
            final PageTitleCallback currentPageTitleCallback, final AsyncCallback<JustEntityAppPage> callback) {
        // The mediator loads the details; both the result and any failure are turned into calls on
        // the caller's callback.
        controller().getDetailsById(entityId, new AsyncCallback<EntityDetails>() {

            @Override
            public void onFailure(final Throwable t) {
                // Details that exist but are not visible still produce a page. The exception
                // itself goes to the public-data overload, which requires it to be an
                // EntityDetailsPublicData. The page title is then set to the name the exception
                // carries, after the callback has already run.
                if (t instanceof EntityDetailsNotVisibleException) {
                    EntityDetailsNotVisibleException entityException = (EntityDetailsNotVisibleException) t;
                    callback.onSuccess(getJustEntityAppPage(entityException, currentPageTitleCallback));
                    currentPageTitleCallback.setPageTitle(entityException.getName());
                } else {
                    // Any other failure goes to the caller unchanged, and no page is built.
                    callback.onFailure(t);
                }
            }

            @Override
            public void onSuccess(final EntityDetails result) {
                callback.onSuccess(getJustEntityAppPage(result, mainTabType, currentPageTitleCallback));
            }
        });
    }

    @Override
    public JustEntityAppPage getJustEntityAppPage(final EntityDetailsPublicData entity,
            final PageTitleCallback currentPageTitleCallback) {

        if (_entityAppPage == null) {
            _entityAppPage = new JustEntityAppPage(_clientFactory);
        }
        _entityAppPage.setEntity(entity, currentPageTitleCallback);
        return _entityAppPage;
    }

    @Override
    public EntityOptionsView getEntityOptionsView() {
        return new EntityOptionsViewImpl(_clientFactory);
    }

    @Override
    public EntityMediator mediator() {
        return EntityMediator.getInstance();
    }

    /**
     * Value key made of an entity id, a tab and the context hierarchy list; two keys are equal
     * when all three parts are equal, position by position, nulls included.
     */
    @ParametersAreNonnullByDefault
    private static final class EntityTabWidgetCacheKey {

        private final EntityId _id;
        private final EntityTab _tab;
        private final ImmutableList<EntityId> _contextHierarchy;

        private EntityTabWidgetCacheKey(
            final EntityId id,
            final EntityTab tab,
            final ImmutableList<EntityId> contextHierarchy)
        {
            _id = id;
            _tab = tab;
            _contextHierarchy = contextHierarchy;
        }

        @Override
        public boolean equals(final Object obj) {
            // Arrays.equals compares the two field arrays element by element with equals, so
            // equality depends on the three fields in order.
            return this == obj || obj instanceof EntityTabWidgetCacheKey
                && Arrays.equals(hashObjects(), ((EntityTabWidgetCacheKey) obj).hashObjects());
        }

        @Nonnull
        private Object[] hashObjects() {
            return new Object[] { _id, _tab, _contextHierarchy };
        }

        @Override
        public int hashCode() {
            // Objects.hashCode(Object...) hashes the same array, which keeps hashCode consistent
            // with equals.
            return Objects.hashCode(hashObjects());
        }

        @Override
        public String toString() {
            // Prints the three fields by name.
            return MoreObjects.toStringHelper(this)
                .add("id", _id)
                .add("tab", _tab)
                .add("contextHierarchy", _contextHierarchy)
                .toString();
        }
    }
}
