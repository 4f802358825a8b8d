/*
 * Builds the HostPropertiesBean that describes this server to a client for one locale. It copies
 * values from the settings, the config services, the person and role services and the entity
 * configuration into a new bean, and it creates a new bean on every call. The only public entry,
 * getHostPropertiesByLocale, fills flat values first. It then adds the active entity types, a
 * per-entity-type client configuration map and, last, the locale-dependent profile attribute
 * facets and badge translations. The injected services are the only state, set once in the
 * constructor and never reassigned.
 */
package de.braretix.onx.common.business.impl;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.google.common.base.Function;
import com.google.common.base.Functions;
import com.google.common.base.MoreObjects;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.Multimaps;

import de.braretix.onx.appswitcher.shared.model.CoreApp;
import de.braretix.onx.common.business.HostPropertiesLoader;
import de.braretix.onx.common.business.ServerUrlUtil;
import de.braretix.onx.common.business.configfile.ConfigService;
import de.braretix.onx.common.business.configfile.EntityConfigService;
import de.braretix.onx.common.business.configfile.ProfileConfigService;
import de.braretix.onx.common.shared.model.ClientEntityConfigBean;
import de.braretix.onx.common.shared.model.HostPropertiesBean;
import de.braretix.onx.common.shared.model.ParentEntityConfig;
import de.braretix.onx.common.shared.util.CollectionUtil;
import de.braretix.onx.common.shared.util.StringUtil;
import de.braretix.onx.container.business.EntityTypeAppMappingService;
import de.braretix.onx.container.shared.model.EntityStatus;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.Identifiables;
import de.braretix.onx.person.business.PersonRoleService;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.shared.model.PersonRolesClientTranslation;
import de.braretix.onx.profile.business.ProfileAttributeTranslationService;
import de.braretix.onx.profile.business.ProfileReadDataService;
import de.braretix.onx.profile.model.ProfileAttributeConfiguration;
import de.braretix.onx.profile.model.ProfileAttributeSearchType;
import de.braretix.onx.searchnew.business.FilterConfiguration;
import de.braretix.onx.searchnew.shared.model.TranslatedProfileAttributeFacet;

import java.util.Iterator;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class HostPropertiesLoaderImpl implements HostPropertiesLoader
{
	/**
	 * Evaluated in int arithmetic as 250 * 1024 * 1024 = 262,144,000, which fits below
	 * Integer.MAX_VALUE before widening to long. It is handed to the bean as the maximum image
	 * size.
	 */
	private static final long MAX_FILE_SIZE_IN_BYTES = 250 * 1024 * 1024;
	/**
	 * Collaborators are only read by the methods below, so concurrent calls share nothing but
	 * these references.
	 */
	private final FilterConfiguration _filterConfiguration;
	private final Settings _settings;
	private final PersonService _personService;
	private final PersonRoleService _personRoleService;
	private final ServerUrlUtil _serverUrlUtil;
	private final EntityConfigService _entityConfigService;
	private final ConfigService _configService;
	private final ProfileConfigService _profileConfigService;
	private final ProfileReadDataService _profileReadDataService;
	private final ProfileAttributeTranslationService _profileAttributeTranslationService;
	private final EntityTypeAppMappingService _entityTypeAppMappingService;

	@Autowired
	public HostPropertiesLoaderImpl( final FilterConfiguration filterConfiguration,
	                                 final Settings settings,
	                                 final PersonService personService,
	                                 final PersonRoleService personRoleService,
	                                 final ServerUrlUtil serverUrlUtil,
	                                 final EntityConfigService entityConfigService,
	                                 final ConfigService configService,
	                                 final ProfileConfigService profileConfigService,
	                                 final ProfileReadDataService profileReadDataService,
	                                 final ProfileAttributeTranslationService profileAttributeTranslationService,
	                                 final EntityTypeAppMappingService entityTypeAppMappingService )
	{
		super();
		_filterConfiguration = filterConfiguration;
		_settings = settings;
		_personService = personService;
		_personRoleService = personRoleService;
		_serverUrlUtil = serverUrlUtil;
		_entityConfigService = entityConfigService;
		_configService = configService;
		_profileConfigService = profileConfigService;
		_profileReadDataService = profileReadDataService;
		_profileAttributeTranslationService = profileAttributeTranslationService;
		_entityTypeAppMappingService = entityTypeAppMappingService;
	}

	/**
	 * The locale matters only for the role translation and the profile attribute translations;
	 * every other value is the same for all locales. The caller owns the returned bean, because a
	 * new one is built per call.
	 */
	@Override
	public HostPropertiesBean getHostPropertiesByLocale( final String locale )
	{
		final HostPropertiesBean hostPropertiesBean = new HostPropertiesBean();
		hostPropertiesBean.setDomain( _serverUrlUtil.getSystemDomain() );
		hostPropertiesBean.setProtocol( _serverUrlUtil.getSystemProtocol() );
		hostPropertiesBean.setMaxImageSize( MAX_FILE_SIZE_IN_BYTES );
		hostPropertiesBean.setMaxImageDimensions( 4000 );
		hostPropertiesBean.setSystemMaxDateYear( _settings.getSystemMaxDateYear() );
		hostPropertiesBean.setSystemMinDateYear( _settings.getSystemMinDateYear() );
		hostPropertiesBean.setOrderedFilterTypes( _filterConfiguration.getOrderedFilterTypes() );
		hostPropertiesBean.setCollapseToRestrictingFilters( _settings.isCollapseToRestrictingFilters() );
		hostPropertiesBean.setAlwaysShowSearchContextFilter( _settings.isAlwaysShowSearchContextFilter() );
		hostPropertiesBean.setAdditionalTermsAcceptanceRequired( _settings.isAdditionalTermsAcceptanceRequired() );
		hostPropertiesBean.setTermsAcceptanceRequired( _settings.isTermsAcceptanceRequired() );
		hostPropertiesBean.setActivationViaOptInEnabled( _settings.isActivationViaOptInEnabled() );
		hostPropertiesBean.setGoogleAnalyticsAccount( _settings.getGoogleAnalyticsAccount() );
		// The testing-system flag is taken from the client-logging setting rather than from a
		// setting of its own.
		hostPropertiesBean.setTestingSystem( _settings.isClientLoggingEnable() );
		hostPropertiesBean.setPersonRolesTranslation( convertPersonRolesTranslation( locale ) );
		hostPropertiesBean.setSocialAppStartToken( _configService.getSocialAppStartToken() );
		hostPropertiesBean.setMaxDirectMessageLength( _settings.getMaxDirectMessageLength() );
		hostPropertiesBean.setSearchContextShown( _settings.getSearchContextShown() );
		hostPropertiesBean.setShowFooterPageAboutInSameWindow( _settings.isShowFooterPageAboutInSameWindow() );
		hostPropertiesBean.setShowFooterPageDataProtectionInSameWindow( _settings.isShowFooterPageDataProtectionInSameWindow() );
		hostPropertiesBean.setShowFooterPageHelpInSameWindow( _settings.isShowFooterPageHelpInSameWindow() );
		hostPropertiesBean.setShowFooterPageImprintInSameWindow( _settings.isShowFooterPageImprintInSameWindow() );
		hostPropertiesBean.setShowFooterPageArticleOfAssociationInSameWindow( _settings
				.isShowFooterPageArticleOfAssociationInSameWindow() );
		hostPropertiesBean.setShowFooterPagePressInSameWindow( _settings.isShowFooterPagePressInSameWindow() );
		hostPropertiesBean.setShowFooterPageTermsInSameWindow( _settings.isShowFooterPageTermsInSameWindow() );
		hostPropertiesBean.setPasswordResetEnabled( _settings.isPasswordResetEnabled() );
		hostPropertiesBean.setNewAccountSettingsEnabled( _settings.newAccountSettingsEnabled() );
		hostPropertiesBean.setModificationRestrictedPersonFields( _settings.getModificationRestrictedPersonFields() );
		hostPropertiesBean.setHiddenPersonFields( _settings.getHiddenPersonFields() );
		hostPropertiesBean.setOrdinaryUsersMayInviteMembers( _settings.isOrdinaryUsersMayInviteMembers() );
		hostPropertiesBean.setVisibleRoleNames( _personRoleService.getVisibleRoleNames() );
		hostPropertiesBean.setFavIconUrl( _settings.getFavIconUrl() );
		// The birthday setting is an object here; only its isShown() result reaches the bean.
		hostPropertiesBean.setShowBirthdaysOnStartPage( _settings.getShowBirthdaysOnStartPage().isShown() );
		// Holds only the activated types, whereas the client entity config below covers every
		// ordered type and carries its own activation flag.
		hostPropertiesBean.setActiveOrderedEntityTypes( getActiveOrderedEntityTypes() );
		hostPropertiesBean.setClientEntityConfig( getClientEntityConfig() );
		hostPropertiesBean.setWorkstreamReadConfig( _settings.getWorkstreamReadConfig() );
		hostPropertiesBean.setWorkstreamMessageDisplayedLength( _configService.getWorkstreamMessageDisplayedLength() );
		hostPropertiesBean.setCommentsDisplayedLength( _configService.getCommentsDisplayedLength() );
		hostPropertiesBean.setNotificationMessageDisplayedLength(
				_configService.getNotificationMessageDisplayedLength() );
		hostPropertiesBean.setCopyAddressIconActivated( _configService.isCopyAddressIconActivated() );
		hostPropertiesBean.setUseExternalSearchProvider( _configService.useExternalSearchProvider() );
		hostPropertiesBean.setAllWorkstreamFilters( _configService.getAllWorkstreamFilterIds() );
		hostPropertiesBean.setWorkstreamMessageImagePresentationType( _profileConfigService
				.getWorkstreamMessageImagePresentationType() );
		hostPropertiesBean.setOrdinaryUsersMayRecommendToMembers( _settings
				.isOrdinaryUsersMayRecommendToMembers() );
		hostPropertiesBean.setSearchTextBoxFilters( _configService.getSearchTextBoxFilters() );
		hostPropertiesBean.setTagsForDocumentsEnabled( _configService.isTagsForDocumentsEnabled() );
		hostPropertiesBean.setPrintPdfVisible( _configService.isJucoPrintButtonVisible() );
		hostPropertiesBean.setHeaderCalendarEntityType( _configService.getHeaderCalendarEntityType() );
		hostPropertiesBean.setHeaderCalendarIconEnabled( _configService.isHeaderCalendarIconEnabled() );
		hostPropertiesBean.setShowIcons( _settings.showIcons() );
		hostPropertiesBean.setDefaultEntityId( _settings.getDefaultEntityId() );
		hostPropertiesBean.setShowProductHints( _settings.getShowProductHints() );
		hostPropertiesBean.setEditorToolbar( _configService.getEditorToolbar() );
		hostPropertiesBean.setShowPinnedWorkstreamOnStartpage(
				_configService.isShowPinnedWorkstreamOnStartpage() );
		hostPropertiesBean.setLearnToRankEnabled( _settings.getLearnToRankEnabled() );
		// Runs last and sets the profile attribute facets and the badge field translation on the
		// same bean before it is returned.
		addProfileAttributeTranslations( hostPropertiesBean, locale );
		return hostPropertiesBean;
	}

	@Nonnull
	private PersonRolesClientTranslation convertPersonRolesTranslation( final String locale )
	{
		return _personService.getRolesTranslation( locale );
	}

	/**
	 * FluentIterable.toSet yields an ImmutableSet that keeps encounter order, so the configured
	 * order survives filtering with the entityTypeActivated predicate. Repeated types collapse to
	 * one entry.
	 */
	@Nonnull
	private ImmutableSet<EntityType> getActiveOrderedEntityTypes()
	{
		return FluentIterable.from( _entityConfigService.getOrderedEntityTypes() )
				.filter( _entityConfigService.entityTypeActivated() ).toSet();
	}

	/**
	 * Keys follow getOrderedEntityTypes order, inactive types included. ImmutableMap.Builder.build
	 * throws IllegalArgumentException on a repeated key, so the ordered type list must not contain
	 * a type twice.
	 */
	@Nonnull
	private ImmutableMap<EntityType, ClientEntityConfigBean> getClientEntityConfig()
	{
		final ImmutableMap.Builder<EntityType, ClientEntityConfigBean> clientEntityConfigBeans =
				ImmutableMap.builder();

		for ( final EntityType type : _entityConfigService.getOrderedEntityTypes() )
		{
			clientEntityConfigBeans.put( type, createClientEntityConfig( type ) );
		}

		return clientEntityConfigBeans.build();
	}

	/**
	 * Collects every per-type switch, text and visibility option for one entity type into a new
	 * ClientEntityConfigBean.
	 */
	@Nonnull
	private ClientEntityConfigBean createClientEntityConfig( final EntityType entityType )
	{
		final ClientEntityConfigBean result = new ClientEntityConfigBean();
		result.setAllowedEntityChildTypes( _entityConfigService.getAllowedChildrenType( entityType ) );
		result.setAvailableRuleAuthNames( _entityConfigService.getAllAvailableRuleAuthNames( entityType ) );
		// Every ordered type is offered as a potential parent, including the child type itself and
		// inactive types. With 3 ordered types, each child gets 3 ParentEntityConfig entries, and
		// the whole map holds 9.
		for ( EntityType parentType : _entityConfigService.getOrderedEntityTypes() )
		{
			result.addParentEntityConfig( createParentEntityConfig( parentType, entityType ) );
		}
		result.setDurationTimeOption( _entityConfigService.getDurationTimeOption( entityType ) );
		result.setClosingDateActivated( _entityConfigService.closingDateActivated( entityType ) );
		result.setFreetextLocationActivated( _entityConfigService.freetextLocationActivated( entityType ) );
		result.setParentEntityRequired( _entityConfigService.linkedEntityRequired( entityType ) );
		result.setNotifyMemberOnLocationChangeActivated(
				_entityConfigService.notifyMemberOnLocationChangeActivated( entityType ) );
		result.setNotifyMemberOnDurationTimeChangeActivated(
				_entityConfigService.notifyMemberOnDurationTimeChangeActivated( entityType ) );
		result.setUseTypeAhedForReviewerSelection(
				_entityConfigService.releaseUseTypeAheadForReviewerSelection( entityType ) );
		result.setLogoActivated( _entityConfigService.logoActivated( entityType ) );
		result.setIconActivated( _entityConfigService.iconActivated( entityType ) );
		result.setEntityTypeActivated( _entityConfigService.entityTypeActivated( entityType ) );
		result.setDisplayJoinChildPopupOnJoinEntity(
				_entityConfigService.displayJoinChildPopupOnJoinEntity( entityType ) );
		result.setShowOptionAggregateWorkstream( _entityConfigService.showOptionAggregateWorkstream( entityType ) );
		result.setDefaultAggregateWorkstream( _entityConfigService.defaultAggregateWorkstream( entityType ) );
		result.setShowOptionStreamWorkstreamToParents(
				_entityConfigService.showOptionStreamWorkstreamToParents( entityType ) );
		result.setDefaultStreamWorkstreamToParents(
				_entityConfigService.defaultStreamWorkstreamToParents( entityType ) );
		result.setShowNumberOfSubscribers( _entityConfigService.showNumberOfSubscribers( entityType ) );
		result.setShowDescriptionInSearchBadge( _entityConfigService.showDescriptionInSearchBadge( entityType ) );
		result.setTeaserLeft( _entityConfigService.teaserLeft( entityType ) );
		result.setTeaserCenter( _entityConfigService.teaserCenter( entityType ) );
		result.setTeaserRight( _entityConfigService.teaserRight( entityType ) );
		result.setIcon( _entityConfigService.icon( entityType ) );
		result.setTagsEnabled( _entityConfigService.tagsEnabled( entityType ) );
		result.setEnableBrowserSearch( _entityConfigService.enableBrowserSearch( entityType ) );
		result.setAddContentButtonEnabled( _entityConfigService.isAddContentButtonEnabled( entityType ) );
		result.setDynamicAttributesConfig( _entityConfigService.getDynamicAttributesForType( entityType ) );
		result.setSuggestParentsForTypes( _entityConfigService.getSuggestParentsForTypes( entityType ) );
		result.setAuthorChangeableOnRelease( _entityConfigService.isAuthorChangeableOnRelease( entityType ) );
		result.setReviewersMandatoryForRelease( _entityConfigService.isReviewMandatoryForRelease( entityType ) );
		result.setReleaseProcessMandatory( _entityConfigService.releaseProcessMandatory( entityType ) );
		result.setReleaseActivationDateVisibility(
				_entityConfigService.getReleaseActivationDateVisibility( entityType ) );
		result.setReleaseExpirationDateVisibility(
				_entityConfigService.getReleaseExpirationDateVisibility( entityType ) );
		result.setReleaseVersionTypeVisibility( _entityConfigService.getReleaseVersionTypeVisibility( entityType ) );
		result.setReleaseChangeMessageVisibility(
				_entityConfigService.getReleaseChangeMessageVisibility( entityType ) );
		result.setReleaseCommentForReviewerVisibility(
				_entityConfigService.getReleaseCommentForReviewerVisibility( entityType ) );
		result.setVisibleParentAssignmentTypes( _entityConfigService.getVisibleParentAssignmentTypes( entityType ) );
		result.setCheckEntityDuplicateName( _entityConfigService.isCheckEntityDuplicateName( entityType ) );
		result.setEntityNamePreset( _entityConfigService.isEntityNamePreset( entityType ) );
		// Only the reviewer range of the version release reviewer config is passed on. The config
		// object is dereferenced without a null check, so the service must return one for each
		// type.
		result.setVersionReviewerRange(
				_entityConfigService.getVersionReleaseReviewerConfig( entityType ).getReviewerRange() );
		result.setShowArchiveSearchFilter( _entityConfigService.showArchiveSearchFilter( entityType ) );
		result.setShowEntityStatusSearchFilter( _entityConfigService.showEntityStatusSearchFilter( entityType ) );
		result.setWorkstreamMessageImagePresentationType(
				_entityConfigService.getWorkstreamMessageImagePresentationType( entityType ) );
		result.setShowSaveButton( _entityConfigService.showSaveButton( entityType ) );
		result.setEntityMemberWorkflow( _entityConfigService.getEntityMemberWorkflow( entityType ) );
		// Groups the type's available statuses by whether EntityStatus.IS_ARCHIVED holds, using
		// Boolean keys, and replaces each status by its id. For statuses A (archived), B and C,
		// the result is true -> {idA}, false -> {idB, idC}. transformValues returns a lazy view,
		// so copyOf materialises it into an immutable set multimap, which also drops duplicate ids
		// under one key.
		result.setEntityStatusByArchiveFlag( ImmutableSetMultimap.copyOf(
				Multimaps.transformValues(
						FluentIterable
								.from( _entityConfigService.getAvailableEntityStatus( entityType ) )
								.index( Functions.forPredicate( EntityStatus.IS_ARCHIVED ) ),
						Identifiables.toId() ) ) );
		result.setHierarchyFilterTypes( _entityConfigService.getHierarchyFilterTypes( entityType ) );
		result.setEntityTabOrder( _entityConfigService.getEntityTabOrderForEntityType( entityType ) );
		result.setNavigatorSortType( _entityConfigService.getNavigatorSortType( entityType ) );
		result.setNavigatorSearchable( _entityConfigService.isNavigatorSearchable( entityType ) );
		result.setRedirectToSurveyOnNewMemberEnabled(
				_entityConfigService.isRedirectToSurveyOnNewMemberEnabled( entityType ) );
		
		// The tenant subscription flag is set only when person import is disabled; otherwise the
		// bean keeps its default. The type is visible when it is among the types mapped to the
		// ARCHIVED_NEWS app, and that lookup runs once per entity type.
		if( !_settings.isImportPersonsEnabled() )
		{
			final boolean tenantSubscriptionVisible = _entityTypeAppMappingService.getEntityTypesForApp( CoreApp.ARCHIVED_NEWS ).contains( entityType );
			result.setTenantSubscriptionVisible( tenantSubscriptionVisible );
		}

		return result;
	}

	/**
	 * Describes parentType in the role of a parent of childType. The constructor receives, in this
	 * order, the minimum and maximum parent count, then whether admin inheritance is enabled and
	 * its default, then whether member inheritance is enabled and its default.
	 */
	@Nonnull
	private ParentEntityConfig createParentEntityConfig(
			final EntityType parentType, final EntityType childType )
	{
		return new ParentEntityConfig( parentType,
				                       _entityConfigService.minParentCount( parentType, childType ),
				                       _entityConfigService.maxParentCount( parentType, childType ),
				                       _entityConfigService.inheritsAdminEnabled( parentType,
						                                                                                         childType ),
				                       _entityConfigService.inheritsAdminDefaultValue( parentType, childType ),
				                       _entityConfigService.inheritsMemberEnabled( parentType, childType ),
				                       _entityConfigService.inheritsMemberDefaultValue( parentType,
						                                                                                         childType ) );
	}
	
	/**
	 * Loads the locale's translation map and all attribute configurations once and passes both to
	 * the two builders. The facets and the badge translations therefore draw on the same snapshot.
	 */
	private void addProfileAttributeTranslations( final HostPropertiesBean hostPropertiesBean, final String locale )
	{
		final ImmutableMap<String, String> i18nMap =
				_profileAttributeTranslationService.getProfileAttributeTranslations( locale );
		final ImmutableCollection<ProfileAttributeConfiguration> attrCfg =
				_profileReadDataService.getAttributesConfiguration().getAllAttributeConfigurations();
		hostPropertiesBean.setProfileAttributeFacets( createProfileAttributeFacets( attrCfg, i18nMap ) );
		hostPropertiesBean.setProfileBadgeFieldTranslation( createProfileBadgeFieldTranslation( attrCfg, i18nMap ) );
	}
	
	/**
	 * Only attributes that ProfileAttributeSearchType.isFacetable accepts become facets, in the
	 * iteration order of the configuration collection.
	 */
	@Nonnull
	private ImmutableList< TranslatedProfileAttributeFacet > createProfileAttributeFacets(
			final ImmutableCollection<ProfileAttributeConfiguration> attrCfg, final ImmutableMap<String, String> i18nMap )
	{
		final ImmutableList.Builder<TranslatedProfileAttributeFacet> builder = ImmutableList.builder();
		for ( final ProfileAttributeConfiguration pac : attrCfg )
		{
			if ( ProfileAttributeSearchType.isFacetable( pac ) )
			{
				final String name = pac.getName();
				// Falls back to the raw attribute name when the translation map has no entry for
				// it.
				final String i18nName = MoreObjects.firstNonNull( i18nMap.get( name ), name );
				final ImmutableSet<String> i18nValueKeys = getI18nValueKeys( pac );
				// Search inside the selection is offered only when the attribute has no value
				// keys, that is, when it is not a CHECKRADIO, SELECT or TREE_SELECT type, or is a
				// SELECT or CHECKRADIO with null values.
				final boolean searchInSelectionSupported = CollectionUtil.isEmpty(i18nValueKeys);
				// Value keys are lower-cased for the map key, and untranslated values are dropped
				// because the handler returns null. For keys {Red, Blue} with only Red -> Rot
				// translated, the result is {red: Rot}. Value keys must stay distinct after
				// lower-casing, otherwise build() fails on the duplicate key.
				final ImmutableMap<String, String> i18nValues = translateI18nKeys( i18nValueKeys, i18nMap, key -> key.toLowerCase(), i18nKey -> null);
				builder.add( new TranslatedProfileAttributeFacet( name, i18nName, i18nValues, searchInSelectionSupported ) );
			}
		}
		return builder.build();
	}
	
	/**
	 * Translates attribute names that are shown on the badge or are searchable as SEARCH or FACET.
	 * Value keys are added only for attributes shown on the badge.
	 */
	@Nonnull
	private ImmutableMap< String, String > createProfileBadgeFieldTranslation( final ImmutableCollection<ProfileAttributeConfiguration> attrCfg, final ImmutableMap<String, String> i18nMap )
	{
		final ImmutableSet.Builder<String> i18nKeys = ImmutableSet.builder();
		for ( final ProfileAttributeConfiguration pac : attrCfg )
		{
			final ProfileAttributeSearchType searchType = pac.getSearchable();
			// Boolean.TRUE.equals treats a null badge flag as false.
			if ( Boolean.TRUE.equals( pac.isVisibleOnBadge() ) ||
						searchType == ProfileAttributeSearchType.SEARCH ||
						searchType == ProfileAttributeSearchType.FACET )
			{
				i18nKeys.add( pac.getName() );
			}
			if ( Boolean.TRUE.equals( pac.isVisibleOnBadge() ) )
			{
				addI18nValueKeys( i18nKeys, pac );
			}
		}
		// With identity functions, keys stay unchanged and a missing or blank translation falls
		// back to the key itself, so every collected key appears in the result. For example, an
		// untranslated Department maps to Department. The set builder has already removed a value
		// key that equals an attribute name.
		return translateI18nKeys( i18nKeys.build(), i18nMap, Functions.identity(), Functions.identity() );
	}
	
	/**
	 * Returns an empty set for attribute types that have no enumerable values.
	 */
	@Nonnull
	private ImmutableSet< String > getI18nValueKeys( final ProfileAttributeConfiguration pac )
	{
		final ImmutableSet.Builder<String> i18nValueKeys = ImmutableSet.builder();
		addI18nValueKeys( i18nValueKeys, pac );
		return i18nValueKeys.build();
	}
	
	/**
	 * Builds a map in the iteration order of i18nKeys. Each key is looked up in i18nMap, and
	 * keyTransformer produces the output key. If the translation is blank according to
	 * StringUtil.isBlank, valueNotFoundHandler supplies the value. An entry is skipped when either
	 * the transformed key or the value is null. Two keys that transform to the same output key
	 * make build() throw IllegalArgumentException.
	 */
	@Nonnull
	private ImmutableMap< String, String > translateI18nKeys(
			final ImmutableSet<String> i18nKeys, final ImmutableMap<String, String> i18nMap,
			Function<String, String> keyTransformer, Function<String, String> valueNotFoundHandler )
	{
		final ImmutableMap.Builder<String, String> builder = ImmutableMap.builder();
		for ( final String i18nKey : i18nKeys )
		{
			final String i18nValue = i18nMap.get( i18nKey );
			final String key = keyTransformer.apply( i18nKey );
			final String value = !StringUtil.isBlank( i18nValue ) ? i18nValue : valueNotFoundHandler.apply( i18nKey );
			if ( key != null && value != null )
			{
				builder.put( key, value );
			}
		}
		return builder.build();
	}
	
	/**
	 * Adds the value keys of enumerable attribute types to the caller's builder. The switch has no
	 * default, so all other types add nothing.
	 */
	private void addI18nValueKeys( final ImmutableSet.Builder<String> i18nKeys,
	                               final ProfileAttributeConfiguration pac )
	{
		switch ( pac.getType() )
		{
			// CHECKRADIO and SELECT share one flat value list, which may be null and is then
			// skipped.
			case CHECKRADIO:
			case SELECT:
				@Nullable final ImmutableList<String> values = pac.getValues();
				if ( values != null )
				{
					i18nKeys.addAll( values );
				}
				break;
			// Tree-select attributes contribute the names of their tree values. getTreeValues() is
			// dereferenced directly, so it must not return null for this type.
			case TREE_SELECT:
				i18nKeys.addAll( pac.getTreeValues().getNames() );
				break;
		}
	}
}
