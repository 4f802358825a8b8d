/*
 * Stores and loads videolinks through one iBATIS statement builder, which the constructor creates
 * once for the "MdlVideolink" name. Each method names one statement on that builder. Lookups and
 * deletes over id sets go through partition. Lookup results come back keyed by the "id" property,
 * or grouped from "parentId" to "id". Inserts build a parameter map from the entity, and updates
 * pass the id with the single new value.
 */
package de.braretix.onx.videolink.integration.persistence.ibatis;

import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.Maps;

import de.braretix.onx.common.integration.persistence.StatementBuilderFactory;
import de.braretix.onx.common.integration.persistence.ibatis.IbatisStatementBuilder;
import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.videolink.integration.persistence.VideolinkDAO;
import de.braretix.onx.videolink.shared.model.DBVideolink;
import de.braretix.onx.videolink.shared.model.VideolinkId;

import java.util.Map;
import java.util.Set;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Ibatis Implementierung von {@link VideolinkDAO}.
 *
 */
@Service("ibatisVideolinkDAO")
public class IbatisVideolinkDAO implements VideolinkDAO
{
    /**
     * Builder für das Statement
     */
    private final IbatisStatementBuilder _ibatisBuilder;

    /**
     * Konstruktor.
     *
     * @param statementBuilderFactory
     *            Factory for Builder
     */
    @ParametersAreNonnullByDefault
    @Autowired
    public IbatisVideolinkDAO(final StatementBuilderFactory statementBuilderFactory)
    {
        super();

        // Every statement name used below resolves through this builder, so each must exist under
        // this name.
        _ibatisBuilder = statementBuilderFactory.ibatisStatementBuilder("MdlVideolink");
    }

    // %%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%
    // Interface Implementierung
    // %%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%

    @Override
    public Map<VideolinkId, DBVideolink> getByIds(final Set<VideolinkId> ids)
    {
        // The returned map is keyed by each row's "id" property, so ids that are not found are
        // simply absent.
        return _ibatisBuilder.select("getByIds").partition(ids).asMap("id", null);
    }

    @Override
    public ImmutableSetMultimap<GlobalId, VideolinkId> getIdsByParentIds(final Set<? extends GlobalId> commentParentIds)
    {
        // One parent may map to many videolink ids.
        return _ibatisBuilder.select("getIdsByParentIds").partition(commentParentIds).asSetMultimap("parentId", "id");
    }

    @Override
    public VideolinkId insertVideolink(final DBVideolink videolink)
    {
        final Map<String, Object> param = Maps.newHashMap();
        // The parent GlobalId is split into its numeric id and its type, so a videolink with no
        // parent fails here with a NullPointerException before anything is written.
        param.put("parentIdId", videolink.getParentId().getId());
        param.put("parentIdType", videolink.getParentId().getType());
        param.put("title", videolink.getTitle());
        param.put("url", videolink.getUrl());
        param.put("fileName", videolink.getFileName());
        param.put("authorId", videolink.getAuthorId());
        // orNull lets the caller receive null instead of an id.
        return _ibatisBuilder.<VideolinkId>insert("insertVideolink").param(param).orNull();
    }

    @Override
    public void updateTitle(final VideolinkId id, final String newTitle)
    {
        // Name/value pairs alternate: "id", then "title".
        _ibatisBuilder.update("updateTitle").param("id", id, "title", newTitle);
    }

    @Override
    public void updateUrl(final VideolinkId id, final String newURL)
    {
        // The statement is "updateURL", in capitals, not "updateUrl".
        _ibatisBuilder.update("updateURL").param("id", id, "url", newURL);
    }

    @Override
    public void deleteByIds(final Set<VideolinkId> ids)
    {
        // An empty set still goes through partition.
        _ibatisBuilder.delete("deleteByIds").partition(ids);
    }
}
