/*
 * Reads and writes a profile's attribute values and the single global attribute configuration,
 * with both kept in Ehcache caches in front of the DAOs. Reads fetch a profile's raw rows from the
 * attributes cache and reshape them into sections and blocks according to the configuration passed
 * in. Writes go to the DAO first and then invalidate the affected cache key, so the next read
 * reloads from the database. Block order indices are derived from the current section contents
 * when a caller supplies none. Tree-select values are stored as node names and turned back into
 * paths on read.
 */
package de.braretix.onx.profile.business.impl;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.ellebex.toro.cache.ehcache.EhCacheName;
import com.ellebex.toro.cache.ehcache.EhcacheClient;
import com.ellebex.toro.common.shared.model.ServiceException;
import com.google.common.base.Function;
import com.google.common.base.Functions;
import com.google.common.base.MoreObjects;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Multimaps;

import de.braretix.onx.common.cache.AbstractListMultiMapCacheAccessor;
import de.braretix.onx.common.cache.AbstractSingleLoadingCacheAccessor;
import de.braretix.onx.common.rest.JucoObjectMapper;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.common.shared.util.CollectionUtil;
import de.braretix.onx.common.shared.util.Multimaps2;
import de.braretix.onx.common.shared.util.StringUtil;
import de.braretix.onx.profile.business.ProfileReadWriteDataService;
import de.braretix.onx.profile.integration.persistence.ProfileAttributeDAO;
import de.braretix.onx.profile.integration.persistence.ProfileConfigurationDAO;
import de.braretix.onx.profile.integration.persistence.ibatis.ProfileAttributeConfigIbatisModel;
import de.braretix.onx.profile.integration.persistence.ibatis.ProfileAttributeIbatisModel;
import de.braretix.onx.profile.integration.persistence.ibatis.ProfileAttributeId;
import de.braretix.onx.profile.model.ProfileAttribute;
import de.braretix.onx.profile.model.ProfileAttributeBlock;
import de.braretix.onx.profile.model.ProfileAttributeConfiguration;
import de.braretix.onx.profile.model.ProfileAttributeTreeValues;
import de.braretix.onx.profile.model.ProfileAttributeType;
import de.braretix.onx.profile.model.ProfileAttributes;
import de.braretix.onx.profile.model.ProfileAttributesConfiguration;
import de.braretix.onx.profile.model.ProfileSection;
import de.braretix.onx.profile.model.ProfileSectionConfiguration;
import de.braretix.onx.util.shared.NullIsFalsePredicate;
import de.braretix.onx.util.shared.NullPermeableFunction;
import de.braretix.toolbox.clock.Clock;

import java.io.IOException;
import java.util.Collection;
import java.util.Comparator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.OptionalInt;
import java.util.Set;
import java.util.stream.IntStream;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.commons.lang.BooleanUtils;
import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Implementation of the attribute service.
 *
 * @see ProfileReadWriteDataService
 */
@ParametersAreNonnullByDefault
@Service
public class ProfileReadWriteDataServiceImpl implements ProfileReadWriteDataService {

    /**
     * Static so the static nested configuration accessor can log JSON parse failures with it.
     */
    private static final Logger LOG = LoggerFactory
            .getLogger(ProfileReadWriteDataServiceImpl.class);

    /**
     * The only configuration key, because we currently only have a global
     * configuration.
     */
    private static final String GLOBAL_CONFIGURATION_ID = "global";

    /**
     * Comparator to order attributes by their block order and value order.
     */
    private static final Comparator<ProfileAttributeIbatisModel> ATTRIBUTE_ORDER_COMPARATOR = new Comparator<ProfileAttributeIbatisModel>() {

        // Sorts null rows last, then by block order, then by value order. For example, (block 1,
        // value 2) vs (block 1, value 0) yields 2, so the first row sorts after the second.
        @Override
        public int compare(final ProfileAttributeIbatisModel o1,
                final ProfileAttributeIbatisModel o2) {
            if (o1 == o2) {
                return 0;
            }
            // null is always higher
            if (o1 == null) {
                return 1;
            }
            // null is always higher
            if (o2 == null) {
                return -1;
            }
            if (o1.getBlockOrder() == o2.getBlockOrder()) {
                return o1.getValueOrder() - o2.getValueOrder();
            }
            return o1.getBlockOrder() - o2.getBlockOrder();
        }
    };

    /**
     * Used directly for writes; reads of the configuration go through the cache accessor.
     */
    private final ProfileConfigurationDAO _profileConfigurationDAO;

    /**
     * Caches the parsed configuration under the global key in the CONFIGURATION cache.
     */
    private final ConfigurationCacheAccessor _configurationCacheAccessor;

    /**
     * Caches each profile's raw attribute rows in the ATTRIBUTES cache, keyed by profile id.
     */
    private final AttributesCacheAccessor _attributesCacheAccessor;

    /**
     * Used directly for every attribute write and delete; each such call is followed by an
     * invalidation of the affected cache keys.
     */
    private final ProfileAttributeDAO _profileAttributeDAO;

    private final JucoObjectMapper _jucoObjectMapper;

    private final Clock _clock;

    /**
     * Constructor.
     *
     * @param profileConfigurationDAO
     *            DAO to access configuration. Must not be <code>null</code>.
     * @param ehcacheClient
     *            caching client to keep the configuration. Must not be
     *            <code>null</code>.
     * @param profileAttributeDAO
     *            DAO to read and write attributes. Must not be
     *            <code>null</code>.
     * @param jucoObjectMapper
     *            object mapper to (de-)serialize JSON strings. Must not be
     *            <code>null</code>.
     * @param clock the service to provide current time and date. Must not be <code>null</code>.
     */
    @Autowired
    public ProfileReadWriteDataServiceImpl(@Nonnull final ProfileConfigurationDAO profileConfigurationDAO,
            @Nonnull final EhcacheClient ehcacheClient, @Nonnull final ProfileAttributeDAO profileAttributeDAO,
            @Nonnull final JucoObjectMapper jucoObjectMapper, @Nonnull final Clock clock) {

        // Both accessors share one Ehcache client but use different cache names, so configuration
        // and attribute entries do not collide.
        _profileConfigurationDAO = profileConfigurationDAO;
        _configurationCacheAccessor = new ConfigurationCacheAccessor(ehcacheClient, profileConfigurationDAO,
                jucoObjectMapper);
        _attributesCacheAccessor = new AttributesCacheAccessor(ehcacheClient, profileAttributeDAO);

        _profileAttributeDAO = profileAttributeDAO;
        _jucoObjectMapper = jucoObjectMapper;
        _clock = clock;
    }

    @Override
    public ProfileAttributesConfiguration getAttributesConfiguration() {
        // Only the global key exists; a missing or unparsable stored configuration yields null
        // here.
        final ProfileAttributesConfiguration result = _configurationCacheAccessor
                .getSingle(GLOBAL_CONFIGURATION_ID);
        if (result != null) {
            return result;
        }
        // Empty fallback with null modules and no sections, so building profile attributes from it
        // produces no sections instead of failing.
        return new ProfileAttributesConfiguration(null, ImmutableList.<ProfileSectionConfiguration>of());
    }

    @Override
    public void setConfiguration(final ProfileAttributesConfiguration profileAttributesConfiguration) {
        String configJsonString;
        try {
            // The same withRequiredData step is applied again when the JSON is read back, so
            // stored and loaded configurations go through one normalisation.
            final ProfileAttributesConfiguration profileAttributesConfigurationWithRequiredData = profileAttributesConfiguration
                    .withRequiredData();
            configJsonString = _jucoObjectMapper.writeValueAsString(profileAttributesConfigurationWithRequiredData);
        } catch (final JsonProcessingException e) {
            // Serialisation failures surface as ServiceException, and nothing is written or
            // invalidated in that case.
            throw new ServiceException(e.getMessage(), e);
        }

        _profileConfigurationDAO
                .setProfileAttributeConfig(new ProfileAttributeConfigIbatisModel(configJsonString, DateTime.now()));
        // Invalidated only after the write, so the next getAttributesConfiguration reloads the new
        // JSON instead of keeping the old parsed value.
        _configurationCacheAccessor.invalidateKey(GLOBAL_CONFIGURATION_ID);
    }

    @Override
    public int deleteProfileAttributesByProfileIds(final ImmutableSet<ProfileId> profileIds) {
        // The DAO works on person ids, so each profile id is converted first; the returned count
        // comes straight from the DAO.
        final int updatedRows = _profileAttributeDAO.deleteProfileAttributesByPersonIds(
                FluentIterable.from(profileIds).transform(ProfileId.TO_PERSON_ID).toSet());
        // Drops the cached rows of exactly the profiles whose rows were deleted.
        _attributesCacheAccessor.invalidateKeys(profileIds);
        return updatedRows;
    }

    @Override
    public int deleteAllProfileAttributesForMigration() {
        final int updatedRows = _profileAttributeDAO.deleteAllProfileAttributesForMigration();
        // The whole attributes cache is cleared because every profile's rows may be gone.
        _attributesCacheAccessor.invalidateAll();
        return updatedRows;
    }

    @Nonnull
    private ProfileAttributes createProfileAttributes(@Nonnull final ProfileAttributesConfiguration attrConfig,
            final Collection<ProfileAttributeIbatisModel> attributeValues) {
        // Groups rows by attribute name, each group sorted by ATTRIBUTE_ORDER_COMPARATOR; stored
        // names absent from attrConfig are never looked up and so drop out.
        final ImmutableListMultimap<String, ProfileAttributeIbatisModel> attributeValuesByName = Multimaps2
                .indexWithOrderedValues(attributeValues, ProfileAttributeIbatisModel.TO_NAME,
                        ATTRIBUTE_ORDER_COMPARATOR);

        final ImmutableList.Builder<ProfileSection> sections = ImmutableList.builder();

        // Sections and attributes follow configuration order; every configured section is emitted
        // even when it ends up with no values.
        for (final ProfileSectionConfiguration section : attrConfig.getSections()) {
            final ProfileSection.Builder sectionBuilder = ProfileSection.builder(section.getName(), section.getType());
            for (final ProfileAttributeConfiguration attribute : section.getAttributes()) {
                @SuppressWarnings("null")
                final ImmutableList<String> nonNullValues = CollectionUtil.nonNullImmutableList(attribute.getValues());
                // A description attribute with configured values is shown as block 0 with those
                // configured texts, not with stored data; one without configured values is skipped
                // entirely.
                if (attribute.getType() == ProfileAttributeType.DESCRIPTION
                        && !nonNullValues.isEmpty()) {
                    sectionBuilder.addAttributeValues(0, attribute, nonNullValues);
                    continue;
                }
                if (attribute.getType() != ProfileAttributeType.DESCRIPTION) {
                    // Values of this attribute, ordered by block order and value order
                    final ImmutableList<ProfileAttributeIbatisModel> values = attributeValuesByName
                            .get(attribute.getName());

                    // Configured attributes with no stored rows add nothing to the section.
                    if (!CollectionUtil.isEmpty(values)) {
                        // Block-wise attributes.
                        final Map<Integer, Collection<ProfileAttributeIbatisModel>> valuesByBlocks = Multimaps
                                .index(values, ProfileAttributeIbatisModel.TO_BLOCK_ORDER).asMap();

                        // Computed once per attribute and reused for each of its blocks.
                        final ImmutableSet<String> allowedValues = getAllowedValues(attribute);
                        for (final Entry<Integer, Collection<ProfileAttributeIbatisModel>> entry : valuesByBlocks
                                .entrySet()) {
                            sectionBuilder.addAttributeValues(entry.getKey(), attribute,
                                    getValidValues(attribute, entry.getValue(), allowedValues));
                        }
                    }
                }
            }
            sections.add(sectionBuilder.build());
        }

        return new ProfileAttributes(attrConfig.getModules(), sections.build());
    }

    @Nonnull
    private ImmutableList<String> getValidValues(@Nonnull final ProfileAttributeConfiguration config,
            final Iterable<ProfileAttributeIbatisModel> blockIndexValues,
            @Nonnull final ImmutableSet<String> allowedValues) {
        // Defaults keep every value unchanged, which is what types outside the switch get, apart
        // from the final null filter.
        Predicate<String> typeFilter = Predicates.alwaysTrue();
        Function<String, String> typeTransformer = Functions.<String>identity();
        switch (config.getType()) {
        case SELECT:
        case CHECKRADIO:
            // Stored values no longer among the configured options are dropped.
            typeFilter = Predicates.in(allowedValues);
            break;
        case TREE_SELECT:
            // Stored tree values are node names: they are checked against the tree's names and
            // then mapped to their full path for display.
            typeFilter = Predicates.in(allowedValues);
            typeTransformer = NullPermeableFunction.wrap(name -> config.getTreeValues().getPath(name));
            break;
        default:
        }

        return FluentIterable
                .from(blockIndexValues)
                .transform(ProfileAttributeIbatisModel.TO_VALUE)
                .filter(typeFilter)
                .transform(typeTransformer)
                .filter(Predicates.notNull())
                .toList();
    }

    @Nonnull
    private ImmutableSet<String> getAllowedValues(final ProfileAttributeConfiguration attribute) {
        // For TREE_SELECT the allowed set is the tree's node names, matching what the write
        // methods store; otherwise it is the configured values without nulls.
        return ProfileAttributeType.TREE_SELECT.equals(attribute.getType())
                ? attribute.getTreeValues().getNames()
                : (CollectionUtil.nonNullImmutableSet(attribute.getValues()));
    }

    @Override
    public ProfileAttributes getProfileAttributesByProfileId(final ProfileId profileId,
            final ProfileAttributesConfiguration visibleAttrConfig) {
        // Loads all stored rows of the profile, then keeps only what visibleAttrConfig describes.
        final ImmutableList<ProfileAttributeIbatisModel> allProfileAttributes =
                _attributesCacheAccessor.getSingle(profileId);

        return createProfileAttributes(visibleAttrConfig, allProfileAttributes);
    }

    @Override
    public ImmutableMap<ProfileId, ProfileAttributes> getProfileAttributesByProfileId(
            final Map<ProfileId, ProfileAttributesConfiguration> profilesWithConfiguration) {
        final ImmutableMap.Builder<ProfileId, ProfileAttributes> builder = ImmutableMap.builder();

        // One cache lookup for all requested profiles instead of one per profile.
        final ImmutableListMultimap<ProfileId, ProfileAttributeIbatisModel> allAttributes =
            _attributesCacheAccessor.getMultiMap(profilesWithConfiguration.keySet());

        for (final Entry<ProfileId, ProfileAttributesConfiguration> entry : profilesWithConfiguration.entrySet()) {
            final ProfileId profileId = entry.getKey();
            final ProfileAttributesConfiguration config = entry.getValue();
            // ImmutableListMultimap.get returns an empty list for a profile without rows, so that
            // profile still gets its configured sections with no values.
            final ImmutableList<ProfileAttributeIbatisModel> attributes = allAttributes.get(profileId);
            builder.put(profileId, createProfileAttributes(config, attributes));
        }

        return builder.build();
    }

    @Override
    public ImmutableMap<String, ProfileSection> getProfileSection(final ProfileId profileId,
            final ImmutableSet<String> sectionNames, final ProfileAttributesConfiguration visibleAttrConfig) {
        // Returns early without touching the cache or database.
        if (sectionNames.isEmpty()) {
            return ImmutableMap.of();
        }
        final ProfileAttributes profileAttributes = getProfileAttributesByProfileId(profileId, visibleAttrConfig);

        final ImmutableMap.Builder<String, ProfileSection> builder = ImmutableMap.builder();
        // If two sections share a requested name, ImmutableMap's build throws on the duplicate
        // key.
        for (final ProfileSection profileSection : profileAttributes.getSections()) {
            if (sectionNames.contains(profileSection.getName())) {
                builder.put(profileSection.getName(), profileSection);
            }
        }

        return builder.build();
    }

    @Nonnull
    private Integer getNextBlockOrderIndex(final ProfileId profileId, final String sectionName) {
        // The fallback values of the min/max lookup shift this: a missing or empty section gives 0
        // and so next index 1, blocks without indices give -1 and so 0, and blocks 0, 1, 3 give 4.
        final int maxOrderIndex = getMinOrMaxBlockOrderIndex(profileId, sectionName, false);

        return maxOrderIndex + 1;
    }

    @Nonnull
    private Integer getFirstBlockOrderIndex(final ProfileId profileId, final String sectionName) {
        final int minOrderIndex = getMinOrMaxBlockOrderIndex(profileId, sectionName, true);

        // Clamps the -1 "no indexed block" result to 0; e.g. blocks 2 and 5 give 2.
        return minOrderIndex >= 0 ? minOrderIndex : 0;
    }

    private int getMinOrMaxBlockOrderIndex(final ProfileId profileId, final String sectionName, final boolean min) {
        // Uses the full global configuration rather than a caller's visible subset, so blocks of
        // every configured attribute count.
        final ProfileSection profileSection = getProfileSection(profileId,
                ImmutableSet.of(sectionName), getAttributesConfiguration()).get(sectionName);
        // A missing section or one without blocks yields 0, distinct from the -1 below.
        if (profileSection == null || profileSection.getAttributeBlocks().isEmpty()) {
            return 0;
        }
        final IntStream intStream =
                profileSection.getAttributeBlocks().stream()
                .map(ProfileAttributeBlock::getOrderIndex)
                .filter(v -> v != null)
                .mapToInt(Integer::intValue);
        // The stream is consumed exactly once, by either min or max.
        final OptionalInt optInt = min ? intStream.min() : intStream.max();
        // -1 if no block has an order index
        return optInt.orElse(-1);
    }

    @Override
    public int mergeProfileAttributeBlock(final ProfileId profileId, final String sectionName,
            final ProfileAttributeBlock block) {
        // A block without its own index is merged into the lowest existing block of the section,
        // or block 0 if none has an index.
        final Integer orderIndex = MoreObjects.firstNonNull(block.getOrderIndex(),
                getFirstBlockOrderIndex(profileId, sectionName));

        final ImmutableList.Builder<ProfileAttributeIbatisModel> builder = ImmutableList.builder();
        final ImmutableList.Builder<String> toDeleteNames = ImmutableList.builder();

        final PersonId personId = profileId.asPersonId();
        for (final ProfileAttribute attribute : block.getAttributes()) {
            final ImmutableList<String> values = attribute.getValues();
            // An empty value list means the attribute should disappear from this block, so its
            // name is queued for deletion.
            if (values.isEmpty()) {
                // delete those attributes for merge behaviour
                toDeleteNames.add(attribute.getName());
            }
            // valueOrder is the position in the input list, so skipped empty values leave gaps:
            // ["a", "", "b"] stores "a" with order 0 and "b" with order 2.
            for (int valueOrder = 0; valueOrder < values.size(); ++valueOrder) {

                // Tree-select input carries paths, but only the node name is stored; reads map it
                // back to a path.
                final String value = ProfileAttributeType.TREE_SELECT.equals(attribute.getType())
                        ? ProfileAttributeTreeValues.ProfileAttributeTreeValue.getNodeNameOfPath(values.get(valueOrder))
                        : values.get(valueOrder);
                if (!StringUtil.isEmpty(value)) {
                    final ProfileAttributeIbatisModel newAttribute = new ProfileAttributeIbatisModel(null, personId,
                            attribute.getName(), value, valueOrder, orderIndex, _clock.now());
                    builder.add(newAttribute);
                }
            }
        }
        _profileAttributeDAO.deleteProfileAttributesByName(profileId, orderIndex, toDeleteNames.build());
        // Deletion of emptied attributes runs before the new rows are written, and the cache is
        // invalidated only after both calls.
        _profileAttributeDAO.updateProfileAttributes(builder.build());
        _attributesCacheAccessor.invalidateKey(profileId);
        return orderIndex;
    }

    @Override
    public int insertProfileAttributeBlock(final ProfileId profileId, final String sectionName,
            final ProfileAttributeBlock block) {
        final Integer blockOrderIndex = block.getOrderIndex();
        // A block without its own index is appended after the highest existing index of the
        // section.
        final Integer orderIndex = blockOrderIndex != null ? blockOrderIndex
                : getNextBlockOrderIndex(profileId, sectionName);

        final ImmutableList.Builder<ProfileAttributeIbatisModel> builder = ImmutableList.builder();
        final PersonId personId = profileId.asPersonId();
        for (final ProfileAttribute attribute : block.getAttributes()) {
            final ImmutableList<String> values = attribute.getValues();
            // Unlike merge, no values are filtered and nothing is deleted: every given value
            // becomes a new row.
            for (int valueOrder = 0; valueOrder < values.size(); ++valueOrder) {

                final String value = ProfileAttributeType.TREE_SELECT.equals(attribute.getType())
                        ? ProfileAttributeTreeValues.ProfileAttributeTreeValue.getNodeNameOfPath(values.get(valueOrder))
                        : values.get(valueOrder);

                final ProfileAttributeIbatisModel newAttribute = new ProfileAttributeIbatisModel(null, personId,
                        attribute.getName(), value, valueOrder, orderIndex, DateTime.now());
                builder.add(newAttribute);
            }
        }

        // Cache is invalidated after the insert so a following index lookup, as in
        // saveProfileSection, sees this block.
        _profileAttributeDAO.insertProfileAttributes(builder.build());
        _attributesCacheAccessor.invalidateKey(profileId);

        return orderIndex;
    }

    @Override
    public void saveProfileSection(final ProfileId profileId, final String sectionName,
            final ImmutableList<ProfileAttributeBlock> blocks) {

        // Clears the section's existing blocks before writing the new ones, so the section is
        // replaced as a whole.
        deleteProfileAttributeBlocks(profileId, sectionName);

        // Blocks run in order; each insert invalidates the cache, so unindexed blocks get
        // increasing indices. If the section has no blocks after the delete, the first gets 1, the
        // next 2.
        blocks.forEach(block -> insertProfileAttributeBlock(profileId, sectionName, block));
    }

    @Override
    public int deleteVisibleAndWritableProfileBlockAttributes(final ProfileId profileId,
            final String sectionName, final ProfileAttributesConfiguration visibleAttributesConfiguration,
            final int orderIndex) {
        // getMultiMap plus get yields an empty list for a profile without rows, so nothing is
        // selected and the DAO gets an empty id set.
        final ImmutableList<ProfileAttributeIbatisModel> attributes = _attributesCacheAccessor
                .getMultiMap(ImmutableSet.of(profileId)).get(profileId);

        // Get those visible and writable attributes for this section
        // that have the given order index
        final ImmutableMap<String, String> attributesToSectionsMap =
                    visibleAttributesConfiguration.getAttributesToSectionsConfigMap();
        final ImmutableSet<ProfileAttributeId> attributeIds = FluentIterable.from(attributes)
                .filter(new NullIsFalsePredicate<ProfileAttributeIbatisModel>() {
                    @Override
                    public boolean applySafe(final ProfileAttributeIbatisModel input) {
                        // Retrieve the according visible attribute
                        final ProfileAttributeConfiguration attributeCfg =
                                visibleAttributesConfiguration.getAttributeByName(input.getName());

                        // A null read-only flag counts as writable, because isNotTrue only rejects
                        // Boolean.TRUE.
                        return (input.getBlockOrder() == orderIndex
                                // Is in this section
                                && sectionName.equals(attributesToSectionsMap.get(input.getName()))
                                // There is a visible attribute for this name
                                && attributeCfg != null
                                // And it is not flagged as read-only
                                && BooleanUtils.isNotTrue(attributeCfg.isReadOnly()));
                    }
                })
                .transform(ProfileAttributeIbatisModel.TO_ID).toSet();

        // Returns the DAO's count of deleted rows.
        final int result = _profileAttributeDAO.deleteProfileAttributesByIds(attributeIds);
        _attributesCacheAccessor.invalidateKey(profileId);

        return result;
    }

    @Override
    public int deleteProfileAttributeBlock(final ProfileId profileId, final String sectionName, final int orderIndex) {
        final ImmutableList<ProfileAttributeIbatisModel> attributes = _attributesCacheAccessor
                .getMultiMap(ImmutableSet.of(profileId)).get(profileId);

        // Get those configured attributes for this section that have the given order index
        final ProfileAttributesConfiguration config = getAttributesConfiguration();
        final ImmutableMap<String, String> attributesToSectionsMap = config.getAttributesToSectionsConfigMap();
        final ImmutableSet<ProfileAttributeId> attributeIds = FluentIterable.from(attributes)
                .filter(new NullIsFalsePredicate<ProfileAttributeIbatisModel>() {
                    @Override
                    public boolean applySafe(final ProfileAttributeIbatisModel input) {
                        // Retrieve the according attribute configuration
                        final ProfileAttributeConfiguration attributeCfg =
                                config.getAttributeByName(input.getName());

                        return (input.getBlockOrder() == orderIndex
                                // Is in this section
                                && sectionName.equals(attributesToSectionsMap.get(input.getName()))
                                // There is a configured attribute for this name
                                && attributeCfg != null);
                    }
                })
                .transform(ProfileAttributeIbatisModel.TO_ID).toSet();

        // Cache invalidated after the delete; deleteProfileAttributeBlocks relies on this, since
        // each loop step rereads the rows.
        final int result = _profileAttributeDAO.deleteProfileAttributesByIds(attributeIds);
        _attributesCacheAccessor.invalidateKey(profileId);

        return result;
    }

    private void deleteProfileAttributeBlocks(final ProfileId profileId, final String sectionName) {
        // -1 (blocks without indices) skips deletion; a missing or empty section gives 0 and runs
        // the loop once for index 0.
        final int maxIndex = getMinOrMaxBlockOrderIndex(profileId, sectionName, false);
        if (maxIndex >= 0) {
            // Every index from 0 to the maximum is tried; indices with no rows just delete
            // nothing.
            for (int i = 0; i <= maxIndex; ++i) {
                deleteProfileAttributeBlock(profileId, sectionName, i);
            }
        }
    }

    /**
     * Cache names used by this service.
     */
    @ParametersAreNonnullByDefault
    public enum ProfileServiceEhCacheName implements EhCacheName {
        /**
         * The two cache names used by the configuration and attribute accessors.
         */
        CONFIGURATION("profile.configuration"), ATTRIBUTES("profile.attributes");

        private final String _prefix;

        private ProfileServiceEhCacheName(@Nonnull final String prefix) {
            _prefix = prefix;
        }

        @Override
        public String getCacheName() {
            return _prefix;
        }
    }

    /**
     * Accessor for caches and DBs.
     */
    @ParametersAreNonnullByDefault
    private static final class ConfigurationCacheAccessor
    extends AbstractSingleLoadingCacheAccessor<ProfileServiceEhCacheName, String, ProfileAttributesConfiguration> {

        private final ProfileConfigurationDAO _dao;

        private final JucoObjectMapper _mapper;

        ConfigurationCacheAccessor(final EhcacheClient cache, final ProfileConfigurationDAO dao,
                final JucoObjectMapper mapper) {
            super(cache, ProfileServiceEhCacheName.CONFIGURATION);
            _dao = dao;
            _mapper = mapper;
        }

        @Override
        protected ProfileAttributesConfiguration getFromDatabaseSingle(final String id) {
            // Only the global key is backed by data; any other key yields null.
            if (GLOBAL_CONFIGURATION_ID.equals(id)) {
                final ProfileAttributeConfigIbatisModel profileAttributeConfig = _dao.getProfileAttributeConfig();
                // No stored configuration yields null, which getAttributesConfiguration turns into
                // the empty fallback.
                if (profileAttributeConfig == null) {
                    return null;
                }

                try {
                    final ProfileAttributesConfiguration fromDB =
                            _mapper.readValue(
                                    profileAttributeConfig.getConfigJsonString(), ProfileAttributesConfiguration.class);
                    return fromDB.withRequiredData();
                } catch (final IOException e) {
                    // A parse failure is logged with the raw JSON and the method then returns
                    // null, so callers see the same empty fallback as with no configuration.
                    LOG.error("Failed to parse attribte configuration:\n"
                            + profileAttributeConfig.getConfigJsonString(), e);
                }
            }
            return null;
        }

        @Override
        protected String keyToString(final String key) {
            // Keys are already strings and are used unchanged.
            return key;
        }
    }

    /**
     * Accessor for caches and DBs.
     */
    @ParametersAreNonnullByDefault
    private static final class AttributesCacheAccessor
    extends
    AbstractListMultiMapCacheAccessor<ProfileServiceEhCacheName, ProfileId, ProfileAttributeIbatisModel> {

        private final ProfileAttributeDAO _dao;

        AttributesCacheAccessor(
                final EhcacheClient cache, final ProfileAttributeDAO dao) {
            super(cache, ProfileServiceEhCacheName.ATTRIBUTES);
            _dao = dao;
        }

        @Override
        protected ProfileId objectToKey(final ProfileAttributeIbatisModel dbResult) {
            // Derives the profile id from the row's person id, so rows loaded for several profiles
            // can be grouped back under their profile keys.
            return dbResult.getPersonId().asProfileId();
        }

        @Override
        protected Iterable<? extends ProfileAttributeIbatisModel> getListFromDatabase(final Set<? extends ProfileId> inputs) {
            // Converts profile ids to person ids for the DAO and flattens the per-person results
            // into one sequence of rows.
            return _dao.getProfileAttributesByPersonIds(
                    FluentIterable.from(inputs).transform(ProfileId.TO_PERSON_ID).toSet()).values();
        }

        @Override
        protected String keyToString(final ProfileId key) {
            // Uses the profile id's string form as the cache key text.
            return key.asString();
        }
    }
}
