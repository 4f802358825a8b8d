/*
 * Spring service behind the public link operations. Reads go to the injected LinkReadDataService
 * and writes go to the injected LinkWriteDataService. Both are injected separately, so a single
 * bean implementing both interfaces can satisfy them.
 */
package de.braretix.onx.link.business.impl;

import com.google.common.collect.ImmutableMap;

import de.braretix.onx.link.business.LinkReadDataService;
import de.braretix.onx.link.business.LinkService;
import de.braretix.onx.link.business.LinkWriteDataService;
import de.braretix.onx.link.shared.model.LinkId;
import de.braretix.onx.link.shared.server.model.LinkModel;

import java.util.Set;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class LinkServiceImpl implements LinkService {

	private final LinkWriteDataService _linkWriteDataService;
	private final LinkReadDataService _linkReadDataService;

	@Autowired
	public LinkServiceImpl(final LinkReadDataService linkReadDataService,
			final LinkWriteDataService linkWriteDataService) {
		super();
		_linkReadDataService = linkReadDataService;
		_linkWriteDataService = linkWriteDataService;
	}

	@Override
	public ImmutableMap<LinkId, LinkModel> getByIds(final Set<LinkId> ids) {
		return _linkReadDataService.getByIds(ids);
	}

	@Override
	public LinkId saveLink(final String url, final String title) {
		// Saving maps directly onto persist, and the returned id is the one the write service
		// produces.
		return _linkWriteDataService.persist(url, title);
	}

	@Override
	public void updateLinkTitle(final LinkId id, final String newTitle) {
		_linkWriteDataService.updateLinkTitle(id, newTitle);
	}

}
