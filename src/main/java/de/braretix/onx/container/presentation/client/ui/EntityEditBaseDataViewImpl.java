/*
 * Builds an entity base data form in code: a name box, a description area, then one labelled input
 * for each dynamic attribute configured for the type. All of them go into _container, which
 * subclasses extend after this constructor runs. setBaseData remembers the given data and fills
 * the inputs from it. getBaseData writes the current inputs back onto that data's entity, or onto
 * a new entity if nothing was set, and rebuilds the attribute list. In this form each attribute
 * holds at most one value.
 */
package de.braretix.onx.container.presentation.client.ui;

import com.ellebex.toro.util.client.HostPropertiesMediator;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.TextArea;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.presentation.client.ui.form.DynamicAttributeInputView;
import de.braretix.onx.common.shared.i18n.BasicConstants;
import de.braretix.onx.common.shared.model.ClientEntityConfig;
import de.braretix.onx.common.shared.model.attributes.DynamicAttributeConfig;
import de.braretix.onx.common.shared.model.attributes.DynamicAttributeEditModel;
import de.braretix.onx.common.shared.model.attributes.DynamicAttributeId;
import de.braretix.onx.common.shared.util.StringUtil;
import de.braretix.onx.container.presentation.client.EntityClientFactory;
import de.braretix.onx.container.shared.model.EntityBaseData;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.db.DBEntity;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Form for the base data of an entity of one type, built in code: name, description and one input
 * per dynamic attribute configured for the type.
 */
@ParametersAreNonnullByDefault
public class EntityEditBaseDataViewImpl extends Composite implements EntityEditBaseDataView {

    protected final EntityType _type;
    protected final ClientFactory _clientFactory;
    /**
     * Protected so a subclass can append more widgets below the fields; it becomes this
     * composite's widget at the end of the constructor.
     */
    protected final FlowPanel _container = new FlowPanel();

    private final TextBox _name = new TextBox();
    private final TextArea _description = new TextArea();
    /**
     * Keyed by attribute id; the linked map keeps the configured order, which is also the order of
     * the attribute list built by getBaseData.
     */
    private final Map<DynamicAttributeId, DynamicAttributeInputView<String>> _attributeInputs = new LinkedHashMap<>();

    /**
     * The data last given to setBaseData. It is null until then, and getBaseData treats that as a
     * new entity with empty settings.
     */
    @Nullable
    private EntityBaseData _baseData;

    public EntityEditBaseDataViewImpl(final EntityType type, final ClientFactory clientFactory) {
        _type = type;
        _clientFactory = clientFactory;
        final BasicConstants basic = clientFactory.localizedMessages().basicConstants();
        final EntityClientFactory entityFactory = clientFactory.entityFactory();

        _container.addStyleName("entity-base-data");
        addField(basic.name(), _name);
        addField(basic.description(), _description);

        // With no config for the type, the form has only name and description.
        final ClientEntityConfig config = HostPropertiesMediator.getClientEntityConfig(type);
        if (config != null) {
            for (final DynamicAttributeConfig attributeConfig : config.getDynamicAttributesConfig()) {
                final DynamicAttributeInputView<String> input = entityFactory.getInputView(attributeConfig,
                    new DynamicAttributeInputView.Presenter<String>() {

                        @Override
                        public void onValueChanged(@Nullable final String value) {
                            // the value is read when the data is collected
                        }
                    }, type, null);
                // Stored by id, so setBaseData can find the input for an attribute of the loaded
                // data.
                _attributeInputs.put(attributeConfig.getId(), input);
                // The field label is the attribute's localized name for this type.
                addField(entityFactory.getDynamicAttributeMessages(type, attributeConfig.getId())
                    .name(attributeConfig.getId()), input.asWidget());
            }
        }
        initWidget(_container);
    }

    private void addField(final String label, final Widget input) {
        final FlowPanel field = new FlowPanel();
        field.addStyleName("entity-base-data-field");
        field.add(new Label(label));
        field.add(input);
        _container.add(field);
    }

    @Override
    public void setBaseData(final EntityBaseData baseData) {
        _baseData = baseData;
        final DBEntity entity = baseData.getEntity();
        _name.setValue(entity.getName());
        _description.setValue(entity.getDescription());
        // Clears every input first, so an attribute missing from the new data does not keep a
        // value from data set earlier.
        for (final DynamicAttributeInputView<String> input : _attributeInputs.values()) {
            input.setValue(null);
        }
        for (final DynamicAttributeEditModel attribute : baseData.getDynamicAttributes()) {
            final DynamicAttributeInputView<String> input = _attributeInputs.get(attribute.getId());
            // Attributes whose id has no input are skipped. An empty value list leaves the input
            // cleared. Only the first value is shown, so values [a, b] show a.
            if (input != null && !attribute.getValues().isEmpty()) {
                input.setValue(attribute.getValues().get(0));
            }
        }
    }

    @Override
    public EntityBaseData getBaseData() {
        // Type is set unconditionally. The name is trimmed, so " Team " becomes "Team", while the
        // description is kept as typed.
        final DBEntity entity = _baseData != null ? _baseData.getEntity() : new DBEntity();
        entity.setType(_type);
        entity.setName(_name.getValue().trim());
        entity.setDescription(_description.getValue());

        final ImmutableList.Builder<DynamicAttributeEditModel> attributes = ImmutableList.builder();
        for (final Map.Entry<DynamicAttributeId, DynamicAttributeInputView<String>> entry : _attributeInputs.entrySet()) {
            final String value = entry.getValue().getValue();
            // A value that StringUtil.isBlank rejects becomes an empty list, and any other value
            // becomes a one-element list; for example, x gives [x].
            attributes.add(new DynamicAttributeEditModel(entry.getKey(),
                StringUtil.isBlank(value) ? ImmutableList.<String> of() : ImmutableList.of(value)));
        }

        // With no data set, the visibility, join, join request and role sets are empty and the
        // tenant name is null. Otherwise they are taken from the data last set, and only the
        // entity and the attributes reflect the form.
        if (_baseData == null) {
            return new EntityBaseData(entity, ImmutableSet.<String> of(), ImmutableSet.<String> of(),
                ImmutableSet.<String> of(), ImmutableSet.<String> of(), ImmutableSet.<String> of(),
                attributes.build(), null);
        }
        return new EntityBaseData(entity, _baseData.getVisibility(), _baseData.getJoinOption(),
            _baseData.getJoinRequestOption(), _baseData.getModifyTitleRoles(), _baseData.getEntityEditRoles(),
            attributes.build(), _baseData.getTenantName());
    }
}
