/*
 * Builds and caches one properties-proxy factory per translation interface and hands out proxies
 * for a locale, optionally narrowed to a dimension string. At startup, fixed interfaces get plain
 * factories, while entity, status, dynamic-attribute, select-option, workstream-filter and
 * search-filter interfaces get factories seeded with dimension strings read from the configuration
 * services. Two concurrent maps hold the same factory instances, one keyed by interface class and
 * one by dictionary name, and are filled only through putIntoMaps. Proxy requests look up or
 * lazily create a factory, turn an entity type or id into a dimension string, and wrap any failure
 * in IllegalArgumentException. Configuration-change events rerun the dimension seeding, and the
 * class map also drives the JavaScript dictionary export.
 */
package de.braretix.onx.common.business.impl;

import com.ellebex.toro.common.business.LanguageService;
import com.ellebex.toro.common.shared.i18n.AlbumConstants;
import com.ellebex.toro.common.shared.i18n.AlbumMessages;
import com.ellebex.toro.common.shared.i18n.BasicConstants;
import com.ellebex.toro.common.shared.i18n.BasicMessages;
import com.ellebex.toro.common.shared.i18n.DateAndTimeConstants;
import com.ellebex.toro.common.shared.i18n.DocumentConstants;
import com.ellebex.toro.common.shared.i18n.DocumentMessages;
import com.ellebex.toro.common.shared.i18n.ExceptionConstants;
import com.ellebex.toro.common.shared.i18n.ExceptionMessages;
import com.ellebex.toro.common.shared.i18n.FooterpagesConstants;
import com.ellebex.toro.common.shared.i18n.LoginConstants;
import com.ellebex.toro.common.shared.i18n.SearchConstants;
import com.ellebex.toro.common.shared.i18n.SearchFilterMessages;
import com.ellebex.toro.common.shared.i18n.SearchMessages;
import com.ellebex.toro.common.shared.i18n.SearchProviderConstants;
import com.ellebex.toro.common.shared.i18n.VideolinkConstants;
import com.ellebex.toro.common.shared.i18n.VideolinkMessages;
import com.google.common.base.Function;
import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;
import com.google.common.collect.Ordering;
import com.google.common.eventbus.Subscribe;

import de.braretix.gwt.i18n.dynamic.client.DynamicI18n;
import de.braretix.gwt.i18n.dynamic.server.GWTDynamicI18nUtils;
import de.braretix.onx.administration.shared.i18n.AdministrationMessages;
import de.braretix.onx.chat.shared.i18n.ChatConstants;
import de.braretix.onx.comments.shared.i18n.CommentConstants;
import de.braretix.onx.comments.shared.i18n.CommentMessages;
import de.braretix.onx.common.business.I18nService;
import de.braretix.onx.common.business.ServerLocalizedMessages;
import de.braretix.onx.common.business.configfile.ConfigFileChangeEvent;
import de.braretix.onx.common.business.configfile.ConfigService;
import de.braretix.onx.common.business.configfile.EntityConfigService;
import de.braretix.onx.common.business.events.ServerEventHandler;
import de.braretix.onx.common.shared.i18n.CalendarConstants;
import de.braretix.onx.common.shared.i18n.DateFormatter;
import de.braretix.onx.common.shared.i18n.EntityTranslationUtil;
import de.braretix.onx.common.shared.model.StringId;
import de.braretix.onx.common.shared.model.attributes.DynamicAttributeConfig;
import de.braretix.onx.common.shared.model.attributes.DynamicAttributeId;
import de.braretix.onx.common.shared.model.attributes.DynamicEntityAttributesMessages;
import de.braretix.onx.common.shared.model.attributes.Input;
import de.braretix.onx.common.shared.model.attributes.SelectOptionMessage;
import de.braretix.onx.common.shared.model.attributes.SelectionInput;
import de.braretix.onx.common.shared.property.marker.DynamicProperty;
import de.braretix.onx.container.server.i18n.DynamicAttributeErrorMessages;
import de.braretix.onx.container.shared.i18n.EntityConstants;
import de.braretix.onx.container.shared.i18n.EntityMessages;
import de.braretix.onx.container.shared.i18n.EntityStatusMessages;
import de.braretix.onx.container.shared.i18n.EntityVersionConstants;
import de.braretix.onx.container.shared.i18n.NotificationCenterEntityMessages;
import de.braretix.onx.container.shared.model.EntityStatus;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.design.shared.model.ThemeI18nMessages;
import de.braretix.onx.export.csv.server.i18n.CsvExportConstants;
import de.braretix.onx.license.shared.i18n.LicenseMessages;
import de.braretix.onx.like.shared.i18n.LikeMessages;
import de.braretix.onx.mail.i18n.CommonMails;
import de.braretix.onx.mail.i18n.EmailConstants;
import de.braretix.onx.mail.i18n.EmailMessages;
import de.braretix.onx.mail.i18n.EntityMails;
import de.braretix.onx.migration.shared.i18n.ImportMessages;
import de.braretix.onx.multiwiki.shared.i18n.MultiWikiMessages;
import de.braretix.onx.notifications.shared.i18n.NotificationCenterMessages;
import de.braretix.onx.person.shared.i18n.ProfileConstants;
import de.braretix.onx.person.shared.i18n.ProfileMessages;
import de.braretix.onx.process.business.model.ProcessConfigurationChangedEvent;
import de.braretix.onx.push.i18n.PushMessages;
import de.braretix.onx.raweditor.shared.i18n.RawEditorConstants;
import de.braretix.onx.searchnew.shared.model.SearchProviderId;
import de.braretix.onx.survey.shared.i18n.SurveyConstants;
import de.braretix.onx.survey.shared.i18n.SurveyMessages;
import de.braretix.onx.wikieditor.shared.i18n.WikiEditorConstants;
import de.braretix.onx.wikieditor.shared.i18n.WikiEditorMessages;
import de.braretix.onx.workstream.shared.i18n.WorkstreamConstants;
import de.braretix.onx.workstream.shared.i18n.WorkstreamFilterMessages;
import de.braretix.onx.workstream.shared.i18n.WorkstreamMessages;
import de.braretix.onx.workstream.shared.model.WorkstreamFilterId;
import de.braretix.propeye.factory.PropertiesProxyFactory;
import de.braretix.propeye.handler.PropertiesHandler;
import de.braretix.propeye.property.Properties;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentMap;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import jakarta.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;

@ParametersAreNonnullByDefault
public class I18nServiceImpl 
implements ServerEventHandler, I18nService {
	
	/**
	 * Sorts classes by fully qualified name so the exported dictionary lists interfaces in a
	 * stable order, independent of the concurrent map's iteration order.
	 */
	private static final Ordering<Class<?>> CLASS_BY_NAME_ORDERING = Ordering.natural()
	    .onResultOf( input -> input == null ? null : input.getName() );
	
	private final PropertiesHandler _propertiesHandler;

	private final LanguageService _languageService;
	
	private final EntityConfigService _entityConfigService;

	private final ConfigService _configService;
	
	/**
	 * Primary registry with one factory per translation interface; once stored, a factory stays in
	 * place and later seeding only adds dimensions to it.
	 */
	private final ConcurrentMap<Class<? extends DynamicProperty>, CustomPropertiesProxyFactory<? extends DynamicProperty>> _propertyFactoryMap = 
			Maps.newConcurrentMap();
	
	/**
	 * Holds the same factory instances as the class map, keyed by the dictionary name derived from
	 * each interface; the name-based createProxy and getDimensionType read it. If two classes
	 * yield the same name, the first one registered keeps the entry.
	 */
	private final ConcurrentMap<String,CustomPropertiesProxyFactory<? extends DynamicProperty>> _propertyFactoryMapByName =
			Maps.newConcurrentMap();

	/**
	 * The qualifier picks the resource-bundle properties handler bean, which both constructors of
	 * the inner factory class pass to their superclass.
	 */
	@Autowired
	@ParametersAreNonnullByDefault
	public I18nServiceImpl( @Qualifier("resourceBundlePropertyHandler") PropertiesHandler propertiesHandler, 
			LanguageService languageService,
			EntityConfigService entityConfigService,
			ConfigService configService ) {
		super();
		this._propertiesHandler = propertiesHandler;
		this._languageService = languageService;
		this._entityConfigService = entityConfigService;
		this._configService = configService;
	}

	/**
	 * Runs once after injection. Interfaces listed here get a plain factory with a null dimension
	 * type, so it ignores any dimension passed later. The configuration-dependent interfaces are
	 * registered only by the three seeding calls at the end. If one of them were registered here
	 * first, buildPropertyFactoryMap would find that existing factory and only add dimensions,
	 * leaving its dimension type null.
	 */
	@PostConstruct
	protected void initTranslations() {
		
		initPropertyClassData( LoginConstants.class );
		initPropertyClassData( BasicConstants.class );
		initPropertyClassData( BasicMessages.class );
		initPropertyClassData( AlbumConstants.class );
		initPropertyClassData( AlbumMessages.class );
		initPropertyClassData( SearchConstants.class );
		initPropertyClassData( SearchMessages.class );
		initPropertyClassData( FooterpagesConstants.class );
		initPropertyClassData( ExceptionConstants.class );
		initPropertyClassData( ExceptionMessages.class );
		initPropertyClassData( DateAndTimeConstants.class );
		initPropertyClassData( CommonMails.class );
		initPropertyClassData( VideolinkConstants.class );
		initPropertyClassData( VideolinkMessages.class );
		initPropertyClassData( DocumentConstants.class );
		initPropertyClassData( DocumentMessages.class );
		initPropertyClassData( WikiEditorMessages.class );
		initPropertyClassData( WikiEditorConstants.class );
		initPropertyClassData( WorkstreamMessages.class );
		initPropertyClassData( WorkstreamConstants.class );
		initPropertyClassData( RawEditorConstants.class );
		initPropertyClassData( ProfileConstants.class );
		initPropertyClassData( ProfileMessages.class );
		initPropertyClassData( LikeMessages.class );
		initPropertyClassData( MultiWikiMessages.class );
		initPropertyClassData( CsvExportConstants.class );
		// This fully qualified BasicConstants is a different interface from the imported one
		// registered above, so it gets its own factory.
		initPropertyClassData( de.braretix.onx.common.shared.i18n.BasicConstants.class );
		initPropertyClassData( SurveyConstants.class );
		initPropertyClassData( SurveyMessages.class );
		initPropertyClassData( CalendarConstants.class );
		initPropertyClassData( EmailConstants.class );
		initPropertyClassData( EmailMessages.class );
		initPropertyClassData( ChatConstants.class );
		initPropertyClassData( CommentConstants.class );
		initPropertyClassData( CommentMessages.class );
		initPropertyClassData( EntityVersionConstants.class );
		initPropertyClassData( DynamicAttributeErrorMessages.class );
		initPropertyClassData( AdministrationMessages.class );
		initPropertyClassData( LicenseMessages.class );
		initPropertyClassData( ThemeI18nMessages.class );
		initPropertyClassData( PushMessages.class );
		initPropertyClassData( ImportMessages.class );
		initPropertyClassData( NotificationCenterMessages.class );
		initEntitySpecificTranslations();
		initWorkstreamSpecificTranslations();
		initSearchFilterTranslations();
	}
	
	/**
	 * Entity mails, constants, messages and notification texts get one dimension per entity type
	 * key part, with APPEND strategy and default properties; attribute and status texts follow.
	 */
	private void initEntitySpecificTranslations() {
		initEntitySpecificMessages( EntityMails.class, PropertiesProxyFactory.DimensionStrategy.APPEND );
		initEntitySpecificMessages( EntityConstants.class, PropertiesProxyFactory.DimensionStrategy.APPEND );
		initEntitySpecificMessages( EntityMessages.class, PropertiesProxyFactory.DimensionStrategy.APPEND );
		initEntitySpecificMessages( NotificationCenterEntityMessages.class, PropertiesProxyFactory.DimensionStrategy.APPEND );
		initDynamicEntityAttributes();
		initEntityStatusTranslations();
	}
	
	private void initWorkstreamSpecificTranslations() {
		// Iterables.transform gives a lazy view; the ids are converted to strings only when
		// buildPropertyFactoryMap iterates them inside the call below.
		final Iterable< String > filterNames = 
				Iterables.transform( _configService.getAllWorkstreamFilterIds(), StringId.TO_STRING );
		
				// PREPEND with default properties: the workstream filter interface gets one
				// dimension per configured filter id and also properties without a dimension.
				buildPropertyFactoryMap( WorkstreamFilterMessages.class, 
						PropertiesProxyFactory.DimensionStrategy.PREPEND, 
						filterNames, 
						true, 
						DimensionType.WORKSTREAM_FILTER_IDS );
	}

	private void initSearchFilterTranslations() {
		final Class< ? extends DynamicProperty > propertyClass = SearchFilterMessages.class;
		
		// The dimensions are the keys of the configured search text box filter map, turned into
		// strings.
		final Iterable< String > filterNames = 
				Iterables.transform( _configService.getSearchTextBoxFilters().getFilters().keySet(), StringId.TO_STRING );
		
		buildPropertyFactoryMap( propertyClass, 
				PropertiesProxyFactory.DimensionStrategy.PREPEND, 
				filterNames, 
				true, 
				DimensionType.SEARCH_TEXT_BOX );
	}
	
	/**
	 * For each ordered entity type that has dynamic attributes, registers one dimension per
	 * attribute key part, and for selection inputs one more dimension per option value. Types
	 * without attributes add nothing. Each call creates the interface's factory only if none is
	 * registered yet; otherwise it adds the dimensions to the existing one.
	 */
	private <T extends DynamicProperty> void initDynamicEntityAttributes() {
		final Iterable< EntityType > entities = 
				_entityConfigService.getOrderedEntityTypes();
		
		for( final EntityType type : entities ) {
			
			final ImmutableList< DynamicAttributeConfig > attributes = _entityConfigService.getDynamicAttributesForType( type );
			
			if( !attributes.isEmpty() ) {
			
				final Iterable< String > attributeDimensions = 
						Iterables.transform( attributes, new Function<DynamicAttributeConfig, String>() {
							@Override
							public String apply( final DynamicAttributeConfig attr ) {
								// The function reads the loop's current type; the lazy view is
								// consumed by buildPropertyFactoryMap within the same iteration,
								// so each attribute is paired with its own entity type.
								return EntityTranslationUtil.getEntityTypeAttributesKeyPart( type, attr.getId() );
							}
						} );
				
				// No default properties here: attribute texts exist only per entity type and
				// attribute.
				buildPropertyFactoryMap( DynamicEntityAttributesMessages.class, 
						PropertiesProxyFactory.DimensionStrategy.PREPEND, 
						attributeDimensions, 
						false, 
						DimensionType.ENTITY_TYPE_AND_DYNAMIC_ATTRIBUTE );
				
				for( final DynamicAttributeConfig attr : attributes ) {
					final Input input = attr.getInput();
					
					if( input instanceof SelectionInput ) {
						final SelectionInput selection = (SelectionInput)input;
						
						for( final String value : selection.getValues() ) {
							// One call per option value, each with a single-element dimension
							// list. The key combines type, attribute id and value and matches the
							// key getSelectOptionMessagesForAttribute builds for lookup.
							buildPropertyFactoryMap( SelectOptionMessage.class,
									PropertiesProxyFactory.DimensionStrategy.PREPEND,
									ImmutableList.of( EntityTranslationUtil.getDynamicOptionTranslationKey( type, attr.getId(), value ) ),
									false,
									DimensionType.ENTITY_TYPE_AND_DYNAMIC_ATTRIBUTE_SELECT );
						}
					}
				}
			}
		}
	}
	
	/**
	 * Each entity type's available statuses contribute their i18n keys as dimensions of one shared
	 * factory; types with an empty status set are skipped.
	 */
	private void initEntityStatusTranslations() {
		final Iterable< EntityType > entities = 
				_entityConfigService.getOrderedEntityTypes();
		
		for( final EntityType type : entities ) {
			final ImmutableSet<EntityStatus> entityStatus = 
					_entityConfigService.getAvailableEntityStatus( type );
			
			if( !entityStatus.isEmpty() ) {
				final Iterable< String > statusDimensions = 
						Iterables.transform( entityStatus, new Function<EntityStatus, String>() {
							@Override
							public String apply( final EntityStatus status ) {
								return status.getI18nKey();
							}
						} );
				
				buildPropertyFactoryMap( EntityStatusMessages.class,
						PropertiesProxyFactory.DimensionStrategy.PREPEND, 
						statusDimensions, 
						false, 
						DimensionType.ENTITY_TYPE_AND_STATUS );
			}
		}
	}

	/**
	 * Builds one proxy per distinct value, keyed by the raw value. Copying into an ImmutableSet
	 * first removes duplicates, which matters because ImmutableMap.Builder.build throws on
	 * repeated keys. For example, values a, b, a yield a two-entry map in first-seen order.
	 */
	@Override
	public Map<String, SelectOptionMessage> getSelectOptionMessagesForAttribute( final EntityType type,
			final DynamicAttributeId attributeId,
			final Iterable<String> values, 
			final String locale ) {
		
		final ImmutableMap.Builder< String, SelectOptionMessage > messageMap = ImmutableMap.builder();
		
		for( final String value : ImmutableSet.copyOf( values ) ) {
			final SelectOptionMessage proxy =
					createPropertiesProxy( determineProxyFactory( SelectOptionMessage.class ),
							locale,
							EntityTranslationUtil.getDynamicOptionTranslationKey( type, attributeId, value ) );
			messageMap.put( value, proxy );
		}
		return messageMap.build();
	}
	
	/**
	 * Uses the same key part that initDynamicEntityAttributes registered as a dimension, so the
	 * proxy resolves texts for this type and attribute.
	 */
	@Override
	public DynamicEntityAttributesMessages getEntityAttributeMessages( final EntityType type, final DynamicAttributeId attributeId, final String locale ) {
		final String messageKey = 
				EntityTranslationUtil.getEntityTypeAttributesKeyPart( type, attributeId );
		return createPropertiesProxy( determineProxyFactory( DynamicEntityAttributesMessages.class ), 
				locale, 
				messageKey );
	}
	
	/**
	 * The dimensions are the key parts of every ordered entity type. They are registered with
	 * default properties and the ENTITY_TYPE dimension type, which the entity-based createProxy
	 * overloads rely on to receive their dimension.
	 */
	private <T extends DynamicProperty> void initEntitySpecificMessages( Class<T> propertyClass, PropertiesProxyFactory.DimensionStrategy strategy ) {
		final Iterable< EntityType > entities = 
				_entityConfigService.getOrderedEntityTypes();
		
		final Iterable< String > entityDimensions = 
				Iterables.transform( entities, new Function<EntityType, String>() {

					@Override
					public String apply( EntityType entityType ) {
						
						return EntityTranslationUtil.getEntityTypeKeyPart( entityType );
					} 
		} );
		

		buildPropertyFactoryMap( propertyClass, strategy, entityDimensions, true, DimensionType.ENTITY_TYPE );
	}
	
	/**
	 * Public entry point for search providers: each provider id string becomes a dimension of
	 * SearchProviderConstants, without default properties. Repeated calls only add ids to the
	 * existing factory.
	 */
	@Override
	public void initSearchProviderSpecificMessages( ImmutableSet<SearchProviderId> allSearchProviderIds ) {
		
		final Iterable< String > dimensions = 
				Iterables.transform( allSearchProviderIds, new Function<SearchProviderId, String>() {

					@Override
					public String apply( final SearchProviderId input ) {
						
						return input.getId();
					} 
			} );
		
		buildPropertyFactoryMap( SearchProviderConstants.class, 
				PropertiesProxyFactory.DimensionStrategy.PREPEND, 
				dimensions, 
				false, 
				DimensionType.SEARCH_PROVIDERS );
	}
	
	/**
	 * Creates the {@link PropertiesProxyFactory} for the given class with the given dimensions,
	 * or adds the dimensions to the already registered factory.
	 */
	private < T extends DynamicProperty > void buildPropertyFactoryMap( final Class< T > propertyClass, 
			final PropertiesProxyFactory.DimensionStrategy strategy,
			final Iterable< String > dimensions, boolean buildDefaultProperties,
			final DimensionType dimensionType ) {
		
		// The unchecked cast holds because putIntoMaps stores each factory under the interface
		// class it was built for.
		@SuppressWarnings( "unchecked" )
		CustomPropertiesProxyFactory< T > propFactory = 
				(CustomPropertiesProxyFactory<T>)_propertyFactoryMap.get( propertyClass );
		
		// An existing factory keeps the strategy, default-property flag and dimension type it was
		// created with; only the new dimensions are passed on. Rerunning the seeding after a
		// configuration change always lands in this branch.
		if( propFactory != null ) {
			for( final String dimension : dimensions ) {
				propFactory.addDimension( dimension );
			}
		} else {
			final CustomPropertiesProxyFactory<T> newPropFactory = 
					new CustomPropertiesProxyFactory<T>( propertyClass, 
							dimensions, 
							strategy,
							buildDefaultProperties,
							dimensionType );
			putIntoMaps( propertyClass, newPropFactory );
		}
	}

	/**
	 * putIfAbsent returns the entry already present, or null, so firstNonNull yields whichever
	 * factory holds the class-map slot, and that factory is then offered to the name map. The
	 * return value is the factory held under the dictionary name, which can differ if another
	 * class registered that name first.
	 */
	@Nonnull
	private <T extends DynamicProperty> PropertiesProxyFactory<T> putIntoMaps(
			final Class<T> propertyClass,
			final CustomPropertiesProxyFactory<T> newPropFactory) {
		@SuppressWarnings( "unchecked" )
        final CustomPropertiesProxyFactory<T> existingFactory = 
                (CustomPropertiesProxyFactory< T >)_propertyFactoryMap.putIfAbsent( propertyClass, newPropFactory );
		final CustomPropertiesProxyFactory<T> factory = 
		        MoreObjects.firstNonNull( existingFactory, newPropFactory );
		
		@SuppressWarnings( "unchecked" )
		final PropertiesProxyFactory<T> existingByName = 
		        (PropertiesProxyFactory<T>)_propertyFactoryMapByName.putIfAbsent( GWTDynamicI18nUtils.getDictionaryNameFromClass( propertyClass ), factory );
		return MoreObjects.firstNonNull( existingByName, factory );
	}
	
	/**
	 * Lazily creates a plain factory for interfaces that were never seeded. Such a factory has no
	 * dimension type, so proxies from it ignore their dimension argument.
	 */
	@Nonnull
	private <T extends DynamicProperty> PropertiesProxyFactory<T> determineProxyFactory( final Class<T> propertyClass )
	{
		final PropertiesProxyFactory< T > result = (CustomPropertiesProxyFactory<T>)_propertyFactoryMap.get( propertyClass );
		if (result != null)
		{
			return result;
		}
		
		return putIntoMaps( propertyClass,
				new CustomPropertiesProxyFactory<T>( propertyClass ) );
	}

	/**
	 * Dimensionless lookup that registers a plain factory on first use.
	 */
	@Override
	public <T extends DynamicProperty> T createProxy( Class< T > interfaceType, String locale ) {
		return createPropertiesProxy( determineProxyFactory( interfaceType ), 
				locale );
	}

	/**
	 * Looks up by dictionary name only and never creates a factory. For an unknown name the
	 * factory is null; the resulting NullPointerException is raised inside the try block of
	 * createPropertiesProxy and comes back as IllegalArgumentException.
	 */
	@Override
	public <T extends DynamicProperty> T createProxy( String name, EntityType entityType, String locale ) {
		final CustomPropertiesProxyFactory< T > factory = 
				(CustomPropertiesProxyFactory<T>)_propertyFactoryMapByName.get( name );
		return createPropertiesProxy( factory, 
				locale, 
				entityType );
	}
	
	/**
	 * Returns null both for unknown names and for plain factories, such as those created through
	 * initPropertyClassData.
	 */
	@Override
	public DimensionType getDimensionType( final String name ) {
	    final CustomPropertiesProxyFactory< ? > factory = _propertyFactoryMapByName.get( name );
	    return factory != null ? factory.getDimensionType() : null;
	}

	/**
	 * The entity type becomes its key part string. A factory seeded by initEntitySpecificMessages
	 * with ENTITY_TYPE receives that string as its dimension, while a plain factory drops it.
	 */
	@Override
	public <T extends DynamicProperty> T createProxy( Class< T > interfaceType, EntityType entityType, String locale ) {
		return createPropertiesProxy( determineProxyFactory( interfaceType ), 
				locale, 
				entityType );
	}
	
	@Override
	public <T extends DynamicProperty> T createProxy( Class< T > interfaceType, String dimension, String locale ) {
		return createPropertiesProxy( determineProxyFactory( interfaceType ), 
		        locale, 
		        dimension );
	}
	
	/**
	 * A null entity type maps to a null dimension instead of being passed to getEntityTypeKeyPart.
	 */
	@Nonnull
	private static <T extends DynamicProperty> T createPropertiesProxy( final PropertiesProxyFactory<T> factory, 
			final String locale, 
			@Nullable final EntityType dimension ) {
		return createPropertiesProxy( factory, 
				locale,  
				dimension != null ? EntityTranslationUtil.getEntityTypeKeyPart( dimension ) : null );
	}
	
	@Nonnull
	private static <T extends DynamicProperty> T createPropertiesProxy( final PropertiesProxyFactory<T> factory, 
			final String locale ) {
		// The cast selects the String overload; a bare null would match both the EntityType and
		// String overloads and fail to compile.
		return createPropertiesProxy( factory, 
				locale, 
				(String)null );
	}
	
	@Nonnull
	private static <T extends DynamicProperty> T createPropertiesProxy( final PropertiesProxyFactory<T> factory, 
			final String locale, @Nullable String dimension ) {

		// Any exception from proxy creation, checked or unchecked, is rethrown as
		// IllegalArgumentException with the original as its cause.
		try {
			return factory.createPropertiesProxy( locale, dimension );
		} catch ( final Exception e ) {
			throw new IllegalArgumentException( e );
		}
	}

	/**
	 * The filter id string must match a dimension seeded by initWorkstreamSpecificTranslations
	 * from the configured filter ids. A null filter throws at getId, before reaching the try
	 * block.
	 */
	@Override
	public <T extends DynamicProperty> T createProxy( Class<T> interfaceType, WorkstreamFilterId dimension, String locale ) {
		return createPropertiesProxy( determineProxyFactory( interfaceType ), 
				locale, 
				dimension.getId() );
	}

	/**
	 * Makes sure a {@link PropertiesProxyFactory} is registered for the given {@link DynamicProperty}.
	 * 
	 * @param interfaceType
	 */
	@Override
	public void initPropertyClassData( Class< ? extends DynamicProperty > interfaceType ) {
		// The returned factory is discarded; only the registration side effect matters, and an
		// already registered factory is left untouched.
		determineProxyFactory( interfaceType );
	}

	@Override
	public EntityConstants getEntityConstantsByEntityType( EntityType type, String locale ) {
		return createProxy( EntityConstants.class, type, locale );
	}
	
	/**
	 * Iterates the ordered entity types, and ImmutableMap keeps insertion order, so the map
	 * follows that order. Each value comes from the ENTITY_TYPE-dimensioned factory.
	 */
	@Override
	public ImmutableMap<EntityType, EntityConstants> getEntityConstants( String locale ) {
		final ImmutableMap.Builder< EntityType, EntityConstants > result = ImmutableMap.builder();

		for (final EntityType t : _entityConfigService.getOrderedEntityTypes()) {
			result.put(t, getEntityConstantsByEntityType(t, locale));
		}
		return result.build();
	}

	@Override
	public EntityMessages getEntityMessagesByEntityType( EntityType type, String locale ) {
		return createProxy( EntityMessages.class, type, locale );
	}
	
	@Override
	public NotificationCenterEntityMessages getNotificationCenterEntityMessagesByEntityType( EntityType type, String locale ) {
		return createProxy( NotificationCenterEntityMessages.class, type, locale );
	}
	
	@Override
	public WorkstreamFilterMessages getWorkstreamFilterMessagesByFilter( WorkstreamFilterId filter, String locale ) {
		return createProxy( WorkstreamFilterMessages.class, filter, locale );
	}
	
	@Override
	public ImmutableMap<EntityType, EntityMessages> getEntityMessages( String locale ) {
		final ImmutableMap.Builder< EntityType, EntityMessages > result = ImmutableMap.builder();

		for ( final EntityType t : _entityConfigService.getOrderedEntityTypes() ) {
			result.put( t, getEntityMessagesByEntityType( t, locale ) );
		}
		return result.build();
	}

	@Override
	public EntityMails getEntityMailsByEntityType( EntityType type, String locale ) {
		return createProxy( EntityMails.class, type, locale );
	}

    /**
     * The provider id string is used as the dimension. The factory carries the SEARCH_PROVIDERS
     * dimension type only if initSearchProviderSpecificMessages registered it before the first
     * lookup; otherwise a plain factory is created here and the id is dropped.
     */
    @Override
    public SearchProviderConstants getSearchProviderMessages( final SearchProviderId providerId, final String locale ) {
        return createPropertiesProxy( determineProxyFactory( SearchProviderConstants.class ), 
        		locale, 
        		providerId.getId() );
    }

	@Override
	public ImmutableSet<String> getAvailableLanguages() {
		return _languageService.getAvailableLanguageCode();
	}

	/**
	 * Walks the registered interfaces in class-name order and emits one host-page dictionary
	 * block, preceded by a newline, per interface that has a dictionary name and lacks the
	 * ServerOnly marker. If no interface qualifies, the result is empty. Only interfaces
	 * registered before the call appear, so the output reflects what was seeded or looked up so
	 * far.
	 */
	@SuppressWarnings("boxing")
	@Override
	public String getJavaScriptDictionaryString(String locale, final boolean displayPropertyKeys) {
		final StringBuffer result = new StringBuffer();
		
		final ImmutableList< Class< ? extends DynamicProperty > > propertyClasses = CLASS_BY_NAME_ORDERING.immutableSortedCopy( _propertyFactoryMap.keySet() );
		for ( final Class< ? extends DynamicProperty > c : 
			propertyClasses ) {

			// don't export ServerOnly-classes to GWT
			if ( c.getAnnotation(DynamicI18n.DynamicI18nDictionaryName.class)!=null && c.getAnnotation(ServerOnly.class)==null ) {
				// sort properties by key
				Map<String, String> properties = new TreeMap<>( determineProxyFactory(c).createMethodNameKeyPropertyStringRepresentationMap(locale, displayPropertyKeys) );
				result.append("\n").append( GWTDynamicI18nUtils.createHostPageDictionary(c, properties) );
			}
		}
		return result.toString();
	}
	
	/**
	 * Returns a new wrapper on each call, bound to this service and the given locale.
	 */
	@Override
    public ServerLocalizedMessages getLocalizedMessages( final String locale ) {
        return new ServerLocalizedMessagesImpl( this, locale );
    }
	
    /**
     * Initializes the configuration dependent translations again when the configuration changed.
     */
	@Subscribe
	public void onConfigChange( final ConfigFileChangeEvent event ) {
		// Reruns only the configuration-derived seeding. Because those factories already exist,
		// the current dimensions are added to them and their dimension types stay as before. The
		// fixed interfaces from initTranslations are not touched.
		initEntitySpecificTranslations();
		initWorkstreamSpecificTranslations();
		initSearchFilterTranslations();
	}
	
	@Subscribe
	public void onProcessConfigurationChanged( final ProcessConfigurationChangedEvent event) {
		// Refreshes only the entity-derived factories; workstream and search filter dimensions
		// stay as they are.
		initEntitySpecificTranslations();
	}
	
	/**
	 * This {@link PropertiesProxyFactory} adds the custom usage of the 
	 * {@link de.braretix.onx.common.business.I18nService.DimensionType}.
	 *
	 * @param <T> DynamicProperties type
	 */
	@ParametersAreNonnullByDefault
	private class CustomPropertiesProxyFactory<T extends Properties> extends PropertiesProxyFactory<T> {
		/**
		 * Null for factories made by the single-argument constructor; that null makes
		 * createPropertiesProxy drop every dimension.
		 */
		private final DimensionType _dimensionType;

		/**
		 * A non-static inner class, so both constructors can read the outer service's properties
		 * handler.
		 */
		CustomPropertiesProxyFactory( Class<T> type ) {
			super( type, _propertiesHandler );
			this._dimensionType = null;
		}
		
		CustomPropertiesProxyFactory( Class<T> type, 
			Iterable<String> optionalDimensions, 
			DimensionStrategy strategy,
			boolean initPropertiesWithoutDimension,
			DimensionType dimensionType ) {
			super( type, _propertiesHandler, optionalDimensions, strategy, initPropertiesWithoutDimension );
			this._dimensionType = dimensionType;
		}
		
		@CheckForNull
		final DimensionType getDimensionType() { return _dimensionType; };
		
		/**
		 * Forwards the dimension only when a dimension type is set. For example, a LoginConstants
		 * factory called with an entity key part still passes null to the superclass.
		 */
		@Override
		public final T createPropertiesProxy( @Nullable final String domain, @Nullable final String dimension ) throws Exception {
			return super.createPropertiesProxy( domain, 
					_dimensionType != null ? dimension : null );
		}
	}

	/**
	 * Builds the formatter on a fresh localized-messages object for the given locale.
	 */
	@Override
	public DateFormatter dateFormatter( final String locale ) {
		return new ServerDateFormatter( getLocalizedMessages( locale ), null );
	}


}
