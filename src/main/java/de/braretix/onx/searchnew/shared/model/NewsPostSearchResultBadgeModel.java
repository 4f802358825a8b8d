/*
 * Badge search result for a news post that also carries the title and id of its channel. visit
 * selects the news-post case of badge visitors. invite hands it to federated visitors as a generic
 * badge model, so those visitors must call visit to reach the news-post specifics.
 */
package de.braretix.onx.searchnew.shared.model;

import de.braretix.onx.container.shared.model.ItemType;
import de.braretix.onx.container.shared.model.NewsChannelId;
import de.braretix.onx.container.shared.model.NewsPostId;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Badge-Such-Ergebnis, das einen News-Post repräsentiert
 */
@ParametersAreNonnullByDefault
public class NewsPostSearchResultBadgeModel extends AbstractSearchResultBadgeModel<NewsPostId, ItemType>
{

	/** Serialisierungsversion. */
	private static final long serialVersionUID = 1L;
	/**
	 * Mutable, with no null checks; both stay null until their setters are called.
	 */
	private String _channelTitle;
	private NewsChannelId _channelId;

	@Override
	public <R> R visit(final SearchResultBadgeVisitor<R> visitor)
	{
		return visitor.visitNewsPost(this);
	}

	@Override
	public <V> V invite(final FederatedSearchResultEntryVisitor<V> visitor)
	{
		return visitor.visitSearchResultBadgeModel(this);
	}

	public String getChannelTitle()
	{
		return _channelTitle;
	}

	public void setChannelTitle(String channelTitle)
	{
		_channelTitle = channelTitle;
	}

	public NewsChannelId getChannelId()
	{
		return _channelId;
	}

	public void setChannelId(NewsChannelId channelId)
	{
		_channelId = channelId;
	}

}
