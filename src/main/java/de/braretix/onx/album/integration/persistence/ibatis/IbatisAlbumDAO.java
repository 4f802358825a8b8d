/*
 * Persists albums, album images and per-item default albums through iBATIS mapped statements.
 * Every method names a statement in the MdlAlbum namespace and passes it to an IbatisDAOUtil
 * wrapper, which runs it on the injected SqlMapClient. Set-based reads and deletes go through
 * partition helpers that take a converter turning the ids into statement parameters.
 * setDefaultAlbum is the only method that groups two statements in one transaction, through
 * TransactionHelper.
 */
package de.braretix.onx.album.integration.persistence.ibatis;

import com.ellebex.toro.common.integration.persistence.ibatis.IbatisDAOUtil;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.ibatis.sqlmap.client.SqlMapClient;

import de.braretix.onx.album.integration.persistence.AlbumDAO;
import de.braretix.onx.album.shared.model.AlbumId;
import de.braretix.onx.album.shared.model.AlbumImageId;
import de.braretix.onx.album.shared.model.DBAlbum;
import de.braretix.onx.album.shared.model.DBAlbumImage;
import de.braretix.onx.common.integration.persistence.DAOException;
import de.braretix.onx.common.shared.server.TransactionHelper;
import de.braretix.onx.container.shared.model.GlobalId;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;

@Service("mdlAlbumDAO")
public class IbatisAlbumDAO implements AlbumDAO {

    /**
     * Prefixed to each statement name so it resolves inside the MdlAlbum SQL map; the trailing dot
     * separates namespace from statement id.
     */
    private static final String NAMESPACE = "MdlAlbum.";

    @Autowired
    @Qualifier("sqlMapClient")
    private SqlMapClient _sqlMapper;

    @Autowired
    private TransactionHelper _transactionHelper;

    @Override
    public Map<AlbumId, DBAlbum> getAlbumsByIds(final Set<? extends AlbumId> ids) {
        // The result map is keyed by each row's "id" property, so ids with no matching album are
        // simply absent from the map.
        return IbatisDAOUtil.wrappedPartitionQueryForMap(_sqlMapper,
                NAMESPACE + "getAlbumsByIds",
                "id",
                ids,
                IbatisDAOUtil.IDS_TO_IBATIS_LIST);
    }

    @Override
    public ImmutableList<DBAlbumImage> getImagesByAlbumIds(
            final Set<? extends AlbumId> ids) {
        // The plain id-list converter is used here because album ids are single values, unlike the
        // parent ids further down.
        return IbatisDAOUtil.wrappedPartitionQueryForImmutableList(_sqlMapper,
                NAMESPACE + "getImagesByAlbumIds",
                ids,
                IbatisDAOUtil.IDS_TO_IBATIS_LIST);
    }

    @Override
    public ImmutableMap<AlbumImageId, DBAlbumImage> getImagesByIds(
            final Set<? extends AlbumImageId> ids) {
        return IbatisDAOUtil.wrappedPartitionQueryForMap(_sqlMapper,
                NAMESPACE + "getImagesByIds",
                "id",
                ids,
                IbatisDAOUtil.IDS_TO_IBATIS_LIST);
    }

    @Override
    public AlbumId insertAlbum(DBAlbum album) {
        // The key returned by the insert statement is cast to AlbumId, so the statement must yield
        // that type.
        return (AlbumId) IbatisDAOUtil.wrappedInsert(_sqlMapper,
                NAMESPACE + "insertAlbum",
                album);
    }

    @Override
    public AlbumImageId insertImage(DBAlbumImage image) {
        return (AlbumImageId) IbatisDAOUtil.wrappedInsert(_sqlMapper,
                NAMESPACE + "insertImage",
                image);
    }

    @Override
    public void updateImage(DBAlbumImage image) {
        IbatisDAOUtil.wrappedUpdate(_sqlMapper, NAMESPACE + "updateImage", image);
    }

    @Override
    public void deleteAlbum(AlbumId albumId) {
        IbatisDAOUtil.wrappedDelete(_sqlMapper,
                NAMESPACE + "deleteAlbum",
                albumId);
    }

    @Override
    public void deleteImages(Set<AlbumImageId> imageIds) {
        IbatisDAOUtil.wrappedPartitionDelete(_sqlMapper,
                NAMESPACE + "deleteImages",
                imageIds,
                IbatisDAOUtil.IDS_TO_IBATIS_LIST);
    }

    @Override
    public void updateAlbumDescription(AlbumId id, String description) {
        // The map keys must match the property names the mapped statement refers to.
        IbatisDAOUtil.wrappedUpdate(
                _sqlMapper,
                NAMESPACE + "updateAlbumDescription",
                ImmutableMap.of("id", id, "description", description));
    }

    @Override
    public void updateAlbumLocation(AlbumId id, String location) {
        IbatisDAOUtil.wrappedUpdate(
                _sqlMapper,
                NAMESPACE + "updateAlbumLocation",
                ImmutableMap.of("id", id, "location", location));
    }

    @Override
    public void updateAlbumTitle(AlbumId id, String title) {
        IbatisDAOUtil.wrappedUpdate(
                _sqlMapper,
                NAMESPACE + "updateAlbumTitle",
                ImmutableMap.of("id", id, "title", title));
    }

    @Override
    public void updateAlbumEditDate(AlbumId id) {
        // The bare id is the whole parameter object here, so no map is built.
        IbatisDAOUtil.wrappedUpdate(
                _sqlMapper,
                NAMESPACE + "updateAlbumEditDate",
                id);
    }

    @Override
    public DBAlbum getNoModuleDBAlbumByParentId(GlobalId parentId) {
        List<DBAlbum> albums = IbatisDAOUtil.wrappedQueryForList(
                _sqlMapper,
                NAMESPACE + "getNoModuleDBAlbumByParentId",
                parentId.asMap());
        // If several albums match, the first row returned is taken; with none, null is returned.
        return albums.isEmpty() ? null : albums.get(0);
    }

    @Override
    public DBAlbum getDefaultAlbum(final GlobalId itemId) {
        // Returns null when the statement finds no row.
        return (DBAlbum) IbatisDAOUtil.wrappedQueryForObject(
                _sqlMapper,
                NAMESPACE + "getDefaultAlbum",
                itemId.asMap());
    }

    @Override
    public void setDefaultAlbum(final GlobalId itemId, final AlbumId albumId)
            throws DAOException {
        // Both steps run in one transaction, so if the insert fails the delete is rolled back and
        // the previous default stays in place.
        _transactionHelper.doInTransactionWithoutResult(new TransactionCallbackWithoutResult() {
            @Override
            protected void doInTransactionWithoutResult(TransactionStatus status) {
                // The existing default for the item is removed first, so the item never ends up
                // with two default rows from this call.
                IbatisDAOUtil.wrappedDelete(_sqlMapper,
                        NAMESPACE + "removeDefaultAlbum",
                        IbatisDAOUtil.toParamMapByType(itemId.asMap()));

                // The same item key is reused, extended with the new album id.
                IbatisDAOUtil.wrappedInsert(_sqlMapper,
                        NAMESPACE + "setDefaultAlbum",
                        IbatisDAOUtil.toParamMapByType(itemId.asMap(), albumId));
            }
        });
    }

    @Override
    public ImmutableList<DBAlbum> getAlbumsByParentIds(
            Set<? extends GlobalId> parentIds) {
        // Parent ids are converted with GlobalId.AS_MAP_LIST because each one becomes a map of
        // parameters rather than a single value.
        return IbatisDAOUtil.wrappedPartitionQueryForImmutableList(_sqlMapper,
                NAMESPACE + "getAlbumsByParentIds",
                parentIds,
                GlobalId.AS_MAP_LIST);
    }

}
