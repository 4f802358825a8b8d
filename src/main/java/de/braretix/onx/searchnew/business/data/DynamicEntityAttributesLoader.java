/*
 * Builds a multimap from dynamic field names to string values for entity items, and writes it as
 * wildcard fields. Work happens in two passes that apply the same filter: only attributes that are
 * configured for the entity's type, marked searchable and have a stored value. The first pass,
 * collectIds, adds the person ids parsed from person-suggest values to the collector so those
 * persons are preloaded. The second pass, visit(EntityItem), translates each attribute's values
 * through the nested visitor. Selection values become option names in every available language,
 * person-suggest values become the full names of preloaded persons, and other inputs pass their
 * raw values through. Non-entity items yield an empty multimap.
 */
package de.braretix.onx.searchnew.business.data;

import com.google.common.base.Optional;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.Maps;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.attributes.ArithmeticOperationInput;
import de.braretix.onx.common.shared.model.attributes.DynamicAttributeConfig;
import de.braretix.onx.common.shared.model.attributes.DynamicAttributeId;
import de.braretix.onx.common.shared.model.attributes.EntityDynamicAttributesUtil;
import de.braretix.onx.common.shared.model.attributes.Input.InputVisitor;
import de.braretix.onx.common.shared.model.attributes.NumberInput;
import de.braretix.onx.common.shared.model.attributes.PersonSuggestInput;
import de.braretix.onx.common.shared.model.attributes.SearchConfiguration;
import de.braretix.onx.common.shared.model.attributes.SelectOptionMessage;
import de.braretix.onx.common.shared.model.attributes.SelectionInput;
import de.braretix.onx.common.shared.model.attributes.TextAreaInput;
import de.braretix.onx.common.shared.model.attributes.TextInput;
import de.braretix.onx.container.shared.model.EntityDynamicAttributeClientModel;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.IEntityDynamicAttribute;
import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.container.shared.server.model.EntityItem;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.searchnew.business.data.SearchDataServiceImpl.SearchPreloadedData;
import de.braretix.onx.searchnew.business.data.SearchDataServiceImpl.SearchPreloadedDataIdCollector;
import de.braretix.onx.searchnew.business.impl.JucoSolrInputDocument;

import java.util.Map;
import java.util.Map.Entry;

import javax.annotation.Nonnull;

final class DynamicEntityAttributesLoader
        extends AbstractItemBasedSolrDataLoader<ImmutableSetMultimap<String, String>> {

    /**
     * Shared singleton; the constructor is private.
     */
    public static final DynamicEntityAttributesLoader INSTANCE = new DynamicEntityAttributesLoader();

    private DynamicEntityAttributesLoader() {
    }

    @Override
    public void collectIds(final SearchPreloadedDataIdCollector idsCollector, final ItemsAndRootParents ids) {

        // Runs over every entity item of the batch before any visit, so the persons referenced by
        // attributes are known when data is preloaded.
        for (final EntityItem item : ids.entityItems()) {
            final DBEntity entity = item.getEntity();
            // get available attributes for type
            final ImmutableList<DynamicAttributeConfig> confAttributes = idsCollector.entityConfigService()
                    .getDynamicAttributesForType(entity.getType());
            // map set values for type
            final ImmutableMap<DynamicAttributeId, EntityDynamicAttributeClientModel> clientAttributeMap = Maps
                    .uniqueIndex(entity.getDynamicAttributes(), IEntityDynamicAttribute.TO_ATTRIBUTE_ID);
            // Iterates the type's configured attributes rather than the entity's stored ones, so
            // stored values without a configuration are ignored.
            for (final DynamicAttributeConfig confAttr : confAttributes) {

                // check against search config
                final DynamicAttributeId id = confAttr.getId();
                final SearchConfiguration searchConfig = confAttr.getSearchConfig();
                // This filter must stay in step with the one in visit; if it does not, visit could
                // need persons that were never collected.
                if (!searchConfig.isSearchable()) {
                    // skip
                    continue;
                }

                // check if attribute exists
                final EntityDynamicAttributeClientModel attribute = clientAttributeMap.get(id);
                if (attribute == null) {
                    // no value present
                    continue;
                }

                // Only PersonSuggestInput contributes ids, by parsing each stored value with
                // PersonId.PARSE; every other input type adds an empty set.
                idsCollector._additionalPersons.addAll(confAttr.getInput()
                        .accept(new InputVisitor<Iterable<PersonId>>() {

                            @Override
                            public Iterable<PersonId> visit(final SelectionInput input) {
                                return ImmutableSet.of();
                            }

                            @Override
                            public Iterable<PersonId> visit(final TextInput input) {
                                return ImmutableSet.of();
                            }

                            @Override
                            public Iterable<PersonId> visit(final TextAreaInput input) {
                                return ImmutableSet.of();
                            }

                            @Override
                            public Iterable<PersonId> visit(final PersonSuggestInput suggestInput) {
                                // The attribute comes from the enclosing loop, so only that
                                // entity's values for this attribute are parsed.
                                return FluentIterable.from(attribute.getValues()).transform(PersonId.PARSE);
                            }

                            @Override
                            public Iterable<PersonId> visit(final NumberInput numberInput) {
                                return ImmutableSet.of();
                            }

                            @Override
                            public Iterable<PersonId> visit(final ArithmeticOperationInput input) {
                                return ImmutableSet.of();
                            }

                        }));
            }
        }
    }

    /**
     * Turns one attribute's stored values into searchable strings, choosing the conversion from
     * the configured input type; one instance is created per attribute in visit.
     */
    private static final class EntityDynamicAttributesSearchFieldVisitor
            implements InputVisitor<ImmutableCollection<String>> {

        private final EntityType _entityType;
        private final EntityDynamicAttributeClientModel _attribute;
        /**
         * Supplies the language list, the i18n service and the persons preloaded during
         * collectIds.
         */
        private final SearchPreloadedData _preloadedData;

        private EntityDynamicAttributesSearchFieldVisitor(@Nonnull final SearchPreloadedData preloadedData,
                @Nonnull final EntityType entityType, @Nonnull final EntityDynamicAttributeClientModel attribute) {
            _preloadedData = preloadedData;
            _entityType = entityType;
            _attribute = attribute;
        }

        @Override
        public ImmutableSet<String> visit(final SelectionInput input) {
            // A set builder removes names that repeat across languages or options.
            final ImmutableSet.Builder<String> valueSet = ImmutableSet.builder();
            // For each available language, the messages for the attribute's selected values are
            // fetched and each message's name for its key is added. For example, one selected
            // option and two languages give two names, or one name if both translations match.
            for (final String language : _preloadedData.getAvailableLanguageCodes()) {
                final Map<String, SelectOptionMessage> messages = _preloadedData.i18nService()
                        .getSelectOptionMessagesForAttribute(_entityType, _attribute.getAttributeId(),
                                _attribute.getValues(), language);
                for (final Entry<String, SelectOptionMessage> message : messages.entrySet()) {
                    valueSet.add(message.getValue().name(message.getKey()));
                }
            }
            return valueSet.build();
        }

        @Override
        public ImmutableList<String> visit(final TextInput input) {
            // Text, text-area, number and arithmetic inputs pass their stored values through
            // unchanged.
            return _attribute.getValues();
        }

        @Override
        public ImmutableList<String> visit(final TextAreaInput input) {
            return _attribute.getValues();
        }

        @Override
        public ImmutableList<String> visit(final NumberInput numberInput) {
            return _attribute.getValues();
        }

        @Override
        public ImmutableList<String> visit(final ArithmeticOperationInput input) {
            return _attribute.getValues();
        }

        @Override
        public ImmutableSet<String> visit(final PersonSuggestInput suggestInput) {
            final ImmutableSet.Builder<String> result = ImmutableSet.builder();
            for (final String value : _attribute.getValues()) {
                // Each value is parsed back to a person id and looked up in the preloaded persons;
                // persons missing from that data contribute no name.
                final Optional<DBPerson> person = _preloadedData._additionalPersons.get(PersonId.parse(value));
                if (person.isPresent()) {
                    result.add(person.get().getFullName());
                }
            }
            return result.build();
        }

    }

    @Override
    protected ImmutableSetMultimap<String, String> visit(final SearchPreloadedData preloadedData,
            final EntityItem item) {

        final DBEntity entity = item.getEntity();

        // get available attributes for type
        final ImmutableList<DynamicAttributeConfig> confAttributes = preloadedData.getEntityConfigService()
                .getDynamicAttributesForType(entity.getType());
        // map set values for type
        final ImmutableList<EntityDynamicAttributeClientModel> dynamicAttributes = entity.getDynamicAttributes();
        // Same uniqueIndex as in collectIds, with the same exception on duplicate attribute ids.
        final ImmutableMap<DynamicAttributeId, EntityDynamicAttributeClientModel> clientAttributeMap = Maps
                .uniqueIndex(dynamicAttributes, IEntityDynamicAttribute.TO_ATTRIBUTE_ID);
        final ImmutableSetMultimap.Builder<String, String> result = ImmutableSetMultimap.builder();
        // Applies the same searchable and has-value filter as collectIds.
        for (final DynamicAttributeConfig confAttr : confAttributes) {

            // check against search config
            if (!confAttr.getSearchConfig().isSearchable()) {
                // skip
                continue;
            }

            // check if attribute exists
            final DynamicAttributeId id = confAttr.getId();
            final EntityDynamicAttributeClientModel attribute = clientAttributeMap.get(id);
            if (attribute == null) {
                // no value present
                continue;
            }

            // transform values into something searchable
            final InputVisitor<ImmutableCollection<String>> searchFieldVisitor = new EntityDynamicAttributesSearchFieldVisitor(
                    preloadedData, entity.getType(), attribute);
            // The config's input type picks the visitor method, so the same stored value can index
            // as a name, a translation or raw text.
            final ImmutableCollection<String> translatedValues = confAttr.getInput().accept(searchFieldVisitor);

            // The search field name is derived from the attribute id and entity type; putAll into
            // a set multimap drops repeated values.
            result.putAll(EntityDynamicAttributesUtil.toSearchFieldName(id, entity.getType()), translatedValues);

            // The facet field receives the raw stored values, not the translated ones: a selection
            // attribute indexes option names for search but its stored values for faceting.
            if (confAttr.getSearchConfig().isFacettingEnabled()) {
                result.putAll(EntityDynamicAttributesUtil.toFacetFieldName(id, entity.getType()),
                        attribute.getValues());
            }
        }
        return result.build();
    }

    @Override
    protected ImmutableSetMultimap<String, String> visitDefault(final SearchPreloadedData preloadedData,
            final Item<?> item) {
        // Only entity items carry these attributes, so every other item yields no fields.
        return ImmutableSetMultimap.of();
    }

    @Override
    protected void set(final JucoSolrInputDocument doc, final ImmutableSetMultimap<String, String> value) {
        // asMap groups the values by field name, so each name becomes one wildcard field holding
        // all of its values.
        doc.addWildcardField(value.asMap());
    }

}
