/*
 * Spring service that implements link read and write data access by passing each call unchanged to
 * the injected LinkDAO, with no logic of its own.
 */
package de.braretix.onx.link.business.impl;

import com.google.common.collect.ImmutableMap;

import de.braretix.onx.link.business.LinkReadWriteDataService;
import de.braretix.onx.link.integration.persistence.LinkDAO;
import de.braretix.onx.link.shared.model.LinkId;
import de.braretix.onx.link.shared.server.model.LinkModel;

import java.util.Set;

import javax.annotation.Nonnull;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class LinkReadWriteDataServiceImpl implements LinkReadWriteDataService {

	private final LinkDAO _linkDao;

	@Autowired
	public LinkReadWriteDataServiceImpl(@Nonnull final LinkDAO linkDao) {
		super();
		_linkDao = linkDao;
	}

	@Override
	public ImmutableMap<LinkId, LinkModel> getByIds(final Set<LinkId> ids) {
		return _linkDao.getByIds(ids);
	}

	@Override
	public LinkId persist(final String url, final String title) {
		return _linkDao.persist(url, title);
	}

	@Override
	public void updateLinkTitle(final LinkId id, final String newTitle) {
		_linkDao.updateLinkTitle(id, newTitle);
	}

	@Override
	public void deleteByIds(final Iterable<LinkId> ids) {
		// With IbatisLinkDAO, an empty ids argument returns without touching the database.
		_linkDao.deleteByIds(ids);
	}

}
