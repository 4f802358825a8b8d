/*
 * Badge search result for a news channel, identified by NewsChannelId and typed by ItemType. It
 * takes part in two visitor schemes: visit selects the news-channel case of badge visitors. invite
 * routes it to the generic badge callback of federated result visitors, which therefore see it
 * like any other badge.
 */
package de.braretix.onx.searchnew.shared.model;

import de.braretix.onx.container.shared.model.ItemType;
import de.braretix.onx.container.shared.model.NewsChannelId;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Badge-Such-Ergebnis, das einen News-Kanal repräsentiert
 */
@ParametersAreNonnullByDefault
public class NewsChannelSearchResultBadgeModel extends AbstractSearchResultBadgeModel<NewsChannelId, ItemType>
{

	/** Serialisierungsversion. */
	private static final long serialVersionUID = 1L;

	@Override
	public <R> R visit(final SearchResultBadgeVisitor<R> visitor)
	{
		return visitor.visitNewsChannel(this);
	}

	@Override
	public <V> V invite(final FederatedSearchResultEntryVisitor<V> visitor)
	{
		return visitor.visitSearchResultBadgeModel(this);
	}

}
