/*
 * Stores albums and their images through the album DAO and serves reads through four cache
 * accessors, keyed by album id, image id, album and parent. It also turns database rows into view
 * models that carry owner teasers, permitted actions, cover images and icon URLs. Writes go to the
 * DAO first and then invalidate the cache keys under which the changed row can appear, so later
 * reads reload it. Image deletions run inside the deletion service's transaction and hand back a
 * callback that removes storage files and invalidates caches after commit. Creations and deletions
 * post events on the event bus once the data is written.
 */
package de.braretix.onx.album.business.impl;

import com.ellebex.toro.cache.ehcache.EhCacheName;
import com.ellebex.toro.cache.ehcache.EhcacheClient;
import com.ellebex.toro.common.shared.model.InvalidIdServiceException;
import com.ellebex.toro.common.shared.server.storage.SaveImageResult;
import com.ellebex.toro.common.shared.server.storage.StorageServerHelper;
import com.ellebex.toro.common.shared.util.ImageSize;
import com.ellebex.toro.common.shared.util.ImageType;
import com.google.common.base.Function;
import com.google.common.base.Functions;
import com.google.common.base.Optional;
import com.google.common.base.Predicates;
import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;
import com.google.common.collect.Ordering;

import de.braretix.onx.album.business.AlbumService;
import de.braretix.onx.album.business.events.AlbumCreatedEvent;
import de.braretix.onx.album.business.events.ImageCreatedEvent;
import de.braretix.onx.album.integration.persistence.AlbumDAO;
import de.braretix.onx.album.shared.model.Album;
import de.braretix.onx.album.shared.model.AlbumId;
import de.braretix.onx.album.shared.model.AlbumImage;
import de.braretix.onx.album.shared.model.AlbumImageId;
import de.braretix.onx.album.shared.model.Albums;
import de.braretix.onx.album.shared.model.DBAlbum;
import de.braretix.onx.album.shared.model.DBAlbumImage;
import de.braretix.onx.album.shared.server.model.AlbumImageItem;
import de.braretix.onx.album.shared.server.model.AlbumItem;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithLocale;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.authorization.business.SearchAuthorizationCheckContext;
import de.braretix.onx.common.business.InvalidIDException;
import de.braretix.onx.common.business.events.JCEventBus;
import de.braretix.onx.common.business.events.util.ServerEventCollector;
import de.braretix.onx.common.cache.AbstractListMultiMapCacheAccessor;
import de.braretix.onx.common.cache.AbstractMapLoadingCacheAccessor;
import de.braretix.onx.common.deletion.DeleteTransactionCallback;
import de.braretix.onx.common.deletion.DeletionContext;
import de.braretix.onx.common.deletion.DeletionService;
import de.braretix.onx.common.deletion.TransactionCallbackWithDeleteAction;
import de.braretix.onx.common.deletion.model.DeleteAction;
import de.braretix.onx.common.integration.persistence.DAOException;
import de.braretix.onx.common.shared.model.ListAndCount;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.common.shared.model.action.StaticAction;
import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.common.shared.server.TransactionHelper;
import de.braretix.onx.common.shared.server.util.BeanUtil;
import de.braretix.onx.common.shared.util.CollectionUtil;
import de.braretix.onx.container.business.ItemService;
import de.braretix.onx.container.business.events.ItemDeletedEvent;
import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.container.shared.model.Identifiables;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.model.ModuleData;
import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.container.shared.server.model.EntityItem;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.document.business.DocumentService;
import de.braretix.onx.person.shared.model.PersonTeaserModel;
import de.braretix.onx.person.shared.server.model.ProfileItem;
import de.braretix.onx.profile.business.ProfileTeaserService;
import de.braretix.onx.util.server.SecureRandomUtil;

import java.io.InputStream;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.CheckReturnValue;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.commons.io.IOUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallback;

/**
 * Registered under the bean name mdlAlbumService; the cache client and DAO come through the
 * constructor, the remaining collaborators through field injection.
 */
@Service("mdlAlbumService")
public class AlbumServiceImpl
    implements AlbumService
{
   /**
    * check create and show actions query
    */
   private static final ImmutableSet<? extends Action> ALBUMS_CHECK_ACTIONS = ImmutableSet.of( StaticAction.ALBUM_CREATE,
         StaticAction.ALBUM_SHOW_ACTIONS );
   /**
    * check delete, update, create and show actions query
    */
   private static final ImmutableSet<? extends Action> ALBUM_CHECK_ACTIONS = ImmutableSet.of( StaticAction.ALBUM_DELETE, StaticAction.ALBUM_UPDATE,
         StaticAction.ALBUM_SHOW_ACTIONS, StaticAction.ALBUM_CREATE );
   /**
    * check delete, update, show and comment create actions query
    */
   private static final ImmutableSet<? extends Action> IMAGE_CHECK_ACTIONS = ImmutableSet.of( StaticAction.ALBUM_DELETE, StaticAction.ALBUM_UPDATE,
         StaticAction.ALBUM_SHOW_ACTIONS, StaticAction.COMMENT_CREATE );

   /**
    * Caps how many newest images getNewestImages returns for a parent's teaser, so the Albums
    * summary never holds more than three images.
    */
   private static final int IMAGE_TEASER_COUNT = 3;

   /**
    * implementation of component Album Cache Names
    */
   public enum AlbumServiceCacheName
      implements EhCacheName
   {
      /**
       * Each constant names one ehcache region, and each of the four accessors below binds to
       * exactly one of them.
       */
      ALBUM_BY_ID( "MDL_ALBUM_BY_ID" ),
      ALBUM_BY_PARENT( "MDL_ALBUM_BY_PARENT" ),
      IMAGE_BY_ALBUM( "MDL_ALBUM_IMAGE_BY_ALBUM" ),
      IMAGE_BY_ID( "MDL_ALBUM_IMAGE_BY_ID" );

      private final String _cacheName;

      private AlbumServiceCacheName( @Nonnull final String cachename )
      {
         _cacheName = cachename;
      }

      /**
       * {@inheritDoc}
       */
      @Override
      public String getCacheName()
      {
         return _cacheName;
      }

      /**
       * {@inheritDoc}
       */
      @Override
      public int getMaxElements()
      {
         // All four regions share the same element cap of 2000, whatever their name.
         return 2000;
      }
   }

   /**
    * Caches, per parent id, the list of that parent's module albums; objectToKey tells the base
    * class which parent a loaded album row belongs under.
    */
   private static final class ModuleAlbumsByParentCacheAccessor
         extends AbstractListMultiMapCacheAccessor<AlbumServiceCacheName, GlobalId, DBAlbum>
   {
      private final AlbumDAO _albumDAO;

      private ModuleAlbumsByParentCacheAccessor( @Nonnull final EhcacheClient cache, @Nonnull final AlbumDAO albumDAO )
      {
         super( cache, AlbumServiceCacheName.ALBUM_BY_PARENT );
         _albumDAO = albumDAO;
      }

      /**
       * {@inheritDoc}
       */
      @Override
      protected GlobalId objectToKey( final DBAlbum dbResult )
      {
         return dbResult.getParentId();
      }

      /**
       * Loads the module albums of the given parents from the database.
       */
      @Override
      protected Iterable<? extends DBAlbum> getListFromDatabase( final Set<? extends GlobalId> inputs )
      {
         // Non-module albums are filtered out here, so this cache and everything built on it
         // (imagesOfParent, imageCountByParentId, getAlbumListByParentId, getNewestImages) only
         // ever sees module albums.
         return Iterables.filter( _albumDAO.getAlbumsByParentIds( inputs ), DBAlbum.IS_MODULE );
      }

      /**
       * {@inheritDoc}
       */
      @Override
      protected String keyToString( final GlobalId key )
      {
         return key.asString();
      }

      /**
       * {@inheritDoc}
       */
      @Override
      protected Collection<DBAlbum> copyCollection( final Collection<DBAlbum> o )
      {
         return fastCopy( o );
      }
   }

   /**
    * Caches single album rows by id; getFromDatabaseMulti lets several ids be loaded with one DAO
    * call.
    */
   private static final class AlbumByIdCacheAccessor
         extends AbstractMapLoadingCacheAccessor<AlbumServiceCacheName, AlbumId, DBAlbum>
   {
      private final AlbumDAO _albumDAO;

      protected AlbumByIdCacheAccessor( @Nonnull final EhcacheClient cache, @Nonnull final AlbumDAO albumDAO )
      {
         super( cache, AlbumServiceCacheName.ALBUM_BY_ID );
         _albumDAO = albumDAO;
      }

      @Override
      protected String keyToString( final AlbumId id )
      {
         return id.asString();
      }

      @Override
      protected Map<AlbumId, DBAlbum> getFromDatabaseMulti( final Set<? extends AlbumId> inputs )
      {
         return _albumDAO.getAlbumsByIds( inputs );
      }

      @Override
      protected DBAlbum copyObject( final DBAlbum album )
      {
         return fastCopy( album );
      }
   }

   /**
    * Caches each album's image list; objectToKey places every loaded image under its own album id.
    */
   private static final class ImageByAlbumCacheAccessor
         extends AbstractListMultiMapCacheAccessor<AlbumServiceCacheName, AlbumId, DBAlbumImage>
   {
      private final AlbumDAO _albumDAO;

      private ImageByAlbumCacheAccessor( @Nonnull final EhcacheClient cache, @Nonnull final AlbumDAO albumDAO )
      {
         super( cache, AlbumServiceCacheName.IMAGE_BY_ALBUM );
         _albumDAO = albumDAO;
      }

      /**
       * {@inheritDoc}
       */
      @Override
      protected AlbumId objectToKey( final DBAlbumImage dbResult )
      {
         return dbResult.getAlbumId();
      }

      /**
       * Loads the images of the given albums from the database.
       */
      @Override
      protected Iterable<DBAlbumImage> getListFromDatabase( final Set<? extends AlbumId> inputs )
      {
         // No module filter applies here, unlike the parent accessor: every image row of the
         // requested albums is returned.
         return _albumDAO.getImagesByAlbumIds( inputs );
      }

      /**
       * {@inheritDoc}
       */
      @Override
      protected String keyToString( final AlbumId key )
      {
         return key.asString();
      }

      /**
       * {@inheritDoc}
       */
      @Override
      protected Collection<DBAlbumImage> copyCollection( final Collection<DBAlbumImage> o )
      {
         return fastCopy( o );
      }
   }

   /**
    * Caches single image rows by id, loading several ids in one DAO call.
    */
   private static final class ImageByIdCacheAccessor
         extends AbstractMapLoadingCacheAccessor<AlbumServiceCacheName, AlbumImageId, DBAlbumImage>
   {
      private final AlbumDAO _albumDAO;

      protected ImageByIdCacheAccessor( @Nonnull final EhcacheClient cache, @Nonnull final AlbumDAO albumDAO )
      {
         super( cache, AlbumServiceCacheName.IMAGE_BY_ID );
         _albumDAO = albumDAO;
      }

      @Override
      protected Map<AlbumImageId, DBAlbumImage> getFromDatabaseMulti( final Set<? extends AlbumImageId> inputs )
      {
         return _albumDAO.getImagesByIds( inputs );
      }

      @Override
      protected String keyToString( final AlbumImageId key )
      {
         return key.asString();
      }

      @Override
      protected DBAlbumImage copyObject( final DBAlbumImage album )
      {
         return fastCopy( album );
      }
   }

   /**
    * One accessor per cache region; all four share the cache client and DAO passed to the
    * constructor, so their invalidations must be kept in step by the write methods below.
    */
   private final ModuleAlbumsByParentCacheAccessor _moduleAlbumByParentCacheAccessor;
   private final AlbumByIdCacheAccessor _albumByIdCacheAccessor;
   private final ImageByAlbumCacheAccessor _imageByAlbumCacheAccessor;
   private final ImageByIdCacheAccessor _imageByIdCacheAccessor;

   /**
    * Used directly for writes and for reads that bypass the caches, such as
    * getAlbumIdsByParentIds, dependent-image loading and default-album lookup.
    */
   private final AlbumDAO _albumDAO;
   @Autowired
   private ItemService _itemService;
   @Autowired
   private TransactionHelper _transactionHelper;
   @Autowired
   private StorageServerHelper _storageServerHelper;
   @Autowired
   private ProfileTeaserService _profileTeaserService;
   @Autowired
   private DeletionService _deletionService;
   @Autowired
   private JCEventBus _eventBus;
   @Autowired
   private DocumentService _documentService;

   @Autowired
   @ParametersAreNonnullByDefault
   public AlbumServiceImpl( final EhcacheClient cache, final AlbumDAO albumDAO )
   {
      _albumDAO = albumDAO;
      _moduleAlbumByParentCacheAccessor = new ModuleAlbumsByParentCacheAccessor( cache, albumDAO );
      _albumByIdCacheAccessor = new AlbumByIdCacheAccessor( cache, albumDAO );
      _imageByAlbumCacheAccessor = new ImageByAlbumCacheAccessor( cache, albumDAO );
      _imageByIdCacheAccessor = new ImageByIdCacheAccessor( cache, albumDAO );
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public ImmutableSet<AlbumId> getAlbumIdsByParentIds( final Set<? extends GlobalId> parentIds )
   {
      // Reads the DAO directly, bypassing the parent cache, so unlike the cached parent lists it
      // also returns ids of non-module albums; repeated ids collapse in the set.
      return ImmutableSet.copyOf( Iterables.transform( _albumDAO.getAlbumsByParentIds( parentIds ), Identifiables.toId() ) );
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public ImmutableList<DBAlbumImage> getImagesByAlbumId( final AlbumId albumId )
   {
      return _imageByAlbumCacheAccessor.getSingle( albumId );
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public ImmutableListMultimap<AlbumId, DBAlbumImage> getImagesByAlbumIds( final Set<AlbumId> albumIds )
   {
      // Loads all requested albums' images in one multimap; an album without images simply has an
      // empty list there.
      return _imageByAlbumCacheAccessor.getMultiMap( albumIds );
   }

   /**
    * Nothing is created up front for these components; albums appear lazily through
    * getOrCreateDefaultAlbum or getNoModuleDBAlbumByParentId.
    */
   @Override
   public void create(
      final ComponentType componentType,
      final Iterable<DBEntity> entities,
      final ServerEventCollector eventCollector )
   {
      // nothing to do
   }

   @Override
   public void create( final ProfileItem parentProfileItem, final ComponentType componentType, final ServerEventCollector eventCollector )
   {
      // nothing to do
   }

   /**
    * Both overloads ignore the component type and return the parent's Albums summary built by
    * getAlbumsByParentId.
    */
   @Override
   public ModuleData getModuleData(
      final SearchAuthorizationCheckContext authorizationContext,
      final EntityItem entity,
      final ComponentType componentType )
   {
      return getAlbumsByParentId( entity, authorizationContext );
   }

   @Override
   public ModuleData getModuleData(
      final SearchAuthorizationCheckContext authorizationContext,
      final ProfileItem person,
      final ComponentType componentType )
   {
      return getAlbumsByParentId( person, authorizationContext );
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public AlbumId insertDBAlbum( final DBAlbum album, final boolean createFeedMessage )
   {
      // insert DB Album
      final AlbumId result = _albumDAO.insertAlbum( album );

      // invalidate caches
      _albumByIdCacheAccessor.invalidateKey( result );
      // The parent's album list must be dropped as well, or getAlbumListByParentId would keep
      // serving a list without the new album.
      _moduleAlbumByParentCacheAccessor.invalidateKey( album.getParentId() );

      // Rereads the album through the by-id cache so the event carries the stored row rather than
      // the object the caller passed in.
      _eventBus.post( new AlbumCreatedEvent( getDBAlbumById( result ), createFeedMessage ) );

      return result;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public AlbumImageId insertDBImage(
      final AlbumId albumId,
      final String title,
      final String filename,
      final PersonId ownerId,
      final boolean generateFeedMessage )
   {
      // Read before the insert so the parent id and module flag are known; a null album still lets
      // the image be inserted but skips the parent invalidation and the event.
      final DBAlbum album = getDBAlbumById( albumId );
      final DBAlbumImage image = new DBAlbumImage( albumId, title, filename, ownerId );
      // insert new image
      final AlbumImageId result = _albumDAO.insertImage( image );
      // update album edit date
      _albumDAO.updateAlbumEditDate( albumId );

      // invalidate cache
      _imageByIdCacheAccessor.invalidateKey( result );
      // The album row is invalidated because updateAlbumEditDate just changed it, and its image
      // list because it gained a row.
      _albumByIdCacheAccessor.invalidateKey( albumId );
      _imageByAlbumCacheAccessor.invalidateKey( albumId );
      // invalidate cache
      if( album != null )
      {
         // invalidate for the parent id
         final GlobalId parentId = album.getParentId();
         // Parent lists cache whole DBAlbum rows, so the row changed by the edit-date update has
         // to be dropped there too.
         _moduleAlbumByParentCacheAccessor.invalidateKey( parentId );

         if( album.isModule() )
         {
            // Only module albums post ImageCreatedEvent; images added to a parent's non-module
            // album raise no event.
            _eventBus.post( new ImageCreatedEvent( image, album, generateFeedMessage ) );
         }
      }
      return result;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void updateDBImage( final DBAlbumImage image )
   {
      // update image
      _albumDAO.updateImage( image );
      // invalidate cache
      _imageByAlbumCacheAccessor.invalidateKey( image.getAlbumId() );
      // Both image caches hold this row, so both keys go; the album row and the parent list stay,
      // since only the image changed.
      _imageByIdCacheAccessor.invalidateKey( image.getId() );
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void deleteDBImage( final AlbumImageId imageId, final AuthorizationCheckContextWithUserId authCtx )
   {
      // A missing image makes the call return without error, so repeated deletes are harmless; the
      // permission check below runs only for images that exist.
      final DBAlbumImage dbImage = getDBImageById( imageId );
      if( dbImage == null )
      {
         // image does not exist (anymore)
         return;
      }
      // check access to image
      authCtx.check( AlbumImageItem.of( dbImage ), StaticAction.ALBUM_DELETE );
      // delete image
      final DeleteTransactionCallback callback =
         _deletionService.deleteInTransactionWithDeleteAction( imageId, authCtx.getUserId(), new TransactionCallbackWithDeleteAction<DeleteTransactionCallback>()
         {
            @Override
            public DeleteTransactionCallback doInTransactionWithDeleteAction( final TransactionStatus status, final DeleteAction deleteAction )
            {
               // Inside the transaction only the database row goes; deleteImages returns the
               // callback that deletes the stored file and invalidates caches, and that callback
               // is run only after deleteInTransactionWithDeleteAction has returned.
               return deleteImages( ImmutableList.of( dbImage ) );
            }
         } );
      // execute callback
      callback.afterCommit();
      // post item deleted event
      _eventBus.post( new ItemDeletedEvent( imageId ) );
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void deleteDependentImages( final Set<AlbumImageId> imageIds, final DeletionContext context )
   {
      // An empty set attaches nothing; otherwise the file-and-cache callback is attached to the
      // caller's deletion context instead of being run here.
      if( !CollectionUtil.isEmpty( imageIds ) )
      {
         context.attach( deleteDependentImages( imageIds ) );
      }
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public DeleteTransactionCallback deleteDependentImages( final Set<AlbumImageId> imageIds )
   {
      if( CollectionUtil.isEmpty( imageIds ) )
      {
         // An empty set returns the shared no-op callback without touching the DAO.
         return DeleteTransactionCallback.DO_NOTHING_CALLBACK;
      }
      else
      {
         // Loads straight from the DAO, not the cache, so the rows reflect the database at
         // deletion time; ids with no row are absent from the map and simply skipped.
         final ImmutableCollection<DBAlbumImage> images = _albumDAO.getImagesByIds( imageIds ).values();
         return deleteImages( images );
      }
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void deleteDependentAlbums(
      final Iterable<AlbumId> albumIds,
      final Set<? extends GlobalId> parentIds,
      final DeletionContext context )
   {
      // delete dependent albums (on database)
      for( final AlbumId albumId : albumIds )
      {
         // Only album rows are deleted, with one DAO call per id; this method touches no image
         // rows or storage files.
         _albumDAO.deleteAlbum( albumId );
      }

      // Cache invalidation is deferred to afterCommit so cached rows are not reloaded before the
      // delete is committed; albumIds is iterated again there, so it must be an Iterable that can
      // be walked twice.
      context.attach( new DeleteTransactionCallback()
      {
         @Override
         public void afterCommit()
         {
            invalidateAlbumCaches( albumIds, parentIds );
         }
      } );
   }

   /**
    * Invalidation of all caches after album and its images were deleted.
    */
   private void invalidateAlbumCaches(
      @Nonnull final Iterable<AlbumId> albumIds,
      @Nonnull final Set<? extends GlobalId> parentIds )
   {
      // invalidate album caches
      _albumByIdCacheAccessor.invalidateKeys( albumIds );
      // Parent ids come from the caller rather than from the album rows, since those rows are
      // being deleted.
      _moduleAlbumByParentCacheAccessor.invalidateKeys( parentIds );

      // invalidate images caches
      _imageByAlbumCacheAccessor.invalidateKeys( albumIds );
   }

   /**
    * Delete images.
    */
   @Nonnull
   @CheckReturnValue
   private DeleteTransactionCallback deleteImages( @Nonnull final Iterable<DBAlbumImage> images )
   {
      // delete images (on database)
      _albumDAO.deleteImages( ImmutableSet.copyOf( Iterables.transform( images, DBAlbumImage.TO_ID ) ) );

      // fileNames is a lazy view over images and is evaluated only when afterCommit iterates it,
      // so images must still hold the same rows then; null filenames are dropped so the storage
      // call never receives one.
      final Iterable<String> fileNames =
         Iterables.filter( Iterables.transform( images, new Function<DBAlbumImage, String>()
         {
            @Override
            public String apply( @Nullable final DBAlbumImage input )
            {
               return input != null ? input.getFilename() : null;
            }
         } ), Predicates.notNull() );

      // The caller must run the returned callback after commit; CheckReturnValue flags callers
      // that drop it, which would leave files and cache entries behind.
      return new DeleteTransactionCallback()
      {
         @Override
         public void afterCommit()
         {
            // delete files from storage server
            for( final String fileName : fileNames )
            {
               // Each name is removed under the album image path, the same path uploadImage stores
               // files to.
               _storageServerHelper.deleteFileOnStorageServer( ImageType.MDL_ALBUM_IMAGE.getPath(), fileName );
            }

            invalidateImageCaches( images );
         }
      };
   }

   /**
    * Invalidation of the image caches after images were deleted.
    */
   private void invalidateImageCaches( @Nonnull final Iterable<DBAlbumImage> images )
   {
      // Collecting into sets removes duplicates: three images of one album invalidate that album's
      // key only once.
      final ImmutableSet<AlbumId> albumIds = ImmutableSet.copyOf( Iterables.transform( images, DBAlbumImage.GET_ALBUM_ID ) );
      final ImmutableSet<AlbumImageId> imageIds = ImmutableSet.copyOf( Iterables.transform( images, DBAlbumImage.TO_ID ) );

      // invalidate images caches
      _imageByAlbumCacheAccessor.invalidateKeys( albumIds );
      _imageByIdCacheAccessor.invalidateKeys( imageIds );
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void deleteDBAlbum( final AlbumId albumId, final AuthorizationCheckContextWithUserId authCtx )
   {
      // Unlike deleteDBImage, a missing album is an error here, thrown before any permission
      // check.
      final DBAlbum album = getDBAlbumById( albumId );
      if( album == null )
      {
         throw new InvalidIdServiceException();
      }
      authCtx.check( new AlbumItem( album ), StaticAction.ALBUM_DELETE );

      // The transaction callback deletes only the album row; its return value is not used, so it
      // returns itself.
      _deletionService.deleteInTransactionWithDeleteAction( albumId, authCtx.getUserId(), new TransactionCallbackWithDeleteAction<Object>()
      {
         @Override
         public Object doInTransactionWithDeleteAction( final TransactionStatus status, final DeleteAction deleteAction )
         {
            _albumDAO.deleteAlbum( albumId );
            return this;
         }
      } );
      // invalidate ehcache
      invalidateAlbumCaches( ImmutableSet.of( album.getId() ), ImmutableSet.of( album.getParentId() ) );
      // The event is posted after the caches are invalidated, so listeners that read the album
      // meet a cache miss rather than the deleted row.
      _eventBus.post( new ItemDeletedEvent( album.getId() ) );
   }

   /**
    * Converts database images to images, keeping their order.
    */
   @Nonnull
   private Iterable<AlbumImage> dbImageToImage(
      @Nonnull final Iterable<DBAlbumImage> dbImages,
      @Nonnull final AuthorizationCheckContextWithLocale authorizationContext )
   {
      // uniqueIndex throws IllegalArgumentException if two rows share an id, so the input must not
      // repeat an image.
      final ImmutableMap<AlbumImageId, DBAlbumImage> map = Maps.uniqueIndex( dbImages, DBAlbumImage.TO_ID );
      final ImmutableMap<AlbumImageId, AlbumImage> result = dbImageToImage( map, authorizationContext );

      // The map loses order, so the result is rebuilt by mapping each input row's id through it;
      // every id was converted, so forMap without a default never throws here. The returned
      // Iterable is lazy.
      return Iterables.transform( dbImages, Functions.compose( Functions.forMap( result ), DBAlbumImage.TO_ID ) );
   }

   /**
    * Create an immutable map from image id to image.
    */
   @Nonnull
   private ImmutableMap<AlbumImageId, AlbumImage> dbImageToImage(
      @Nonnull final Map<AlbumImageId, DBAlbumImage> dbImages,
      @Nonnull final AuthorizationCheckContextWithLocale authorizationContext )
   {
      // Owners are looked up in one batch; null owner ids are filtered because ImmutableSet.copyOf
      // rejects null elements.
      final ImmutableSet<PersonId> ownerIds = ImmutableSet.copyOf( Iterables.filter( Iterables.transform( dbImages.values(), DBAlbumImage.GET_OWNER ),
            Predicates.notNull() ) );
      // create PersonTeaserModel
      final ImmutableMap<PersonId, PersonTeaserModel> owners = _profileTeaserService.getPersonTeasersByIds( ownerIds, authorizationContext );
      final ImmutableSet<AlbumId> albumIds =
         ImmutableSet.copyOf( Iterables.transform( dbImages.values(), DBAlbumImage.GET_ALBUM_ID ) );
      // Albums are fetched only to supply each image's parent id below.
      final ImmutableMap<AlbumId, DBAlbum> albums = getDBAlbumsByIds( albumIds );

      // Permissions are checked in one batch for all images; the multimap is keyed by Optional
      // ids, so lookups below wrap the id with Optional.of.
      final ImmutableSetMultimap<Optional<AlbumImageId>, Action> may = authorizationContext.may(
         Iterables.transform( dbImages.values(), AlbumImageItem.FROM_DBIMAGE ), IMAGE_CHECK_ACTIONS );

      final ImmutableMap.Builder<AlbumImageId, AlbumImage> result = ImmutableMap.builder();
      for( final DBAlbumImage dbImage : dbImages.values() )
      {
         final AlbumImageId imageId = dbImage.getId();
         final AlbumImage image = BeanUtil.createBeanFromChildBean( AlbumImage.class, dbImage );
         // An image whose owner is null or has no teaser gets a null author, since
         // ImmutableMap.get returns null for an absent key.
         image.setAuthor( owners.get( dbImage.getOwnerId() ) );
         // An image with no granted actions gets an empty set, because multimap get never returns
         // null.
         image.setMay( may.get( Optional.of( imageId ) ) );
         // Every image's album must be found by getDBAlbumsByIds, otherwise the get yields null
         // and dereferencing it throws NullPointerException.
         image.setParentOfAlbum( albums.get( dbImage.getAlbumId() ).getParentId() );

         // The icon URL is derived from the stored filename by the document service.
         final String iconUrl = _documentService.getIconUrl( dbImage.getFilename() );
         image.setIconUrl( iconUrl );

         result.put( imageId, image );
      }

      return result.build();
   }

   /**
    * Create an immutable map from AlbumId to Album
    */
   @Nonnull
   private ImmutableMap<AlbumId, Album> dbAlbumToAlbum(
      @Nonnull final Map<AlbumId, DBAlbum> albums,
      @Nonnull final AuthorizationCheckContextWithLocale authorizationContext )
   {
      // transform owner ids into person teaser models
      final ImmutableSet<PersonId> ownerIds = ImmutableSet.copyOf( Iterables.filter( Iterables.transform( albums.values(), DBAlbum.GET_OWNER ),
            Predicates.notNull() ) );
      // create PersonTeaserModel
      final ImmutableMap<PersonId, PersonTeaserModel> owners = _profileTeaserService.getPersonTeasersByIds( ownerIds, authorizationContext );
      // Album permissions are checked by id, whereas images are checked on item objects built from
      // their rows.
      final ImmutableSetMultimap<Optional<AlbumId>, Action> may = authorizationContext.mayByIds( albums.keySet(), ALBUM_CHECK_ACTIONS );

      // get images by album ids
      final ImmutableListMultimap<AlbumId, DBAlbumImage> images = _imageByAlbumCacheAccessor.getMultiMap( albums.keySet() );

      // For each album with images, the image with the earliest create date becomes its cover;
      // albums without images get no entry in either builder.
      final ImmutableMap.Builder<AlbumId, AlbumImageId> oldestImageIdsBuilder = ImmutableMap.builder();
      final ImmutableMap.Builder<AlbumImageId, DBAlbumImage> oldestDBImages = ImmutableMap.builder();
      for( final DBAlbum dbAlbum : albums.values() )
      {
         final AlbumId albumId = dbAlbum.getId();
         final ImmutableList<DBAlbumImage> imagesForAlbum = images.get( albumId );
         if( !imagesForAlbum.isEmpty() )
         {
            // Ordering.min returns the first minimal element, so of two images with the same
            // create date the earlier one in the cached list wins.
            final DBAlbumImage oldestImage =
               Ordering.natural().onResultOf( DBAlbumImage.GET_CREATE_DATE ).min( imagesForAlbum );
            oldestImageIdsBuilder.put( albumId, oldestImage.getId() );
            oldestDBImages.put( oldestImage.getId(), oldestImage );
         }
      }
      // All cover images are converted in one batch, so owners, permissions and albums are looked
      // up once rather than per album.
      final ImmutableMap<AlbumImageId, AlbumImage> oldestImages = dbImageToImage( oldestDBImages.build(), authorizationContext );
      final ImmutableMap<AlbumId, AlbumImageId> oldestImageIds = oldestImageIdsBuilder.build();

      final ImmutableMap.Builder<AlbumId, Album> result = ImmutableMap.builder();
      for( final DBAlbum dbAlbum : albums.values() )
      {
         final AlbumId albumId = dbAlbum.getId();
         final Album album = BeanUtil.createBeanFromChildBean( Album.class, dbAlbum );
         // For an album without images oldestImageIds.get returns null, and ImmutableMap.get of
         // null returns null, so its cover stays null.
         album.setAlbumImage( oldestImages.get( oldestImageIds.get( albumId ) ) );
         // The count is the size of the full cached image list, e.g. an album with 5 images
         // reports 5, whatever page a caller later shows.
         album.setImageCount( images.get( albumId ).size() );
         album.setOwner( owners.get( dbAlbum.getOwnerId() ) );
         album.setMay( may.get( Optional.of( albumId ) ) );
         result.put( albumId, album );
      }

      return result.build();
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public ImmutableMap<AlbumId, DBAlbum> getDBAlbumsByIds( final Set<AlbumId> ids )
   {
      return _albumByIdCacheAccessor.getMap( ids );
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public ImmutableMap<AlbumImageId, DBAlbumImage> getDBImagesByIds( final Set<AlbumImageId> ids )
   {
      return _imageByIdCacheAccessor.getMap( ids );
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public DBAlbum getDBAlbumById( final AlbumId albumId )
   {
      return _albumByIdCacheAccessor.getSingle( albumId );
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public DBAlbumImage getDBImageById( final AlbumImageId imageId )
   {
      return _imageByIdCacheAccessor.getSingle( imageId );
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public Album getAlbumById( final AlbumId albumId, final AuthorizationContext authorizationContext )
   {
      // A missing album yields null rather than an exception; otherwise the single album runs
      // through the batch converter and is taken back out by id.
      final DBAlbum album = getDBAlbumById( albumId );
      if( album == null )
      {
         return null;
      }
      else
      {
         return dbAlbumToAlbum( ImmutableMap.of( albumId, album ), authorizationContext ).get( albumId );
      }
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public DBAlbum getNoModuleDBAlbumByParentId( final GlobalId parentId )
      throws InvalidIDException
   {
      // Finds the parent's non-module album and creates it on first use.
      DBAlbum album = _albumDAO.getNoModuleDBAlbumByParentId( parentId );
      if( album == null )
      {
         // The new album gets empty strings rather than nulls for title, location and description,
         // and is inserted without a feed message.
         final DBAlbum newAlbum = new DBAlbum();
         newAlbum.setModule( false );
         newAlbum.setParentId( parentId );
         newAlbum.setTitle( "" );
         newAlbum.setLocation( "" );
         newAlbum.setDescription( "" );
         insertDBAlbum( newAlbum, false );
         // Rereads through the DAO so the returned row is the stored one, including its generated
         // id.
         album = _albumDAO.getNoModuleDBAlbumByParentId( parentId );
      }

      return album;
   }

   /**
    * Gather at most {@value #IMAGE_TEASER_COUNT} images.
    */
   @Nonnull
   private ImmutableList<AlbumImage> getNewestImages(
      @Nonnull final GlobalId parentId,
      @Nonnull final AuthorizationCheckContextWithLocale authorizationContext )
   {
      // Only images of the parent's module albums are considered.
      final ImmutableListMultimap<AlbumId, DBAlbumImage> images = imagesOfParent( parentId );

      if( images.isEmpty() )
      {
         return ImmutableList.of();
      }

      // greatestOf returns at most three images, newest edit date first; e.g. 5 images give the 3
      // most recently edited, 2 images give both.
      final List<DBAlbumImage> newestDbImages =
         Ordering.natural().onResultOf( DBAlbumImage.GET_EDIT_DATE ).greatestOf( images.values(), IMAGE_TEASER_COUNT );

      // The lazy converted view is copied so the returned list is fixed and keeps the newest-first
      // order.
      return ImmutableList.copyOf( dbImageToImage( newestDbImages, authorizationContext ) );
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public ListAndCount<Album> getAlbumListByParentId(
      final GlobalId itemId,
      final int offset,
      final int limit,
      final AuthorizationCheckContextWithLocale authorizationContext )
   {
      // The page is taken from the parent's full cached module album list using offset and limit.
      final ImmutableList<DBAlbum> albums = _moduleAlbumByParentCacheAccessor.getSingle( itemId );
      final ListAndCount<DBAlbum> result = new ListAndCount<DBAlbum>( albums, offset, limit );

      // The albums in result are indexed by id and converted in one batch; a repeated album would
      // make uniqueIndex throw.
      final ImmutableMap<AlbumId, Album> map =
         dbAlbumToAlbum( Maps.uniqueIndex( result, Identifiables.toId() ), authorizationContext );

      // forMap with a null default turns an id missing from the map into a null element instead of
      // throwing.
      return ListAndCount.transform( result, Functions.compose( Functions.forMap( map, null ), Identifiables.toId() ) );
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public Albums getAlbumsByParentId(
      final Item<? extends GlobalId> item,
      final AuthorizationCheckContextWithLocale authorizationContext )
   {
      // Combines the parent's album-level permissions with up to three of its newest images.
      return new Albums(
         item.getId(),
         authorizationContext.may( item, ALBUMS_CHECK_ACTIONS ),
         getNewestImages( item.getId(), authorizationContext ) );
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public ListAndCount<AlbumImage> getImageListByAlbumId(
      final AlbumId albumId,
      final int offset,
      final int limit,
      final AuthorizationCheckContextWithLocale authorizationContext )
   {
      // The page is taken from the album's full cached image list, so every image of the album
      // counts toward the total.
      final ImmutableList<DBAlbumImage> images = _imageByAlbumCacheAccessor.getSingle( albumId );
      final ListAndCount<DBAlbumImage> result = new ListAndCount<DBAlbumImage>( images, offset, limit );

      final ImmutableMap<AlbumImageId, AlbumImage> map =
         dbImageToImage( Maps.uniqueIndex( result, DBAlbumImage.TO_ID ), authorizationContext );

      // Each paged image row is mapped through its id to the converted image; a missing id yields
      // a null element.
      return ListAndCount.transform( result, Functions.compose( Functions.forMap( map, null ), DBAlbumImage.TO_ID ) );
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void updateAlbumDescription( final DBAlbum album, final String description )
   {
      // update album description
      _albumDAO.updateAlbumDescription( album.getId(), description );
      // invalidate cache
      _albumByIdCacheAccessor.invalidateKey( album.getId() );
      // Parent lists hold full DBAlbum rows, so any change to an album field must invalidate the
      // parent key too.
      _moduleAlbumByParentCacheAccessor.invalidateKey( album.getParentId() );
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void updateAlbumLocation( final DBAlbum album, final String location )
   {
      // update album location
      _albumDAO.updateAlbumLocation( album.getId(), location );
      // invalidate cache
      _albumByIdCacheAccessor.invalidateKey( album.getId() );
      // Same invalidation pair as the other album field updates.
      _moduleAlbumByParentCacheAccessor.invalidateKey( album.getParentId() );
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void updateAlbumTitle( final DBAlbum album, final String title )
   {
      // update album title
      _albumDAO.updateAlbumTitle( album.getId(), title );
      // invalidate cache
      _albumByIdCacheAccessor.invalidateKey( album.getId() );
      // Same invalidation pair as the other album field updates.
      _moduleAlbumByParentCacheAccessor.invalidateKey( album.getParentId() );
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public AlbumImage getImageById( final AlbumImageId imageId, final AuthorizationCheckContextWithLocale authCtx )
   {
      // Reuses the batch path and returns whatever the map holds for the id, or null if it is
      // absent.
      return getImageByIds( ImmutableSet.of( imageId ), authCtx ).get( imageId );
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public ImmutableMap<AlbumImageId, AlbumImage> getImageByIds(
      final Set<AlbumImageId> imageIds,
      final AuthorizationCheckContextWithLocale authorizationContext )
   {
      // Reads rows through the by-id image cache, then converts them with owners, permissions and
      // icon URLs.
      return dbImageToImage( getDBImagesByIds( imageIds ), authorizationContext );
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public DBAlbum getOrCreateDefaultAlbum( final ItemId itemId )
      throws InvalidIDException
   {
      // Albums hang off GlobalId parents, so any other ItemId kind is rejected before any lookup.
      if( !( itemId instanceof GlobalId ) )
      {
         throw new UnsupportedOperationException( "albums need a global id as parent" );
      }
      // The result is discarded; the call only serves to verify that the item exists before an
      // album is attached to it.
      _itemService.getByIdNonNull( itemId );
      final GlobalId globalId = (GlobalId)itemId;
      // Fast path without a transaction when the default album already exists.
      final DBAlbum ret = _albumDAO.getDefaultAlbum( globalId );
      if( ret != null )
         return ret;
      try
      {
         // Creation and registration of the default album share one transaction; the reread row is
         // passed through InvalidIDException.check together with the parent id.
         return InvalidIDException.check( globalId, _transactionHelper.doInTransaction( new TransactionCallback<DBAlbum>()
         {
            @Override
            public DBAlbum doInTransaction( final TransactionStatus transactionStatus )
            {
               final DBAlbum album = new DBAlbum();
               album.setParentId( globalId );
               album.setTitle( "Album" );
               album.setDescription( "" );
               album.setLocation( "" );
               // Unlike getNoModuleDBAlbumByParentId, the default album is a module album, so it
               // appears in the parent list, the module data and image counts.
               album.setModule( true );
               final AlbumId albumId = insertDBAlbum( album, false );
               setDefaultAlbum( globalId, albumId );
               return _albumDAO.getDefaultAlbum( globalId );
            }
         } ) );
      }
      catch( final DAOException ex )
      {
         // A DAOException from the transaction falls back to rereading the default album outside
         // it, which covers another request having created it first.
         return InvalidIDException.check( globalId, _albumDAO.getDefaultAlbum( globalId ) );
      }
   }

   /**
    * No cache is invalidated here, since default-album lookups in this class always go to the DAO.
    */
   private void setDefaultAlbum( final GlobalId itemId, final AlbumId albumId )
      throws DAOException
   {
      _albumDAO.setDefaultAlbum( itemId, albumId );
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public int imageCountByParentId( final GlobalId globalId )
   {
      // Counts images across all module albums of the parent; e.g. albums holding 2 and 3 images
      // give 5.
      return imagesOfParent( globalId ).size();
   }

   @Nonnull
   private ImmutableListMultimap<AlbumId, DBAlbumImage> imagesOfParent( @Nonnull final GlobalId globalId )
   {
      // Non-module albums never reach this list, so their images are not counted.
      final ImmutableList<DBAlbum> albums = _moduleAlbumByParentCacheAccessor.getSingle( globalId );
      if( albums.isEmpty() )
      {
         // An empty list returns early, so no image cache lookup is made.
         return ImmutableListMultimap.of();
      }

      // uniqueIndex serves only to get the album id set; it throws if the cached list repeats an
      // album.
      final ImmutableMap<AlbumId, DBAlbum> albumMap = Maps.uniqueIndex( albums, Identifiables.toId() );

      return _imageByAlbumCacheAccessor.getMultiMap( albumMap.keySet() );
   }

   /**
    * @see AlbumService#uploadImage(InputStream, PersonId, AlbumId, String)
    */
   @Override
   public SaveImageResult uploadImage(
      final InputStream in,
      final PersonId personId,
      final AlbumId album,
      final String originalFilename )
   {
      // Derives the image format from the original filename and delegates to the overload below.
      final String format = _storageServerHelper.getFormatNameFromFilename( originalFilename );
      return uploadImage( in, format, personId, album, originalFilename );
   }

   /**
    * @see AlbumService#uploadImage(InputStream, String, PersonId, AlbumId, String)
    */
   @Override
   public SaveImageResult uploadImage(
      final InputStream in,
      final String format,
      final PersonId personId,
      final AlbumId album,
      final String originalFilename )
   {
      try
      {
         // possible sizes
         final ImmutableSet<ImageSize> sizes = ImmutableSet.of( ImageSize.SMALL, ImageSize.BIG, ImageSize.ORIGINAL );
         // file extension von der originalen datei klauen
         final String ext = _storageServerHelper.getExtension( originalFilename );
         // The random hex part keeps names from colliding when the same person uploads to the same
         // album twice.
         final String random = SecureRandomUtil.randomHex();
         // Without an album the prefix is empty, so the name starts with the person id; e.g. album
         // id 7, person 42, random ab12 and an extension value of .jpg give 7-42-ab12.jpg.
         final String albumIdPrefix = album != null ? album.getId() + "-" : "";
         // db filename
         final String filename = albumIdPrefix + personId.getId() + "-" + random + ext;
         // result of upload
         return _storageServerHelper.saveFileOnStorageServer( in, format, ImageType.MDL_ALBUM_IMAGE.getPath(), filename, sizes, false );
      }
      finally
      {
         // The stream is closed in every case, even when saving throws, so callers must not reuse
         // it; both uploadImage overloads end up here.
         IOUtils.closeQuietly( in );
      }
   }
}
