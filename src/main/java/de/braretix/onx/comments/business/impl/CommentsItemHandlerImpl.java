/*
 * Exposes comments as generic container items. A lookup by ids goes to the comments service, and
 * each stored comment is converted to a CommentItem.
 */
package de.braretix.onx.comments.business.impl;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;

import de.braretix.onx.comments.business.CommentsItemHandler;
import de.braretix.onx.comments.business.CommentsService;
import de.braretix.onx.comments.shared.model.CommentId;
import de.braretix.onx.comments.shared.server.model.CommentItem;

import java.util.Map;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Provides access to comments.
 */
@Service("commentsItemHandler")
public class CommentsItemHandlerImpl implements CommentsItemHandler {

	/**
	 * The service to query comments.
	 */
	private final CommentsService _commentsService;

	/**
	 * Creates a new {@link CommentsItemHandlerImpl}
	 * 
	 * @param commentsService
	 *            the comments service
	 */
	@Autowired
	@ParametersAreNonnullByDefault
	public CommentsItemHandlerImpl(final CommentsService commentsService) {
		this._commentsService = commentsService;
	}

	@Override
	public Map<CommentId, CommentItem> getByIds(final ImmutableSet<CommentId> ids) {
		// Maps.transformValues returns a live view, so the conversion runs on every value access
		// rather than once. Ids with no stored comment do not appear, because the service map
		// lists only existing comments.
		return Maps.transformValues(this._commentsService.getDBCommentByIds(ids), CommentItem.FROM_DB_COMMENT);
	}

}
