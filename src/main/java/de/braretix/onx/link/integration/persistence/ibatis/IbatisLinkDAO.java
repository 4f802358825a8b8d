/*
 * iBATIS implementation of LinkDAO; each statement name is built from the "Link." namespace.
 * Lookups and deletes go through the partitioned helpers in IbatisDAOUtil, which receive the id
 * set and IDS_TO_IBATIS_LIST. Updates and inserts pass a parameter map with a timestamp taken from
 * the JVM clock.
 */
package de.braretix.onx.link.integration.persistence.ibatis;

import com.ellebex.toro.common.integration.persistence.ibatis.IbatisDAOUtil;
import com.google.common.base.Function;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;
import com.ibatis.sqlmap.client.SqlMapClient;

import de.braretix.onx.common.shared.util.CollectionUtil;
import de.braretix.onx.link.integration.persistence.LinkDAO;
import de.braretix.onx.link.shared.model.LinkId;
import de.braretix.onx.link.shared.server.model.LinkModel;

import java.util.Date;
import java.util.HashMap;
import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Service
public class IbatisLinkDAO implements LinkDAO {

	private static final String NAMESPACE = "Link.";

	/**
	 * Shared stateless converter that turns rows into business models; null rows become null.
	 */
	private static final Function<DBLink, LinkModel> TO_BUSINESS_LINK = new Function<DBLink, LinkModel>() {

		@Override
		public LinkModel apply(@Nullable final DBLink link) {
			return convertLink(link);
		}
	};

	@Autowired
	@Qualifier("sqlMapClient")
	private SqlMapClient _sqlMapClient;

	@Override
	public ImmutableMap<LinkId, LinkModel> getByIds(final Set<LinkId> ids) {
		// The helper returns a map keyed by each row's "id" property.
		final ImmutableMap<LinkId, DBLink> dbLinks = IbatisDAOUtil.wrappedPartitionQueryForMap(_sqlMapClient,
				NAMESPACE + "getByIds", "id", ids, IbatisDAOUtil.IDS_TO_IBATIS_LIST);

		// Copying runs the conversion once up front, so the result is not a live view over the
		// rows.
		return ImmutableMap.copyOf(Maps.transformValues(dbLinks, TO_BUSINESS_LINK));
	}

	@Override
	public void deleteByIds(final Iterable<LinkId> ids) {
		if (CollectionUtil.isEmpty(ids)) {
			return;
		}

		// Copying into an ImmutableSet removes duplicate ids before the delete.
		IbatisDAOUtil.wrappedPartitionDelete(_sqlMapClient, NAMESPACE + "deleteByIds", ImmutableSet.copyOf(ids),
				IbatisDAOUtil.IDS_TO_IBATIS_LIST);
	}

	@Override
	public void updateLinkTitle(final LinkId id, final String newTitle) {
		final HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("id", id);
		params.put("title", newTitle);
		// Only modifyDate is stamped on update; createDate is left alone.
		params.put("modifyDate", new Date());

		IbatisDAOUtil.wrappedUpdate(_sqlMapClient, NAMESPACE + "updateLinkTitle", params);
	}

	@Override
	public LinkId persist(final String url, final String title) {
		final HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("title", title);
		params.put("url", url);
		// Only createDate is set on insert, so a new row has no modifyDate in this parameter map.
		params.put("createDate", new Date());

		// The cast assumes the insert statement returns its generated key as a LinkId.
		return (LinkId) IbatisDAOUtil.wrappedInsert(_sqlMapClient, NAMESPACE + "insertLink", params);
	}

	@CheckForNull
	private static LinkModel convertLink(@Nullable final DBLink link) {
		if (link == null) {
			return null;
		}
		return new LinkModel(link.getId(), link.getUrl(), link.getTitle(), link.getCreateDate(), link.getModifyDate());
	}
}
