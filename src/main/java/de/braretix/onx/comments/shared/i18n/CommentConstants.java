/*
 * Declares the fixed UI strings of the comments feature as typed accessors. Each method resolves
 * to a property key under "/Comments/Constants/" and falls back to its DefaultValue text, and the
 * dictionary is registered as "CommentConstants" for dynamic translation.
 */
package de.braretix.onx.comments.shared.i18n;

import de.braretix.gwt.i18n.dynamic.client.DynamicI18n;
import de.braretix.onx.common.shared.property.marker.DynamicPropertyConstants;
import de.braretix.propeye.property.Properties;

import javax.annotation.Nonnull;

@Properties.KeyPrefix("/Comments/Constants/")
@DynamicI18n.DynamicI18nDictionaryName("CommentConstants")
public interface CommentConstants extends DynamicPropertyConstants {
	@Properties.DefaultValue("Are you sure you want to delete this comment?")
	String sureToDelete();

	/**
	 * comment and commentLabel share a default text but are separate keys, so each can be
	 * translated on its own.
	 */
	@Properties.DefaultValue("Comment")
	@Properties.Description("This key is used to translate the comment action")
	String comment();

	@Properties.DefaultValue("Comment")
	String commentLabel();

	@Properties.DefaultValue("Write a comment...")
	String writeAComment();

	@Properties.DefaultValue("There was an error fetching the comments")
	String errorFetchingComments();

	@Properties.DefaultValue("Comments")
	String comments();
	
	@Nonnull
	@Properties.DefaultValue("edited")
	String edited();
	
	@Nonnull
	@Properties.DefaultValue("edit comment")
	String editCommentHeadline();
}
