package de.braretix.onx.container.business.events;

import de.braretix.onx.comments.shared.model.db.DBComment;

import javax.annotation.Nonnull;

/**
 * The event which should be published if a comment was deleted.
 */
public class CommentDeletedEvent extends ItemDeletedEvent {

    private final DBComment _comment;

    /**
     * The id passed to ItemDeletedEvent is the comment's own id. The whole comment is also kept
     * for listeners.
     */
    public CommentDeletedEvent(@Nonnull final DBComment comment) {
        super(comment.getId());
        _comment = comment;
    }

    /**
     * Returns the comment which is deleted.
     * 
     * @return The comment which is deleted.
     */
    @Nonnull
    public DBComment getComment() {
        return _comment;
    }

}
