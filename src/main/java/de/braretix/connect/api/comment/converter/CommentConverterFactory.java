/*
 * Converts internal comments into API comments: converter returns a function that, for each
 * comment, looks up its like status in the given map, maps its permissions to API actions through
 * SUPPORTED_PERMISSIONS, and converts author and editor with the person converter factory. Posting
 * and editing times are wrapped in Joda DateTime values.
 */
package de.braretix.connect.api.comment.converter;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import de.braretix.api.connect.person.converter.PersonConverterFactory;
import de.braretix.api.connect.person.model.Person;
import de.braretix.connect.api.comment.model.Comment;
import de.braretix.connect.api.common.model.ResourceAction;
import de.braretix.connect.api.like.converter.LikeConverterFactory;
import de.braretix.connect.api.like.model.Like;
import de.braretix.onx.comments.shared.model.GenericComment;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.common.shared.model.action.StaticAction;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.like.shared.model.LikeStatus;
import de.braretix.onx.person.shared.model.PersonTeaserModel;

import java.util.Map;
import java.util.Objects;
import java.util.function.Function;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
@ParametersAreNonnullByDefault
public class CommentConverterFactory {

    /**
     * The comment permissions the API knows; all others are left out of "may".
     */
    private static final ImmutableMap<Action, de.braretix.connect.api.common.model.Action> SUPPORTED_PERMISSIONS = ImmutableMap.of(
            StaticAction.COMMENT_EDIT, ResourceAction.EDIT,
            StaticAction.COMMENT_DELETE, ResourceAction.DELETE);

    @Autowired
    private PersonConverterFactory _personConverterFactory;

    @Autowired
    private LikeConverterFactory _likeConverterFactory;

    /**
     * The likes map is read when each comment is converted; a comment without an entry gets
     * Like.EMPTY.
     */
    @Nonnull
    public Function<GenericComment, Comment> converter(Map<? extends ItemId, LikeStatus> likes) {
        // Fetched once when the function is built, not per comment, so every comment converted by
        // the returned function shares this like converter.
        final Function<LikeStatus, Like> likeConverter = _likeConverterFactory.converter();
        return comment -> {
            final LikeStatus likeStatus = likes.get(comment.getId());
            final Like like = likeStatus == null ? Like.EMPTY : likeConverter.apply(likeStatus);
            // A null permission collection gives an empty set; permissions without an entry in
            // SUPPORTED_PERMISSIONS map to null and are filtered out, so for example
            // {COMMENT_EDIT, COMMENT_DELETE, any other action} becomes {EDIT, DELETE}. Collecting
            // into a set also merges duplicates.
            final ImmutableSet<de.braretix.connect.api.common.model.Action> may = comment.getPermissions() == null
                    ? ImmutableSet.of()
                    : comment.getPermissions().stream()
                        .map(SUPPORTED_PERMISSIONS::get)
                        .filter(Objects::nonNull)
                        .collect(ImmutableSet.toImmutableSet());
            // postedAt is always converted, while a null editedAt stays null; the editor goes
            // through convertEditor so that a missing editor also stays null.
            return new Comment(
                    comment.getId(),
                    comment.getParentId(),
                    comment.getText(),
                    comment.getCustomInfo(),
                    comment.getEditorModel(),
                    new DateTime(comment.getPostedAt()),
                    _personConverterFactory.convert(comment.getAuthor()),
                    comment.getEditedAt() == null ? null : new DateTime(comment.getEditedAt()),
                    convertEditor(comment.getEditor()),
                    may,
                    like);
        };
    }

    /**
     * Null-tolerant wrapper around the person converter, which is only called here with a non-null
     * teaser.
     */
    @Nullable
    private Person convertEditor(@Nullable PersonTeaserModel editor) {
        return editor == null ? null : _personConverterFactory.convert(editor);
    }

}
