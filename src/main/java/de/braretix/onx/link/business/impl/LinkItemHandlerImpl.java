/*
 * Spring service that serves link items by loading link models through LinkService and converting
 * each one with LinkItem.FROM_LINK_MODEL.
 */
package de.braretix.onx.link.business.impl;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;

import de.braretix.onx.link.business.LinkItemHandler;
import de.braretix.onx.link.business.LinkService;
import de.braretix.onx.link.shared.model.LinkId;
import de.braretix.onx.link.shared.server.model.LinkItem;

import java.util.Map;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class LinkItemHandlerImpl implements LinkItemHandler {

	private final LinkService _linkService;

	@Autowired
	@ParametersAreNonnullByDefault
	public LinkItemHandlerImpl(final LinkService linkService) {
		super();
		_linkService = linkService;
	}

	@Override
	public Map<LinkId, LinkItem> getByIds(final ImmutableSet<LinkId> ids) {
		// Maps.transformValues returns a live view, so the conversion runs again on every value
		// read and no converted copy is kept.
		return Maps.transformValues(_linkService.getByIds(ids), LinkItem.FROM_LINK_MODEL);
	}

}
