/*
 * Mutable bean for one chat search hit. SolrJ fills it through @Field annotations that bind each
 * field to an index field name. The FIELD_ constants expose those same names, and
 * ChatSearchSortType uses FIELD_CREATE_DATE to build its date sort strings. Highlighted text has
 * no annotation, so SolrJ binding leaves it null and it must be set separately.
 */
package de.braretix.onx.message.search.shared.model;

import com.google.common.base.Function;
import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;

import de.braretix.onx.common.shared.util.Dates;
import de.braretix.onx.util.shared.NullPermeableFunction;

import java.io.Serializable;
import java.util.Date;

import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.solr.client.solrj.beans.Field;

@ParametersAreNonnullByDefault
public class ChatSearchResultEntry implements Serializable {
    /**
     * Guava function that maps an entry to its id, for use with collection transforms.
     */
    public static final Function<ChatSearchResultEntry, String> TO_ID = new NullPermeableFunction<ChatSearchResultEntry, String>() {
        @Override
        protected String applySafe(ChatSearchResultEntry input) {
            return input.getId();
        }
    };
    public static final String FIELD_ID = "id";
    public static final String FIELD_PARENT_ID = "parent_id";
    public static final String FIELD_AUTHOR_ID = "author_id";
    public static final String FIELD_TEXT = "text";
    public static final String FIELD_CREATE_DATE = "create_date";
    public static final String FIELD_TYPE = "type";
    /**
     * The FIELD_ values are the index field names; changing one changes both the binding below and
     * any query or sort built from it.
     */
    private static final long serialVersionUID = 1L;

    @Field(FIELD_ID)
    private String _id;
    @Field(FIELD_PARENT_ID)
    private String _parentId;
    @Field(FIELD_AUTHOR_ID)
    private String _authorId;
    @Field(FIELD_TEXT)
    private String _text;
    @Field(FIELD_CREATE_DATE)
    private Date _createDate;
    @Field(FIELD_TYPE)
    private String _type;

    private ImmutableList<String> _textHighlighted;

    public String getId() {
        return _id;
    }

    public void setId(String id) {
        _id = id;
    }

    public String getParentId() {
        return _parentId;
    }

    public void setParentId(String parentId) {
        _parentId = parentId;
    }

    public String getAuthorId() {
        return _authorId;
    }

    public void setAuthorId(String authorId) {
        _authorId = authorId;
    }

    public String getText() {
        return _text;
    }

    public void setText(String text) {
        _text = text;
    }

    public Date getCreateDate() {
        // The stored date goes through Dates.clone on the way out, as the setter does on the way
        // in, unlike the String fields.
        return Dates.clone(_createDate);
    }

    public void setCreateDate(Date createDate) {
        _createDate = Dates.clone(createDate);
    }

    public ImmutableList<String> getTextHighlighted() {
        return _textHighlighted;
    }

    public void setTextHighlighted(ImmutableList<String> textHighlighted) {
        _textHighlighted = textHighlighted;
    }

    public String getType() {
        return _type;
    }

    public void setType(String type) {
        _type = type;
    }

    @Override
    public String toString() {
        // The full text is printed, but only the count of highlight snippets.
        return MoreObjects.toStringHelper(this)
                .add("id", _id)
                .add("parentId", _parentId)
                .add("authorId", _authorId)
                .add("text", _text)
                .add("createDate", _createDate)
                .add("type", _type)
                .add("textHighlighted", _textHighlighted != null ? _textHighlighted.size() : null)
                .toString();
    }
}
