package de.braretix.onx.container.business.impl;
import com.ellebex.toro.common.shared.model.DateWithoutTimezone;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithLocale;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.authorization.business.AuthorizationContextWithLocale;
import de.braretix.onx.common.business.I18nService;
import de.braretix.onx.common.business.configfile.EntityConfigService;
import de.braretix.onx.common.business.events.JCEventBus;
import de.braretix.onx.common.business.events.ServerEventHandler;
import de.braretix.onx.common.business.events.util.CollectingServerEventCollector;
import de.braretix.onx.common.business.events.util.ServerEventCollector;
import de.braretix.onx.common.shared.i18n.BasicConstants;
import de.braretix.onx.common.shared.model.EntityPlaceholderBadgeBean;
import de.braretix.onx.common.shared.model.EntityVersionClientModel;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.common.shared.model.action.Actions;
import de.braretix.onx.common.shared.model.action.DynamicActionCreator;
import de.braretix.onx.common.shared.model.action.StaticAction;
import de.braretix.onx.common.shared.model.action.StaticEntityAction;
import de.braretix.onx.common.shared.server.TransactionHelper;
import de.braretix.onx.common.shared.util.CollectionUtil;
import de.braretix.onx.container.business.EntityPrivacyMigrationService;
import de.braretix.onx.container.business.EntityReadWriteDataService;
import de.braretix.onx.container.business.TestEntityService;
import de.braretix.onx.container.business.events.EntityPrivacyChangedEvent;
import de.braretix.onx.container.integration.persistence.EntityDAO;
import de.braretix.onx.container.server.model.DBPrivacySelection;
import de.braretix.onx.container.shared.model.DefaultEntityBaseData;
import de.braretix.onx.container.shared.model.EditEntityHistoryTokenTabName;
import de.braretix.onx.container.shared.model.EntityBadge;
import de.braretix.onx.container.shared.model.EntityBadgeSetters;
import de.braretix.onx.container.shared.model.EntityDurationTimeOption;
import de.braretix.onx.container.shared.model.EntityExtendedData;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityInfo;
import de.braretix.onx.container.shared.model.EntityInfoBean;
import de.braretix.onx.container.shared.model.EntityInfoSetters;
import de.braretix.onx.container.shared.model.EntityInheritValue;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.Identifiables;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.container.shared.model.db.DBEntityLink;
import de.braretix.onx.container.shared.model.db.DBEntityLinkedEntityPrivacy;
import de.braretix.onx.container.shared.model.db.DBPrivacyType;
import de.braretix.onx.container.shared.model.right.Rights;
import de.braretix.onx.container.shared.server.model.EntityItem;
import de.braretix.onx.container.shared.server.model.PseudoEntityItem;
import de.braretix.onx.events.EntityUpdateEvent;
import de.braretix.onx.events.EntityVisibilitiesUpdateEvent;
import de.braretix.onx.events.business.UpdateEventHandler;
import de.braretix.onx.like.shared.model.SubscriptionType;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.util.shared.NullPermeableFunction;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;

@Service("entityService")
public class EntityServiceImpl
        implements
        ServerEventHandler,
        TestEntityService,
        EntityPrivacyMigrationService
{
    private static final Function<DBEntityLink, EntityId> ENTITY_LINK_TO_ENTITY_ID = new NullPermeableFunction< DBEntityLink, EntityId >()
    {
        @Override
        protected EntityId applySafe(final DBEntityLink input)
        {
            return input.getLinkedEntityId();
        }
    };
    
    @Autowired
    private EntityDAO _entityDAO;
    
    @Autowired
    private I18nService _i18nService;
    
    @Autowired
    private PersonService _personService;
    
    @Autowired
    private TransactionHelper _transactionHelper;
    
    @Autowired
    private JCEventBus _eventBus;
    
    @Autowired
    private EntityConfigService _entityConfig;
    
    @Autowired
    private UpdateEventHandler _updateHandler;
    
    @Autowired
    private EntityReadWriteDataService _entityDataService;
    
    /**
     * Returns the ids of parent links present in the new list but not in the old one.
     */
    @Nonnull
    private ImmutableSet< EntityId > getDifferingParents( @Nullable final List< DBEntityLink > oldParentList,
        @Nullable final List< DBEntityLink > newParentList )
    {
        final ImmutableSet< EntityId > oldParentIds =
                oldParentList != null ? FluentIterable.from( oldParentList ).transform( ENTITY_LINK_TO_ENTITY_ID )
                    .toSet() : ImmutableSet.< EntityId > of();
        
        final ImmutableSet< EntityId > newParentIds =
                newParentList != null ? FluentIterable.from( newParentList ).transform( ENTITY_LINK_TO_ENTITY_ID )
                    .toSet() : ImmutableSet.< EntityId > of();
        
        // Only parents that were added are returned; removed ones are not. Old parents {A, B} and
        // new parents {B, C} give {C}. A null list counts as empty, so a null old list returns
        // every new parent.
        return Sets.difference( newParentIds, oldParentIds ).immutableCopy();
    }
    
    /**
     * Applies the command to the entity's current privacy selections, then stores the result
     * through the public overload so that change events are produced.
     */
    private void savePrivacySelectedAuthorities( @Nonnull final EntityId id, @Nonnull final PrivacyModifyCommand command,
        @Nonnull final ServerEventCollector eventCollector )
    {
        final List< DBPrivacySelection > privacySelectedAuthorities =
                command.execute( _entityDataService.getPrivacySelectedAuthorities( ImmutableSet.of( id ) ).get( id ) );
        savePrivacySelectedAuthorities( id, privacySelectedAuthorities, eventCollector );
    }
    
    /**
     * Replaces the entity's privacy selections with the given authorities. It reports only the
     * privacy types whose selected authority names actually changed.
     */
    @Override
    @VisibleForTesting
    public void savePrivacySelectedAuthorities( final EntityId id, final List< DBPrivacySelection > authorities,
        final ServerEventCollector eventCollector )
    {
        final EntityItem entityItem = new EntityItem( getByIdNotNull( id ) );
        // This snapshot must be taken before saveEntityPrivacies runs, because the change
        // detection below compares it with the state after the save.
        final ImmutableSetMultimap< DBPrivacyType, String > oldVisibilities =
                getPrivacySelectedAuthorityNames( entityItem, ImmutableSet.copyOf( DBPrivacyType.values() ) );
        
        _entityDataService.saveEntityPrivacies( id, authorities );
        
        final ImmutableSetMultimap< DBPrivacyType, String > newVisibilities =
                getPrivacySelectedAuthorityNames( entityItem, ImmutableSet.copyOf( DBPrivacyType.values() ) );
        // privacy types whose selected authority names differ after the save
        final ImmutableSet< DBPrivacyType > changedPrivacies =
                FluentIterable.from( DBPrivacyType.values() ).filter( privacyType ->
                    !oldVisibilities.get( privacyType ).equals( newVisibilities.get( privacyType ) ) ).toSet();
        // No event is produced when every privacy type kept the same authority names.
        if ( !changedPrivacies.isEmpty() )
        {
            // A visibility change is passed to the update handler straight away. The
            // privacy-changed event only goes into the collector and is fired by whoever owns the
            // collector.
            if ( changedPrivacies.contains( DBPrivacyType.VISIBILITY ) )
            {
                _updateHandler.onChange( new EntityVisibilitiesUpdateEvent( id ) );
            }
            eventCollector.add( new EntityPrivacyChangedEvent( id, changedPrivacies ) );
        }
    }
    
    @Override
    public void saveEntityExtendedData( final EntityExtendedData entityExtendedData )
    {
        final DBEntity entity = getByIdNotNull( entityExtendedData.getEntityId() );
        final EntityType entityType = entity.getType();
        
        // Before anything is stored, the authority names forced for the change-parent right are
        // added to each linked-entity privacy. This changes the privacy data of the caller's
        // object in place.
        for ( DBEntityLinkedEntityPrivacy linkPrivacy : entityExtendedData.getPrivacyData() )
        {
            final ImmutableSet< String > storeChangeParents =
                    joinWithForcedAuthorityNamesForRight( linkPrivacy.getSelectedAuthorityNames(), entityType,
                        Rights.entityChangeParent( entityType ) );
            linkPrivacy.setSelectedAuthorityNames( storeChangeParents );
        }
        
        final CollectingServerEventCollector eventCollector = new CollectingServerEventCollector();
        
        // The linked privacies, the privacy selections and the entity update run in one
        // transaction callback, so they are applied together.
        _transactionHelper.doInTransactionWithoutResult( new TransactionCallbackWithoutResult()
        {
            
            @Override
            protected void doInTransactionWithoutResult( final TransactionStatus transactionstatus )
            {
                
                _entityDAO.saveEntityLinkedEntityPrivacy( entity.getId(), entityExtendedData.getPrivacyData() );
                
                savePrivacySelectedAuthorities( entity.getId(), new PrivacyModifyCommand()
                {
                    @Override
                    public ImmutableList< DBPrivacySelection > execute(
                        final ImmutableList< DBPrivacySelection > object )
                    {
                        // Only the inviting and newsletter rules are handed to
                        // setPrivacySettingsForType here.
                        final Map< DBPrivacyType, Collection< String > > newSettings = new HashMap<>( 3 );
                        newSettings.put( DBPrivacyType.INVITING, entityExtendedData.getInvitingRule() );
                        newSettings.put( DBPrivacyType.NEWSLETTER, entityExtendedData.getNewsletterRule() );
                        
                        return setPrivacySettingsForType( object, newSettings, entityType );
                    }
                    
                }, eventCollector );
                
                _entityDataService.updateEntity( entity );
            }
            
        } );
        
        // The update handler and the collected events are called after the transaction callback
        // has returned, so neither runs if the callback throws.
        _updateHandler.onChange( new EntityUpdateEvent( entity.getId() ) );
        
        eventCollector.fireEvents( _eventBus );
    }
    
    @Nonnull
    private static DateWithoutTimezone getFullHourDateFromNow( final int houroffset )
    {
        final Calendar result = Calendar.getInstance();
        // Calendar.HOUR is the 12-hour field. A lenient calendar carries any overflow into the
        // AM/PM and day fields. At 10:37 an offset of 1 gives 11:00:00.
        result.set( Calendar.HOUR, result.get( Calendar.HOUR ) + houroffset );
        result.set( Calendar.MINUTE, 0 );
        result.set( Calendar.SECOND, 0 );
        return new DateWithoutTimezone( result.getTime() );
    }
    
    @Nonnull
    private static Date addHour( @Nonnull final Date date, final int hourToAdd )
    {
        final Calendar cal = Calendar.getInstance();
        cal.setTime( date );
        // HOUR_OF_DAY addition carries over midnight, so 23:30 plus 1 gives 00:30 on the next day.
        cal.add( Calendar.HOUR_OF_DAY, hourToAdd );
        return cal.getTime();
    }
    
    @Override
    public DefaultEntityBaseData defaultNewEntity( final EntityId parentId, final EntityType entityType,
        final String defaultName, final Date defaultDate, final AuthorizationCheckContextWithUserId auth )
    {
        // canInherit decides two things: whether the new entity gets a parent link and whether
        // parent privacy settings replace the configured defaults.
        final boolean canInherit = canInherit( entityType, parentId, auth );
        
        final DBEntity entity = new DBEntity();
        entity.setName( defaultName );
        entity.setTenantSubscriptionType( SubscriptionType.RECOMMENDED );
        
        entity.setType( entityType );
        
        final EntityInfo parentTeaser = canInherit ? getInfoById( parentId,
            auth ) : null;
        // A parent link is set only when parent info was loaded, which requires canInherit.
        // Otherwise the entity starts with no linked entities.
        entity.setLinkedEntities( parentTeaser != null ? ImmutableList
                .of( new DBEntityLink( parentId, false, false ) ) : ImmutableList .< DBEntityLink > of() );
        // Start and end are filled only for types whose duration option is not OFF. A given
        // default date yields a one-hour span. Without one, the span runs from the next full hour
        // to the hour after it.
        if ( _entityConfig.getDurationTimeOption( entityType ) != EntityDurationTimeOption.OFF )
        {
            if ( defaultDate != null )
            {
                entity.setStartAt( new DateWithoutTimezone( defaultDate ) );
                entity.setEndAt( new DateWithoutTimezone( addHour( defaultDate, 1 ) ) );
            }
            else
            {
                entity.setStartAt( getFullHourDateFromNow( 1 ) );
                entity.setEndAt( getFullHourDateFromNow( 2 ) );
            }
            // A time zone is stored only for WITH_TIME_ZONE types. It comes from the user's
            // setting or the default.
            if ( _entityConfig.getDurationTimeOption( entityType ) == EntityDurationTimeOption.WITH_TIME_ZONE )
            {
                entity.setTimeZone( _personService.getTimeZoneOfUserOrDefault( auth.getUserId() ) );
            }
        }
        ImmutableSet< String > visibility = _entityConfig.getDefaultVisibilityRuleAuthNames( entityType );
        ImmutableSet< String > joining = _entityConfig.getDefaultJoiningRuleAuthNames( entityType );
        ImmutableSet< String > joinRequest = _entityConfig.getDefaultSendJoinRequestAllowedRuleAuthNames( entityType );
        ImmutableSet< String > modifyTitleRoles = _entityConfig.getDefaultModifyTitleRuleAuthNames( entityType );
        final ImmutableSet< String > editEntityRoles = _entityConfig.getDefaultEditEntityRuleAuthNames( entityType );
        // Only visibility, joining and join request can be inherited. The modify-title and
        // edit-entity roles always come from the configured defaults.
        if ( canInherit )
        {
            final DBEntity parent = getByIdNotNull( parentId );
            final EntityItem parentItem = new EntityItem( parent );
            
            final ImmutableSet< EntityInheritValue > inheritSettings =
                    _entityConfig.entityInhertitSettings( parent.getType(), entity.getType() );
            
            visibility =
                    inheritPrivacySettings( parentItem, DBPrivacyType.VISIBILITY, visibility,
                        inheritSettings.contains( EntityInheritValue.VISIBILITY_SETTING ) );
            joining =
                    inheritPrivacySettings( parentItem, DBPrivacyType.JOINING, joining,
                        inheritSettings.contains( EntityInheritValue.JOIN_SETTING ) );
            joinRequest =
                    inheritPrivacySettings( parentItem, DBPrivacyType.JOIN_REQUEST, joinRequest,
                        inheritSettings.contains( EntityInheritValue.JOIN_REQUEST_SETTING ) );
        }
        
        // The tab-settings action is appended so that it is checked together with the edit-tab
        // actions.
        final ImmutableSet< Action > actions =
                FluentIterable.from( Actions.ENTITY_EDIT_TAB_ACTIONS )
                    .append( StaticEntityAction.ENTITY_MODIFY_TAB_SETTINGS ).toSet();
        // Rights are checked against a pseudo item of the type, because the new entity has not
        // been stored.
        final ImmutableSet< Action > checkedActions = auth.may( new PseudoEntityItem( entityType ), actions );
        
        // Maps.uniqueIndex throws IllegalArgumentException if two default linked privacies share
        // an entity type.
        final ImmutableMap< EntityType, DBEntityLinkedEntityPrivacy > linkedPrivacyByType =
                Maps.uniqueIndex( defaultLinkedEntityPrivacySettings( entityType ),
                    DBEntityLinkedEntityPrivacy::getEntityType );
        
        final ImmutableSet< EditEntityHistoryTokenTabName > visibleTabs =
                getVisibleEntityEditTabs( entityType, checkedActions, linkedPrivacyByType );
        
        final TenantId tenantId = auth.getTenantId();
        return new DefaultEntityBaseData( entity, visibility, joining, joinRequest, modifyTitleRoles, editEntityRoles,
            checkedActions, parentTeaser, visibleTabs, getTenantName( tenantId ) );
    }
    
    @Nonnull
    private ImmutableSet<String> inheritPrivacySettings( @Nullable final EntityItem parent,
        @Nonnull final DBPrivacyType privacyType, @Nonnull final ImmutableSet<String> defaults,
        final boolean doInherit )
    {
        // The configured defaults are used when inheritance is off for this privacy type or there
        // is no parent.
        return doInherit && parent != null ? getPrivacySelectedAuthorityNames( parent, privacyType ) : defaults;
    }
    
    /**
     * Builds a badge that exposes only id, type and member workflow. The localized secret-item
     * text stands in for the name.
     */
    @Override
    public EntityBadge createPlaceholder( final DBEntity entity, final AuthorizationContextWithLocale authorizationContext )
    {
        final BasicConstants basicConstants =
                _i18nService.createProxy( BasicConstants.class, authorizationContext.getLocale() );
        return new EntityPlaceholderBadgeBean(
            entity.getId(),
            entity.getType(),
            basicConstants.secretItem(),
            _entityConfig.getEntityMemberWorkflow( entity.getType() ) );
    }

    /**
     * Fills the info fields and the description. Linked entities and version fields are set only
     * when fast is false.
     */
    private void copyDBToBadge( final DBEntity db, final EntityBadgeSetters m,
                                @Nullable final EntityVersionClientModel currentVersion,
                                @Nullable final EntityVersionClientModel lastPublicVersion,
                                final boolean fast,
                                @Nonnull final AuthorizationCheckContextWithUserId authorizationContext )
    {
        copyDBToInfo( db, m );
        m.setDescription( db.getDescription() );
        // In fast mode the linked-entity lookup is skipped, and linked entities, version and last
        // public version are left unset on m.
        if ( !fast )
        {
            m.setLinkedEntities( getInfosByIdsOrdered( db.getLinkedEntityIds(), authorizationContext ) );
            m.setVersion( currentVersion );
            m.setLastPublicVersion(lastPublicVersion);
        }
    }
    
    /**
     * Member workflow and app are taken from the entity-type configuration, not from the stored
     * row.
     */
    @Override
    public void copyDBToInfo( final DBEntity db, final EntityInfoSetters m )
    {
        m.setId( db.getId() );
        m.setLogo( db.getLogo() );
        m.setIcon( db.getIcon() );
        m.setSlideshowImage( db.getSlideshowImage() );
        m.setName( db.getName() );
        m.setType( db.getType() );
        m.setStartAt( db.getStartAt() );
        m.setEndAt( db.getEndAt() );
        m.setTimeZone( db.getTimeZone() );
        m.setLocation( db.getLocation() );
        m.setMemberWorkflow( _entityConfig.getEntityMemberWorkflow( db.getType() ) );
        m.setApp( getAppForEntityType( db.getType() ) );
        m.setTenantId( db.getTenantId() );
    }
    
    /**
     * Actions shared by the client-check set and the badge set. It is a single source, so the two
     * cannot drift apart.
     */
    @Nonnull
    private ImmutableSet< Action > getCommonEntityAndActions()
    {
        return ImmutableSet.< Action > builder()
                .add( StaticEntityAction.ENTITY_JOIN,
                    StaticEntityAction.ENTITY_JOIN_REQUEST,
                    StaticEntityAction.ENTITY_REMOVE_JOIN_REQUEST,
                    StaticEntityAction.ENTITY_LEAVE,
                    StaticEntityAction.ENTITY_INVITE,
                    StaticEntityAction.ENTITY_ACCEPT_INVITE,
                    StaticEntityAction.ENTITY_RECOMMEND,
                    StaticEntityAction.ENTITY_RECOMMEND_AS_TASK,
                    StaticEntityAction.EVENT_ATTEND,
                    StaticEntityAction.EVENT_DONT_ATTEND,
                    StaticEntityAction.EVENT_MAYBE_ATTEND,
                    StaticEntityAction.EVENT_INVITE )
                .build();
    }
    
    /**
     * The parent-selection and parent-modification actions are created for every configured entity
     * type. The result therefore grows with the type configuration.
     */
    @Nonnull
    private ImmutableSet< Action > getClientCheckEntityActions()
    {
        return ImmutableSet.< Action > builder()
                .add(
                    StaticEntityAction.ENTITY_READ_DETAILS,
                    StaticEntityAction.ENTITY_MODIFY,
                    StaticEntityAction.ENTITY_MODIFY_TITLE,
                    StaticEntityAction.ENTITY_DELETE,
                    StaticEntityAction.ENTITY_SEND_NEWSLETTER,
                    StaticEntityAction.ENTITY_SEND_FEEDBACK,
                    StaticAction.COMMENT_CREATE,
                    StaticEntityAction.ENTITY_ENABLE_COMPONENTS,
                    StaticEntityAction.ENTITY_MOVE_COMPONENTS,
                    StaticEntityAction.ENTITY_VERSION_EDIT_DRAFT,
                    StaticEntityAction.ENTITY_VERSION_REVIEW,
                    StaticEntityAction.ENTITY_SELECT_HTML_CONTENT,
                    StaticEntityAction.ENTITY_MODIFY_TAB_SETTINGS )
                .addAll( getCommonEntityAndActions() )
                .addAll( Actions.createEntityTypeBasedAction( DynamicActionCreator.ENTITY_SELECT_PARENT,
                    _entityConfig.getOrderedEntityTypes() ) )
                .addAll( Actions.createEntityTypeBasedAction( DynamicActionCreator.ENTITY_MODIFY_PARENT,
                    _entityConfig.getOrderedEntityTypes() ) )
                .addAll( Actions.createTabNameBasedAction( DynamicActionCreator.ENTITY_MODIFY_TAB ) )
                .build();
    }
    
    @Nonnull
    private ImmutableSet< Action > getEntityBadgeActions()
    {
        return ImmutableSet.< Action > builder()
                .add(
                    StaticEntityAction.ENTITY_MAKE_ADMIN,
                    StaticEntityAction.ENTITY_MAKE_COADMIN )
                .addAll( getCommonEntityAndActions() )
                .build();
    }
    
    /**
     * Maps each entity to full info if the user may read details, otherwise to a placeholder.
     */
    @Override
    public ImmutableMap< EntityId, EntityInfo > createInfos( final Iterable< DBEntity > entities,
        final AuthorizationCheckContextWithLocale authorizationContext )
    {
        // Empty input returns an empty map without calling the authorization context.
        if ( CollectionUtil.isEmpty( entities ) )
        {
            return ImmutableMap.of();
        }
        // One batched authorization call covers all entities instead of one call per entity. The
        // result is keyed by Optional of the entity id, so lookups must wrap the id the same way.
        final ImmutableSetMultimap< Optional< EntityId >, StaticEntityAction > may =
                authorizationContext.mayByIds( Iterables.transform( entities, Identifiables.< EntityId > toId() ),
                    ImmutableSet.< StaticEntityAction > of( StaticEntityAction.ENTITY_READ_DETAILS ) );
        final ImmutableMap.Builder< EntityId, EntityInfo > result = ImmutableMap.builder();
        for ( final DBEntity entity : entities )
        {
            final EntityId entityId = entity.getId();
            EntityInfo entityInfo;
            if ( may.get( Optional.of( entityId ) ).contains( StaticEntityAction.ENTITY_READ_DETAILS ) )
            {
                EntityInfoBean eib = new EntityInfoBean();
                copyDBToInfo( entity, eib );
                entityInfo = eib;

            }
            else
            {
                // Entities without read-details permission still appear in the result, as
                // placeholders, so every input id has an entry.
                entityInfo = createPlaceholder( entity, authorizationContext );
            }
            // ImmutableMap.Builder rejects duplicate keys. An entity id that appears twice in the
            // input makes build() throw IllegalArgumentException.
            result.put( entityId, entityInfo );
        }        
        return result.build();
    }

}
