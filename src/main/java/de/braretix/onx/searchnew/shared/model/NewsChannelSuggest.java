/*
 * Suggest entry for a news channel. It adds a modification date to the suggest model and
 * dispatches to visitNewsChannel of suggest visitors.
 */
package de.braretix.onx.searchnew.shared.model;

import de.braretix.onx.common.shared.util.Dates;
import de.braretix.onx.container.shared.model.ItemType;
import de.braretix.onx.container.shared.model.NewsChannelId;

import java.util.Date;

import javax.annotation.CheckForNull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * SuggestModel für News-Kanäle.
 */
@ParametersAreNonnullByDefault
public class NewsChannelSuggest extends SuggestModel<NewsChannelId, ItemType>
{

	/** Serialisierungsversion. */
	private static final long serialVersionUID = 1L;
	/**
	 * Both setModifyDate and getModifyDate pass the date through Dates.clone. The date stays null
	 * until it is set.
	 */
	private Date _modifyDate;

	@Override
	public <T> T visit(final SearchSuggestModelVisitor<T> visitor)
	{
		return visitor.visitNewsChannel(this);
	}

	@CheckForNull
	public Date getModifyDate()
	{
		return Dates.clone(_modifyDate);
	}

	public void setModifyDate(Date modifyDate)
	{
		_modifyDate = Dates.clone(modifyDate);
	}

}
