/*
 * Implements the comment persistence contract on one IbatisStatementBuilder, which the constructor
 * creates and every method shares. Each method names a mapped statement and then chains its
 * parameters. The set-based reads and the delete pass their whole id set through partition. The
 * reads turn the returned rows into immutable maps keyed by a named column.
 */
package de.braretix.onx.comments.integration.persistence.ibatis;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSetMultimap;

import de.braretix.onx.comments.integration.persistence.CommentsDAO;
import de.braretix.onx.comments.shared.model.CommentId;
import de.braretix.onx.comments.shared.model.db.DBComment;
import de.braretix.onx.common.integration.persistence.StatementBuilderFactory;
import de.braretix.onx.common.integration.persistence.ibatis.IbatisStatementBuilder;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.ItemId;

import java.util.Date;
import java.util.Set;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository
@ParametersAreNonnullByDefault
public class IbatisCommentsDAO implements CommentsDAO {
	@Autowired
	public IbatisCommentsDAO(StatementBuilderFactory statementBuilderFactory) {
		// Every statement name used below is looked up through this builder, so each one must
		// exist under the "MdlComments" name it was created with.
		_statementBuilder = statementBuilderFactory.ibatisStatementBuilder("MdlComments");
	}

	@Override
	public ImmutableSetMultimap<ItemId, CommentId> getCommentIdsByParentIds(Set<? extends ItemId> parentIds) {
		// Rows are read as parent_id and comment_id pairs, so a parent with three comments yields
		// three entries under one key, and a parent with none is absent from the result.
		return _statementBuilder.select("getCommentIdsByParentIds")//
				.partition(parentIds)//
				.asSetMultimap("parent_id", "comment_id");
	}

	@Override
	public CommentId addComment(DBComment comment) {
		// The mapped insert takes every column value from the DBComment and returns the generated
		// key typed as CommentId.
		return _statementBuilder.<CommentId>insertDbSpecific("addComment").param(comment).get();
	}

	@Override
	public ImmutableMap<CommentId, DBComment> getDBCommentsByIds(Set<CommentId> ids) {
		// No value column is named, so each value is the whole row mapped as a DBComment, keyed by
		// its id column.
		return _statementBuilder.select("getCommentsByIds")//
				.partition(ids)//
				.asMap("id", null);
	}

	@Override
	public ImmutableMap<ItemId, Integer> getCommentCounts(Set<? extends ItemId> parentIds) {
		// The id column of the count query holds the parent item id, and count is the value.
		return _statementBuilder.select("getCommentCounts")//
				.partition(parentIds)//
				.asMap("id", "count");
	}

	@Override
	public void deleteComments(Set<CommentId> ids) {
		// The delete runs partitioned over the id set and returns nothing, so the caller cannot
		// tell how many rows went.
		_statementBuilder.delete("deleteComments").partition(ids);
	}

	@Override
	public void setCommentText(CommentId id, String text, String editorModel, PersonId editorId, Date editDate) {
		// A null editorModel is left out of the parameters entirely rather than bound as null. The
		// date is passed under the key "editorDate", which the mapped statement must use.
		if (editorModel == null) {
			_statementBuilder.update("setCommentText")//
					.param("id", id, "text", text, "editorId", editorId, "editorDate", editDate);
		} else {
			_statementBuilder.update("setCommentText")//
					.param("id", id, "text", text, "editorModel", editorModel, "editorId", editorId,
							"editorDate", editDate);
		}
	}

	private final IbatisStatementBuilder _statementBuilder;
}
