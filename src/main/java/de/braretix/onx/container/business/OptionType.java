/*
 * Turns nodes of a parsed configuration file into typed Java values. Each conversion is an
 * OptionType whose convert method runs the subclass's convertInternal, then an optional validator,
 * and reports any failure as an OptionTypeException carrying the node's file position. Scalar
 * types read a single node. Composite types such as ranges, inputs, filter lists and start-page
 * layouts take a MapNode apart with readRequiredFromMap, readOptionalFromMap and
 * readFromMapWithDefault, handing each value to another OptionType. Factory methods build enum,
 * list, set, map and optional types from element types, so converters nest to any depth; instances
 * hold only final fields, so the static constants can be shared.
 */
package de.braretix.onx.container.business;

import static de.braretix.onx.common.shared.model.attributes.ArithmeticOperationInput.createFromFieldNames;
import static de.braretix.onx.common.shared.model.attributes.SearchConfiguration.NOT_SEARCHABLE;
import static de.braretix.onx.common.shared.model.attributes.TextInput.DEFAULT_TEXT_INPUT;
import static java.lang.Boolean.FALSE;
import static java.lang.Boolean.TRUE;

import com.google.common.base.MoreObjects;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;

import de.braretix.onx.authorization.business.PersonRole;
import de.braretix.onx.common.business.configfile.ConfFilePosition;
import de.braretix.onx.common.business.configfile.ConfJsonNode;
import de.braretix.onx.common.business.configfile.LoadConfigFileException;
import de.braretix.onx.common.business.configfile.model.EntityVersionReviewerConfigModel;
import de.braretix.onx.common.business.configfile.model.ExternalAppConfigModel;
import de.braretix.onx.common.business.configfile.model.InitialVisibility;
import de.braretix.onx.common.business.configfile.nodes.ListNode;
import de.braretix.onx.common.business.configfile.nodes.MapNode;
import de.braretix.onx.common.business.configfile.nodes.NullNode;
import de.braretix.onx.common.business.configfile.nodes.StringNode;
import de.braretix.onx.common.shared.model.attributes.AbstractTextInput;
import de.braretix.onx.common.shared.model.attributes.ArithmeticOperationInput.Operator;
import de.braretix.onx.common.shared.model.attributes.DynamicAttributeConfig;
import de.braretix.onx.common.shared.model.attributes.DynamicAttributeId;
import de.braretix.onx.common.shared.model.attributes.Input;
import de.braretix.onx.common.shared.model.attributes.InputType;
import de.braretix.onx.common.shared.model.attributes.NumberInput;
import de.braretix.onx.common.shared.model.attributes.PersonSuggestInput;
import de.braretix.onx.common.shared.model.attributes.Range;
import de.braretix.onx.common.shared.model.attributes.SearchConfiguration;
import de.braretix.onx.common.shared.model.attributes.SelectionInput;
import de.braretix.onx.common.shared.model.attributes.TextAreaInput;
import de.braretix.onx.common.shared.model.attributes.TextInput;
import de.braretix.onx.common.shared.util.Numbers;
import de.braretix.onx.container.shared.model.ChildEntityTeaserSortType;
import de.braretix.onx.container.shared.model.ComponentPosition;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityTab;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.EntityVersionReleaseDataOption;
import de.braretix.onx.container.shared.model.teasers.TeaserType;
import de.braretix.onx.container.shared.model.util.EntityTabUtils;
import de.braretix.onx.person.shared.model.startpage.EntityTeaserStartpageComponentConf;
import de.braretix.onx.person.shared.model.startpage.StartpageComponentConf;
import de.braretix.onx.person.shared.model.startpage.StartpageComponentType;
import de.braretix.onx.person.shared.model.startpage.StaticStartpageComponentConf;
import de.braretix.onx.searchnew.business.AllowedFieldSearchVisitor;
import de.braretix.onx.searchnew.business.SearchField;
import de.braretix.onx.searchnew.business.SearchFieldUtil;
import de.braretix.onx.searchnew.shared.model.FilterType;
import de.braretix.onx.searchnew.shared.model.FilterTypes;
import de.braretix.onx.searchnew.shared.model.SearchContext;
import de.braretix.onx.searchnew.shared.model.SearchProviderId;
import de.braretix.onx.searchnew.shared.model.SearchTextBoxFilterId;
import de.braretix.onx.searchnew.shared.model.SearchTextBoxFilterListModel;
import de.braretix.onx.searchnew.shared.model.SearchTextBoxFilterModel;
import de.braretix.onx.searchnew.shared.model.StaticFilterType;
import de.braretix.onx.workstream.shared.model.WorkstreamFilterContext;
import de.braretix.onx.workstream.shared.model.WorkstreamFilterId;
import de.braretix.onx.workstream.shared.model.WorkstreamFilterListModel;
import de.braretix.onx.workstream.shared.model.WorkstreamFilterMessageType;
import de.braretix.onx.workstream.shared.model.WorkstreamFilterModel;
import de.braretix.onx.workstream.shared.util.WorkstreamFilterMessageTypes;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.lang.math.NumberRange;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A converter from one configuration node to a value of type T. Subclasses implement only
 * convertInternal; going through convert instead is what adds validation and position-tagged error
 * wrapping.
 */
public abstract class OptionType<T> {

    public static final OptionType<Boolean> BOOL_TYPE = new OptionType<Boolean>() {
        @Override
        public Boolean convertInternal(ConfJsonNode o) {
            // A runtime exception thrown by assertBoolean for a node of another kind is reported
            // by convert at this node's position.
            return o.assertBoolean().getValue();
        }
    };

    public static final OptionType<Long> LONG_TYPE = new OptionType<Long>() {
        @Override
        public Long convertInternal(ConfJsonNode o) {
            // The numeric node yields a BigDecimal, and longValue narrows it without raising an
            // error. It drops any fraction (2.9 becomes 2) and keeps only the low 64 bits of
            // values beyond the long range.
            return o.assertNumber().getValue().longValue();
        }
    };

    public static final OptionType<Integer> INT_TYPE = new OptionType<Integer>() {
        @Override
        public Integer convertInternal(ConfJsonNode o) {
            // Same narrowing, to int: 7.5 becomes 7, and a value such as 3000000000 wraps to
            // -1294967296 instead of failing.
            return o.assertNumber().getValue().intValue();
        }
    };

    public static final OptionType<Double> DOUBLE_TYPE = new OptionType<Double>() {
        @Override
        public Double convertInternal(ConfJsonNode o) {
            // doubleValue may round long decimals but never fails on them.
            return o.assertNumber().getValue().doubleValue();
        }
    };

    public static final OptionType<BigDecimal> BIG_DECIMAL_TYPE = new OptionType<BigDecimal>() {
        @Override
        public BigDecimal convertInternal(ConfJsonNode o) {
            // Returns the node's number unchanged, so no rounding occurs; the numeric-range bounds
            // below rely on this exact value.
            return o.assertNumber().getValue();
        }
    };

    public static final OptionType<String> STRING_TYPE = new OptionType<String>() {
        @Override
        public String convertInternal(ConfJsonNode o) {
            return o.assertString().getValue();
        }
    };

    public static final OptionType<ConfJsonNode> OBJECT_TYPE = new OptionType<ConfJsonNode>() {
        @Override
        public ConfJsonNode convertInternal(ConfJsonNode o) {
            // Identity conversion: the raw node is returned as is, with no shape check.
            return o;
        }
    };

    public static final OptionType<EntityId> ENTITY_ID_TYPE = new OptionType<EntityId>() {
        @Override
        public EntityId convertInternal(ConfJsonNode o) throws OptionTypeException {
            // Reuses LONG_TYPE, so fractions are truncated as there. Calling the inner convert
            // means an inner failure already arrives as an OptionTypeException, which the outer
            // convert passes on unchanged.
            return new EntityId(LONG_TYPE.convert(o));
        }
    };

    public static final OptionType<DynamicAttributeId> DYNAMIC_ATTRIBUTE_ID_TYPE = new OptionType<DynamicAttributeId>() {
        @Override
        public DynamicAttributeId convertInternal(ConfJsonNode o) throws OptionTypeException {
            return new DynamicAttributeId(STRING_TYPE.convert(o));
        }
    };

    public static final OptionType<EntityType> ENTITY_TYPE_TYPE = new OptionType<EntityType>() {
        @Override
        public EntityType convertInternal(ConfJsonNode o) throws OptionTypeException {
            // The string must name a constant; a runtime exception thrown by valueOf for an
            // unknown name is turned into an OptionTypeException at this node by convert.
            return EntityType.valueOf(STRING_TYPE.convert(o));
        }
    };

    public static final OptionType<Range> RANGE_TYPE = new OptionType<Range>() {
        @Override
        public Range convertInternal(ConfJsonNode o) throws OptionTypeException {
            MapNode m = o.assertMap();
            // MIN is mandatory and MAX may be absent, in which case null is passed; for example
            // {MIN: 1} gives a range starting at 1 with no upper value given.
            return new Range(readRequiredFromMap("MIN", LONG_TYPE, m), readOptionalFromMap("MAX", LONG_TYPE, m));
        }
    };

    public static final OptionType<NumberRange> NUMBER_RANGE_TYPE = new OptionType<NumberRange>() {
        @Override
        public NumberRange convertInternal(ConfJsonNode o) throws OptionTypeException {
            MapNode m = o.assertMap();
            // Same shape as RANGE_TYPE but with exact BigDecimal bounds, so {MIN: 0.5, MAX: 10}
            // keeps the fraction.
            return new NumberRange(
                readRequiredFromMap("MIN", BIG_DECIMAL_TYPE, m),
                readOptionalFromMap("MAX", BIG_DECIMAL_TYPE, m));
        }
    };

    public static final OptionType<SearchConfiguration> SEARCH_CONFIG_TYPE = new OptionType<SearchConfiguration>() {
        @Override
        public SearchConfiguration convertInternal(ConfJsonNode o) throws OptionTypeException {
            MapNode m = o.assertMap();
            // Each flag defaults to false, so an empty map produces a configuration with
            // searching, always-show and facetting all off.
            return new SearchConfiguration(
                readFromMapWithDefault("SEARCHABLE", BOOL_TYPE, m, FALSE),
                readFromMapWithDefault("ALWAYS_SHOW_IN_RESULT", BOOL_TYPE, m, FALSE),
                readFromMapWithDefault("FACETTING_ENABLED", BOOL_TYPE, m, FALSE));
        }
    };

    public static final OptionType<Input> INPUT_TYPE = new OptionType<Input>() {
        @Override
        public Input convertInternal(ConfJsonNode o) throws OptionTypeException {
            MapNode m = o.assertMap();
            // INPUT_TYPE_TYPE is declared further down. Referencing it here works because this
            // body runs only during a conversion, after static initialization has finished; using
            // it in a field initializer above its declaration would see null.
            InputType type = readRequiredFromMap("TYPE", INPUT_TYPE_TYPE, m);
            switch(type) {
            case DROP_DOWN:
                // VALUES is required and kept as a list, in configured order and with any
                // duplicates.
                return new SelectionInput(readRequiredFromMap("VALUES", listType(STRING_TYPE), m));
            case PERSON_SUGGEST:
                return new PersonSuggestInput();
            case TEXT_AREA:
                // Both text variants fall back to AbstractTextInput.DEFAULT_RANGE when RANGE is
                // absent.
                return new TextAreaInput(readFromMapWithDefault("RANGE", RANGE_TYPE, m, AbstractTextInput.DEFAULT_RANGE));
            case TEXT_INPUT:
                return new TextInput(readFromMapWithDefault("RANGE", RANGE_TYPE, m, AbstractTextInput.DEFAULT_RANGE));
            case NUMBER:
                // Without RANGE the bounds are NumberInput.DEFAULT_MIN and DEFAULT_MAX. The
                // NumberRange only carries the bounds; they are converted back to BigDecimal for
                // the NumberInput.
                NumberRange range = readFromMapWithDefault("RANGE", NUMBER_RANGE_TYPE, m, new NumberRange(NumberInput.DEFAULT_MIN, NumberInput.DEFAULT_MAX));
                // DECIMALS defaults to 0 and is narrowed from long to int, so {TYPE: NUMBER,
                // DECIMALS: 2} yields two decimals within the default bounds.
                return new NumberInput(Numbers.toBigDecimal(range.getMinimumNumber()), Numbers.toBigDecimal(range.getMaximumNumber()), readFromMapWithDefault("DECIMALS", LONG_TYPE, m, 0L).intValue());
            case SUM:
                // FIELDS is read as a set, so a field name listed twice appears only once among
                // the summed fields.
                return createFromFieldNames(Operator.PLUS, readRequiredFromMap("FIELDS", setType(STRING_TYPE), m));
            }
            // Reached only for an InputType constant with no case in the switch. A new InputType
            // constant needs a case here, or any configuration using it fails at this node with a
            // wrapped error.
            throw new UnsupportedOperationException("no case for InputType " + type);
        }
    };

    public static final OptionType<ChildEntityTeaserSortType> TEASER_SORT_ORDER_TYPE = enumType(ChildEntityTeaserSortType.class);

    public static final OptionType<OptionTeaserType> OPTION_TEASER_TYPE = enumType(OptionTeaserType.class);

    public static final OptionType<TeaserType> TEASER_TYPE_TYPE = new OptionType<TeaserType>() {
        @Override
        public TeaserType convertInternal(ConfJsonNode o) throws OptionTypeException {
            // Accepts two shapes: a map whose TYPE names the teaser type and whose other keys
            // configure it, or a bare string naming the type, which is passed on with a null
            // configuration map.
            if(o instanceof MapNode) {
                MapNode m = (MapNode)o;
                // The whole map, TYPE key included, is handed to createTeaserType together with
                // the node position.
                return readRequiredFromMap("TYPE", OPTION_TEASER_TYPE, m).createTeaserType(o.getPos(), m);
            }
            else if(o instanceof StringNode) {
                return OPTION_TEASER_TYPE.convert(o).createTeaserType(o.getPos(), null);
            }
            else {
                throw new OptionTypeException(o.getPos(), "Expected a map or a string, but got: " + o);
            }
        }
    };

    public static final OptionType<InputType> INPUT_TYPE_TYPE = enumType(InputType.class);

    /**
     * The validator given here runs in convert on each fully built config, after the defaults
     * below have been filled in.
     */
    public static final OptionType<DynamicAttributeConfig> DYNAMIC_ATTRIBUTE_CONFIG_TYPE = new OptionType<DynamicAttributeConfig>(DynamicAttributeConfigValidator.INSTANCE) {
        @Override
        public DynamicAttributeConfig convertInternal(ConfJsonNode o) throws OptionTypeException {
            MapNode m = o.assertMap();
            // Only ID is required. MULTIPLICITY, INPUT and SEARCH default to Range.DEFAULT,
            // DEFAULT_TEXT_INPUT and NOT_SEARCHABLE.
            return new DynamicAttributeConfig(
                readRequiredFromMap("ID",
                    DYNAMIC_ATTRIBUTE_ID_TYPE, m),
                readFromMapWithDefault("MULTIPLICITY",
                    RANGE_TYPE, m, Range.DEFAULT),
                readFromMapWithDefault("INPUT",
                    INPUT_TYPE, m, DEFAULT_TEXT_INPUT),
                readFromMapWithDefault("SEARCH",
                    SEARCH_CONFIG_TYPE,
                    m,
                    NOT_SEARCHABLE));
        }
    };

    public static final OptionType<EntityVersionReviewerConfigModel> ENTITY_VERSION_REVIEWER_CONFIG_TYPE = new OptionType<EntityVersionReviewerConfigModel>(EntityVersionReviewerConfigValidator.INSTANCE) {
        @Override
        public EntityVersionReviewerConfigModel convertInternal(ConfJsonNode o) throws OptionTypeException {
            final MapNode m = o.assertMap();

            // A list of string sets, one set per list element in configured order; the converter
            // is built anew on each call.
            final OptionType<ImmutableList<ImmutableSet<String>>> reviewerOptionType = listType(setType(STRING_TYPE));

            // Defaults are Range.UNRESTRICTED_NON_ZERO and an empty list, so an empty map is a
            // valid entry.
            return new EntityVersionReviewerConfigModel(
                readFromMapWithDefault("REVIEWER_RANGE", RANGE_TYPE, m, Range.UNRESTRICTED_NON_ZERO),
                readFromMapWithDefault("REVIEWERS_FOR_STAGES", reviewerOptionType, m, ImmutableList.<ImmutableSet<String>>of()));
        }
    };

    public static final OptionType<WorkstreamFilterId> WORKSTREAM_FILTER_ID = new OptionType<WorkstreamFilterId>() {
        @Override
        public WorkstreamFilterId convertInternal(ConfJsonNode o) throws OptionTypeException {
            return new WorkstreamFilterId(STRING_TYPE.convert(o));
        }
    };

    public static final OptionType<WorkstreamFilterContext> WORKSTREAM_FILTER_CONTEXT_TYPE = enumType(WorkstreamFilterContext.class);

    public static final OptionType<ImmutableSet<String>> WORKSTREAM_FILTER_ORIGIN = setType(STRING_TYPE);

    public static final OptionType<WorkstreamFilterMessageType> WORKSTREAM_FILTER_MESSAGE_TYPE = new OptionType<WorkstreamFilterMessageType>() {
        @Override
        public WorkstreamFilterMessageType convertInternal(ConfJsonNode o) {
            final String value = STRING_TYPE.convert(o);

            // This lookup signals an unknown name with null rather than an exception, hence the
            // explicit check that names the offending value.
            final WorkstreamFilterMessageType result = WorkstreamFilterMessageTypes.valueOf(value);
            if(result == null) {
                throw new OptionTypeException(o.getPos(), "No WorkstreamFilterMessageType with name \"" + value + "\"");
            }

            return result;
        }
    };

    public static final OptionType<WorkstreamFilterListModel> WORKSTREAM_FILTER_TYPE = new OptionType<WorkstreamFilterListModel>() {
        @Override
        public WorkstreamFilterListModel convertInternal(ConfJsonNode o) throws OptionTypeException {
            final ImmutableMap.Builder<WorkstreamFilterId, WorkstreamFilterModel> result = ImmutableMap.builder();

            // firstFilter records the first entry's id and defaultFilter the first entry flagged
            // DEFAULT. Both start null so that firstNonNull keeps the earliest value.
            WorkstreamFilterId firstFilter = null;
            WorkstreamFilterId defaultFilter = null;

            ListNode l = o.assertList();
            // Each element must be a map; conversion stops at the first entry that fails.
            for(ConfJsonNode i : l) {
                MapNode m = i.assertMap();

                WorkstreamFilterId id = readRequiredFromMap("ID", WORKSTREAM_FILTER_ID, m);
                WorkstreamFilterContext context = readRequiredFromMap("CONTEXT", WORKSTREAM_FILTER_CONTEXT_TYPE, m);
                ImmutableSet<String> origins = readFromMapWithDefault("ORIGINS", WORKSTREAM_FILTER_ORIGIN, m, ImmutableSet.<String>of());
                ImmutableSet<WorkstreamFilterMessageType> messageType =
                    readFromMapWithDefault("MESSAGE_TYPE", OptionType.setType(OptionType.WORKSTREAM_FILTER_MESSAGE_TYPE), m, ImmutableSet.<WorkstreamFilterMessageType>of());
                Boolean isDefault = readFromMapWithDefault("DEFAULT", BOOL_TYPE, m, FALSE);
                // MAX_COUNT defaults to 30 and is narrowed from long to int.
                int maxCount = readFromMapWithDefault("MAX_COUNT", LONG_TYPE, m, 30L).intValue();

                // firstNonNull returns its first argument once that is set, so later ids never
                // replace it.
                firstFilter = MoreObjects.firstNonNull(firstFilter, id);
                if(BooleanUtils.isTrue(isDefault)) {
                    // Several entries may set DEFAULT, but only the first counts: for [A,
                    // B(DEFAULT), C(DEFAULT)] the default is B.
                    defaultFilter = MoreObjects.firstNonNull(defaultFilter, id);
                }

                // A repeated ID makes ImmutableMap.Builder.build throw IllegalArgumentException.
                // convert then reports it as an OptionTypeException at the list's position.
                result.put(id, new WorkstreamFilterModel(id, context, origins, messageType, maxCount));
            }

            // firstFilter is still null only when the list had no entries, so this is the
            // emptiness test.
            if(firstFilter == null) {
                throw new OptionTypeException(l.getPos(), "The list of workstream filters may not be empty!");
            }

            // Falls back to the first entry when none is flagged: for [A, B] the default is A.
            return new WorkstreamFilterListModel(MoreObjects.firstNonNull(defaultFilter, firstFilter), result.build());
        }
    };

    public static final OptionType<SearchTextBoxFilterId> SEARCH_TEXTBOX_FILTER_ID = new OptionType<SearchTextBoxFilterId>() {
        @Override
        public SearchTextBoxFilterId convertInternal(ConfJsonNode o) throws OptionTypeException {
            return new SearchTextBoxFilterId(STRING_TYPE.convert(o));
        }
    };

    public static final OptionType<FilterType> SEARCH_TEXTBOX_TYPE_FILTER = new OptionType<FilterType>() {
        @Override
        public FilterType convertInternal(ConfJsonNode o) throws OptionTypeException {
            final String strType = STRING_TYPE.convert(o);
            // getByTypeName signals an unknown name with null, which is turned into an error
            // naming the value.
            final FilterType type = FilterTypes.getByTypeName(strType);

            if (type == null) {
                throw new OptionTypeException(o.getPos(), "Invalid Filter Type: " + strType);
            }
            return type;
        }
    };

    public static final OptionType<PersonRole> PERSON_ROLE = new  OptionType<PersonRole>() {

        @Override
        protected PersonRole convertInternal(ConfJsonNode o) {
            final String s = STRING_TYPE.convert(o);
            // Same null-means-unknown convention as the filter-type lookup above.
            final PersonRole result = PersonRole.getPersonRoleByName(s);
            if (result == null) {
                throw new OptionTypeException(o.getPos(), "Invalid person role: " + s);
            }
            return result;
        }
    };

    public static final OptionType<SearchContext> SEARCH_TEXTBOX_FILTER_SEARCH_CONTEXT = enumType(SearchContext.class);

    public static final OptionType<SearchProviderId> SEARCH_TEXTBOX_FILTER_PROVIDER = new OptionType<SearchProviderId>() {
        @Override
        public SearchProviderId convertInternal(ConfJsonNode o) {
            return new SearchProviderId(STRING_TYPE.convert(o));
        }
    };

    public static final OptionType<SearchTextBoxFilterListModel> SEARCH_TEXTBOX_FILTER = new OptionType<SearchTextBoxFilterListModel>() {
        @Override
        public SearchTextBoxFilterListModel convertInternal(ConfJsonNode o) throws OptionTypeException {
            final ImmutableMap.Builder<SearchTextBoxFilterId, SearchTextBoxFilterModel> result = ImmutableMap.builder();

            SearchTextBoxFilterId firstFilter = null;
            SearchTextBoxFilterId defaultFilter = null;

            ListNode l = o.assertList();
            for (ConfJsonNode i : l) {
                MapNode m = i.assertMap();

                SearchTextBoxFilterId id = readRequiredFromMap("ID", SEARCH_TEXTBOX_FILTER_ID, m);
                // PROVIDER, SEARCH_CONTEXT and TYPE_FILTER fall back to SearchProviderId.JUCO_ID,
                // SearchContext.ENTIRE_PLATFORM and StaticFilterType.ALL.
                SearchProviderId searchProviderId = readFromMapWithDefault("PROVIDER", SEARCH_TEXTBOX_FILTER_PROVIDER, m, SearchProviderId.JUCO_ID);
                SearchContext context = readFromMapWithDefault("SEARCH_CONTEXT", SEARCH_TEXTBOX_FILTER_SEARCH_CONTEXT, m, SearchContext.ENTIRE_PLATFORM);
                FilterType filterType = readFromMapWithDefault("TYPE_FILTER", SEARCH_TEXTBOX_TYPE_FILTER, m, StaticFilterType.ALL);                
                // Must come after TYPE_FILTER, because the accepted search-field names depend on
                // the filter type just read. SEARCH_FIELD may be absent, giving null.
                SearchField searchField = readOptionalFromMap("SEARCH_FIELD", searchTextboxSearchFieldType(filterType), m);
                Boolean isDefault = readFromMapWithDefault("DEFAULT", BOOL_TYPE, m, FALSE);
                Boolean isWildcardSearch = readFromMapWithDefault("WILDCARD_SEARCH", BOOL_TYPE, m, FALSE);

                // Same selection as for workstream filters: the first DEFAULT entry wins,
                // otherwise the first entry, and an empty list is rejected below.
                firstFilter = MoreObjects.firstNonNull(firstFilter, id);
                if (BooleanUtils.isTrue(isDefault)) {
                    defaultFilter = MoreObjects.firstNonNull(defaultFilter, id);
                }

                // Only the field's name goes into the model; an absent field is passed as null.
                result.put(id, new SearchTextBoxFilterModel(id, context, searchProviderId, filterType, searchField != null ? searchField.getFieldName() : null, isWildcardSearch));
            }

            if (firstFilter == null) {
                throw new OptionTypeException(l.getPos(), "The list of search text box filters may not be empty!");
            }

            // A duplicate ID fails in result.build() here and is reported through convert at the
            // list's position.
            return new SearchTextBoxFilterListModel(MoreObjects.firstNonNull(defaultFilter, firstFilter), result.build());
        }
    };

    public static final OptionType<EntityVersionReleaseDataOption> ENTITY_VERSION_RELEASE_OPTION_CONFIG_TYPE = enumType(EntityVersionReleaseDataOption.class);

    public static final OptionType<StartpageComponentType> STARTPAGE_COMPONENT_TYPE = enumType(StartpageComponentType.class);

    /**
     * Component names that are skipped with a warning instead of being converted to a component
     * type.
     */
    public static final Set<String> DEPRECATED_STARTPAGE_COMPONENTS = Set.of("GREETINGS");

    public static final OptionType<ImmutableList<StartpageComponentConf>> STARTPAGE_COMPONENT_LIST = new OptionType<ImmutableList<StartpageComponentConf>>() {
        @Override
        protected ImmutableList<StartpageComponentConf> convertInternal(ConfJsonNode o) {
            ImmutableList.Builder<StartpageComponentConf> result = ImmutableList.builder();

            MapNode m = o.assertMap();

            // Entries are processed in entryList order, which becomes the order of the resulting
            // list. Keys are component type names and values their settings.
            for(Map.Entry<StringNode, ConfJsonNode> e : m.entryList()) {
                // The deprecated check runs before enum conversion. For example, {GREETINGS: ...,
                // TOP_NEWS: ...} yields only the TOP_NEWS component, with a warning for the other.
                if (DEPRECATED_STARTPAGE_COMPONENTS.contains(e.getKey().getValue())) {
                    LOG.warn("StartPageCompnent contains deprecated option {}", e.getKey().getValue());
                } else {
                    result.add(getStartpageComponentConf(e.getKey(), e.getValue()));
                }
            }

            return result.build();
        }
    };

    public static final OptionType<ImmutableListMultimap<ComponentPosition, StartpageComponentConf>> STARTPAGE_COMPONENTS = new OptionType<ImmutableListMultimap<ComponentPosition, StartpageComponentConf>>() {
        @Override
        protected ImmutableListMultimap<ComponentPosition, StartpageComponentConf> convertInternal(ConfJsonNode o) {
            ImmutableListMultimap.Builder<ComponentPosition, StartpageComponentConf> result = ImmutableListMultimap.builder();

            MapNode m = o.assertMap();

            // Each of the five position keys is optional and yields an empty list when absent. Any
            // other key in the map is ignored, and these keys are camelCase, unlike the upper-case
            // keys elsewhere in this file.
            result.putAll(ComponentPosition.TOP_LEFT, readFromMapWithDefault("topLeft", STARTPAGE_COMPONENT_LIST, m, ImmutableList.<StartpageComponentConf>of()));
            result.putAll(ComponentPosition.TOP_RIGHT, readFromMapWithDefault("topRight", STARTPAGE_COMPONENT_LIST, m, ImmutableList.<StartpageComponentConf>of()));
            result.putAll(ComponentPosition.CENTER, readFromMapWithDefault("center", STARTPAGE_COMPONENT_LIST, m, ImmutableList.<StartpageComponentConf>of()));
            result.putAll(ComponentPosition.BOTTOM_LEFT, readFromMapWithDefault("bottomLeft", STARTPAGE_COMPONENT_LIST, m, ImmutableList.<StartpageComponentConf>of()));
            result.putAll(ComponentPosition.BOTTOM_RIGHT, readFromMapWithDefault("bottomRight", STARTPAGE_COMPONENT_LIST, m, ImmutableList.<StartpageComponentConf>of()));

            // Within each position the multimap keeps component order and duplicates as listed.
            return result.build();
        }
    };

    @Nonnull
    private static StartpageComponentConf getStartpageComponentConf(@Nonnull final StringNode key, @Nonnull
    final ConfJsonNode value) {
        // An unknown component name fails here at the key's position, before the value is looked
        // at.
        final StartpageComponentType type = OptionType.STARTPAGE_COMPONENT_TYPE.convert(key);
        // The visitor picks the config for each component type; only the entity teaser reads the
        // value, which must then be a map.
        return type.accept(new StartpageComponentType.Visitor<StartpageComponentConf>() {

            @Override
            public StartpageComponentConf visitEntityTeaser(
                StartpageComponentType _startpageComponentType) {
                final MapNode m = value.assertMap();
                // ID, CHILD_TYPE, ORDER, TEASER_TYPE and PAGE_SIZE are required. PAGE_SIZE is
                // narrowed to int, and SUBSCRIPTION_REQUIRED defaults to true.
                return new EntityTeaserStartpageComponentConf(readRequiredFromMap("ID", ENTITY_ID_TYPE, m),
                    readRequiredFromMap("CHILD_TYPE", ENTITY_TYPE_TYPE, m),
                    readRequiredFromMap("ORDER", TEASER_SORT_ORDER_TYPE, m),
                    readRequiredFromMap("TEASER_TYPE", TEASER_TYPE_TYPE, m),
                    readRequiredFromMap("PAGE_SIZE", LONG_TYPE, m).intValue(),
                    readFromMapWithDefault("SUBSCRIPTION_REQUIRED", BOOL_TYPE, m, TRUE));
            }

            @Override
            public StartpageComponentConf visitWorkstream(
                StartpageComponentType _startpageComponentType) {
                // Static components carry no settings, so the value under their key is ignored and
                // may have any shape.
                return StaticStartpageComponentConf.WORKSTREAM;
            }

            @Override
            public StartpageComponentConf visitBirthdays(
                StartpageComponentType _startpageComponentType) {
                return StaticStartpageComponentConf.BIRTHDAYS;
            }

            @Override
            public StartpageComponentConf visitTopNews(
                StartpageComponentType _startpageComponentType) {
                return StaticStartpageComponentConf.TOP_NEWS;
            }
        });
    }

    /**
     * Declared after its first uses in the converters above. This works because it is read only
     * when a conversion runs, after static initialization.
     */
    private static final Logger LOG = LoggerFactory.getLogger(OptionType.class);

    public static final OptionType<EntityTab> ENTITY_TAB_TYPE = new OptionType<EntityTab>() {
        @Override
        public EntityTab convertInternal(ConfJsonNode o) throws OptionTypeException {
            StringNode stringNode = o.assertString();
            // The node must be a string; a runtime exception from EntityTabUtils.fromName is
            // wrapped by convert.
            return EntityTabUtils.fromName(stringNode.getValue());
        }
    };

    public static final OptionType<ExternalAppConfigModel> EXTERNAL_APP_TYPE = new OptionType<ExternalAppConfigModel>() {
        @Override
        public ExternalAppConfigModel convertInternal(ConfJsonNode o) throws OptionTypeException {
            MapNode m = o.assertMap();
            // Only url is required. appColor defaults to "#000", iconUrl may be null, iFrameApp
            // defaults to true and initialVisibility to FORCED.
            return new ExternalAppConfigModel(
                readRequiredFromMap("url", STRING_TYPE, m),
                readFromMapWithDefault("appColor", STRING_TYPE, m, "#000"),
                readOptionalFromMap("iconUrl", STRING_TYPE, m),
                readFromMapWithDefault("iFrameApp", BOOL_TYPE, m, TRUE),
                readFromMapWithDefault("initialVisibility", enumType(InitialVisibility.class), m, InitialVisibility.FORCED));
        }
    };

    private static final String ID = "ID";

    @CheckForNull
    public static <T> T readOptionalFromMap(@Nonnull String key, @Nonnull OptionType<T> type, @Nonnull MapNode mapNode) throws OptionTypeException {
        // if a key occurs more than once, the last occurrence wins
        List<ConfJsonNode> l = mapNode.get(StringNode.create(key));
        // getLast with a null default yields null when the key has no occurrence, which every
        // caller treats as absent.
        ConfJsonNode v = Iterables.getLast(l, null);
        // Only present values are converted, so a missing key never reaches the type's converter
        // or validator.
        return v != null ? type.convert(v) : null;
    }

    @Nonnull
    public static <T> T readFromMapWithDefault(@Nonnull String key, @Nonnull OptionType<T> type, @Nonnull MapNode mapNode, @Nonnull T defaultValue) throws OptionTypeException {
        T v = readOptionalFromMap(key, type, mapNode);
        // The default applies only when the key is absent; a present but malformed value still
        // fails instead of falling back.
        return MoreObjects.firstNonNull(v, defaultValue);
    }

    @Nonnull
    public static <T> T readRequiredFromMap(@Nonnull String key, @Nonnull OptionType<T> type, @Nonnull MapNode mapNode) throws OptionTypeException {
        T value = readOptionalFromMap(key, type, mapNode);
        if(value == null) {
            // The error points at the map rather than at a key, since a missing key has no node of
            // its own.
            throw new OptionTypeException(mapNode.getPos(), "didn't find required key " + key + " in map: " + mapNode);
        }
        return value;
    }

    @Nonnull
    public static <E extends Enum<E>> OptionType<E> enumType(@Nonnull final Class<E> enumClass) {
        return new OptionType<E>() {
            @Override
            public E convertInternal(ConfJsonNode o) throws OptionTypeException {
                // Enum.valueOf requires the string to match a constant's name exactly, case
                // included.
                String s = STRING_TYPE.convert(o);
                try {
                    return Enum.valueOf(enumClass, s);
                }
                catch(IllegalArgumentException e) {
                    // The message quotes the rejected value but not the allowed names; the
                    // IllegalArgumentException itself is not kept.
                    throw new OptionTypeException(o.getPos(), "The value \"" + s + "\" is not allowed here");
                }
            }
        };
    }

    /**
     * Like enumType, but a name listed in deprecatedOptions yields Optional.absent() with an info
     * log instead of an error.
     */
    @Nonnull
    public static <E extends Enum<E>> OptionType<Optional<E>> optionalEnumType(@Nonnull final Class<E> enumClass, final Set<String> deprecatedOptions) {
        return new OptionType<Optional<E>>() {
            @Override
            public Optional<E> convertInternal(ConfJsonNode o) throws OptionTypeException {
                String s = STRING_TYPE.convert(o);
                try {
                    // A valid constant is accepted even if its name is also listed as deprecated,
                    // since the deprecated set is checked only after valueOf fails.
                    return Optional.of(Enum.valueOf(enumClass, s));
                } catch (IllegalArgumentException e) {
                    if (deprecatedOptions.contains(s)) {
                        LOG.info("The value \"" + s + "\" is deprecated and ignored. Please remove this value from configuration.");
                        return Optional.absent();
                    }
                    throw new OptionTypeException(o.getPos(), "The value \"" + s + "\" is not allowed here");
                }
            }
        };
    }

    /**
     * Elements whose names are in ignoreOptions are dropped, and duplicates collapse in first-seen
     * order. For example, ["A", "OLD", "A"] with OLD ignored gives {A}.
     */
    @Nonnull
    public static <E extends Enum<E>> OptionType<ImmutableSet<E>> presentEnumSetType(@Nonnull final Class<E> enumClass, final Set<String> ignoreOptions) {
        return new OptionType<ImmutableSet<E>>() {
            @Override
            public ImmutableSet<E> convertInternal(ConfJsonNode o) throws OptionTypeException {
                ListNode l = o.assertList();
                ImmutableSet.Builder<E> result = ImmutableSet.builder();
                for(ConfJsonNode i : l) {
                    // A fresh optional-enum converter is created for each element; it holds
                    // nothing but its captured arguments.
                    Optional<E> convertedEnum = optionalEnumType(enumClass, ignoreOptions).convert(i);
                    if (convertedEnum.isPresent()) {
                        result.add(convertedEnum.get());
                    }
                }
                return result.build();
            }
        };
    }

    /**
     * Shared base for list and set types. It checks that the node is a list, and each subclass
     * chooses the builder, which decides whether duplicates survive.
     */
    private abstract static class AbstractImmutableCollectionOptionType<T, C extends ImmutableCollection<T>> extends OptionType<C> {

        private final OptionType<T> _elementType;

        /**
         * The parameter named listType is the element converter. The validator, if any, checks the
         * finished collection, not single elements.
         */
        private AbstractImmutableCollectionOptionType(@Nonnull OptionType<T> listType, @Nullable OptionValidator<C> validator) {
            super(validator);
            _elementType = listType;
        }

        @Override
        public final C convertInternal(ConfJsonNode o) throws OptionTypeException {
            ListNode l = o.assertList();
            return convertInternalList(l);
        }

        @Nonnull
        protected abstract C convertInternalList(@Nonnull ListNode l) throws OptionTypeException;

        /**
         * Converts elements in list order through the element type's convert, so each element gets
         * its own validation and the first bad element aborts the whole collection.
         */
        @Nonnull
        protected final <B extends ImmutableCollection.Builder<T>> B fill(@Nonnull ListNode l, @Nonnull B result) throws OptionTypeException {
            for(ConfJsonNode i : l) {
                result.add(_elementType.convert(i));
            }
            return result;
        }
    }

    @Nonnull
    public static <T> OptionType<ImmutableList<T>> listType(@Nonnull OptionType<T> elementType) {
        return listType(elementType, null);
    }

    @Nonnull
    public static <T> OptionType<ImmutableList<T>> listType(@Nonnull OptionType<T> elementType, @Nullable OptionValidator<ImmutableList<T>> validator) {
        return new AbstractImmutableCollectionOptionType<T, ImmutableList<T>>(elementType, validator) {
            @Override
            protected ImmutableList<T> convertInternalList(ListNode l) throws OptionTypeException {
                // Keeps order and duplicates: ["a", "b", "a"] gives [a, b, a].
                return fill(l, ImmutableList.<T> builder()).build();
            }
        };
    }

    @Nonnull
    public static <T> OptionType<ImmutableSet<T>> setType(@Nonnull OptionType<T> elementType) {
        return setType(elementType, null);
    }

    @Nonnull
    public static <T> OptionType<ImmutableSet<T>> setType(@Nonnull OptionType<T> elementType, @Nullable OptionValidator<ImmutableSet<T>> validator) {
        return new AbstractImmutableCollectionOptionType<T, ImmutableSet<T>>(elementType, validator) {
            @Override
            protected ImmutableSet<T> convertInternalList(ListNode l) throws OptionTypeException {
                // Drops duplicates, keeping first-seen order: ["a", "b", "a"] gives [a, b].
                return fill(l, ImmutableSet.<T> builder()).build();
            }
        };
    }

    @Nonnull
    public static <K, V> OptionType<ImmutableMap<K, V>> mapType(@Nonnull final OptionType<K> keyType, @Nonnull final OptionType<V> valueType) {
        return new OptionType<ImmutableMap<K,V>>() {
            @Override
            public ImmutableMap<K, V> convertInternal(ConfJsonNode o) throws OptionTypeException {
                ImmutableMap.Builder<K, V> result = ImmutableMap.builder();
                // Keys are converted from their string nodes with keyType. If two keys convert to
                // equal values, build throws and convert reports it at the map's position, unlike
                // readOptionalFromMap, where the last occurrence wins.
                for(Map.Entry<StringNode, ConfJsonNode> e : o.assertMap().entryList()) {
                    result.put(keyType.convert(e.getKey()), valueType.convert(e.getValue()));
                }
                return result.build();
            }
        };
    }

    @Nonnull
    public static <T> OptionType<Optional<T>> optionalType(@Nonnull final OptionType<T> elementType) {
        return new OptionType<Optional<T>>() {
            @Override
            protected Optional<T> convertInternal(ConfJsonNode o) throws OptionTypeException {
                // An explicit null node becomes Optional.absent(). A missing key is different:
                // readOptionalFromMap returns null for it before this type is ever called.
                if(o instanceof NullNode) {
                    return Optional.absent();
                }
                else {
                    return Optional.of(elementType.convert(o));
                }
            }
        };
    }

    /**
     * Each converter is bound to one filter type, so the same name may be accepted under one
     * filter type and rejected under another.
     */
    @Nonnull
    public static final OptionType<SearchField> searchTextboxSearchFieldType(@Nonnull final FilterType filterType) {
        return new OptionType<SearchField>() {
            @Override
            public SearchField convertInternal(ConfJsonNode o) throws OptionTypeException {
                final String strSearchField = STRING_TYPE.convert(o);
                // The lookup is scoped to filterType and returns null for names it does not know.
                final SearchField searchField = SearchFieldUtil.getSearchFieldByName(strSearchField, filterType);

                if (searchField == null) {
                    throw new OptionTypeException(o.getPos(), "Invalid Search Field: " + strSearchField);
                }

                // A field that exists but fails the searchability visitor is rejected with its own
                // message.
                if (!searchField.accept(AllowedFieldSearchVisitor.INSTANCE)) {
                    throw new OptionTypeException(o.getPos(), "Search Field: '" + strSearchField + "' is not allowed here! Field is not searchable!");
                }
                return searchField;
            }
        };
    }

    /**
     * Null means no check beyond convertInternal itself.
     */
    @CheckForNull
    private final OptionValidator<T> _validator;

    /**
     * Converter without a validator.
     */
    public OptionType() {
        _validator = null;
    }

    public OptionType(@Nullable final OptionValidator<T> validator) {
        _validator = validator;
    }

    /**
     * Runs convertInternal, then validates the converted value against the node's position.
     */
    @Nonnull
    public final T convert(@Nonnull ConfJsonNode o) throws OptionTypeException {
        try {
            T converted = convertInternal(o);
            if ( _validator != null) {
                // The validator sees the converted value, not the raw node, and runs only after
                // conversion succeeded.
                _validator.validate(o.getPos(), converted);
            }
            return converted;
        }
        catch(LoadConfigFileException e) {
            // This catch must come before the RuntimeException one. OptionTypeException is thrown
            // from overrides without a throws clause, so it is unchecked; without this catch,
            // nested failures would be rewrapped and lose their own position and message.
            throw e;
        }
        catch(RuntimeException e) {
            // Any other runtime failure, such as an unknown enum name or a duplicate key, is
            // reported at this node's position with the exception's message; the cause itself is
            // not attached.
            throw new OptionTypeException(o.getPos(), "Failed to convert option type: " + e.getMessage());
        }
    }

    /**
     * Receives a non-null node and signals bad input by throwing. Plain runtime exceptions need no
     * position, since convert adds the node's.
     */
    @Nonnull
    protected abstract T convertInternal(@Nonnull ConfJsonNode o) throws OptionTypeException;

    public static class OptionTypeException extends LoadConfigFileException {

        private static final long serialVersionUID = 3669392981517366702L;

        /**
         * The position is nullable for errors with no known place in the file.
         */
        public OptionTypeException(@Nullable ConfFilePosition pos, @Nonnull String message) {
            super(pos, message);
        }

        public OptionTypeException(@Nullable ConfFilePosition pos, @Nonnull Throwable cause) {
            super(pos, cause);
        }
    }
}
