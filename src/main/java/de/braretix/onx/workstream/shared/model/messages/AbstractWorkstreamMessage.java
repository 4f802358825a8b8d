/*
 * Holds the data shared by workstream messages: identity, timestamps, origin item, author,
 * permitted actions, comments, pin state and display details about the origin. The storage
 * constructor fills most of this from a DBWorkstreamMessage plus a resolved author and action set.
 * The other constructor sets only the author id and origin, and subclasses fill in the timestamps.
 * Origin type, name, image URL and public visibility are set afterwards through setters.
 * Subclasses supply accept and getType, and may extend superToString with their own fields.
 */
package de.braretix.onx.workstream.shared.model.messages;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.comments.shared.model.GenericComment;
import de.braretix.onx.common.shared.model.ListAndCount;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.common.shared.util.Dates;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.person.shared.model.PersonTeaserModel;
import de.braretix.onx.workstream.shared.model.DBWorkstreamMessage;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageId;
import de.braretix.onx.workstream.shared.model.attachments.Attachment;

import java.util.Date;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public abstract class AbstractWorkstreamMessage<OID extends ItemId> implements WorkstreamMessage {

	private static final long serialVersionUID = 1989791108195361661L;
	protected WorkstreamMessageId _id;
	protected Date _createdAt;
	protected Date _modifiedAt;
	protected Date _publishedAt;
	/**
	 * Starts as an empty ListAndCount, so getComments is non-null until setComments replaces the
	 * instance. getComments hands out this same instance.
	 */
	protected ListAndCount<GenericComment> _comments = new ListAndCount<>();
	private OID _originId;
	/**
	 * Final, so the author id is fixed at construction. On the storage path it comes from the
	 * author teaser; on the other path it may be null.
	 */
	private final PersonId _authorId;
	private PersonTeaserModel _author;
	private ImmutableSet<Action> _may;
	private EntityType _originEntityType;
	private String _originName;
	/**
	 * This is a boxed Boolean, so null means visibility was never set. It stays null until
	 * setPubliclyVisible is called.
	 */
	private Boolean _isPubliclyVisible;
	private String _originImageUrl;
	private boolean _pinned = false;
	private PersonTeaserModel _pinAuthor;
	private Date _pinDate;

	public AbstractWorkstreamMessage(@Nonnull DBWorkstreamMessage m, @Nonnull PersonTeaserModel author, @Nullable PersonTeaserModel pinAuthor, @Nonnull ImmutableSet<Action> may) {
		_author = author;
		_authorId = author.getId();
		_id = m.getId();
		_createdAt = Dates.clone(m.getCreateDate());
		_modifiedAt = Dates.clone(m.getModifyDate());
		_publishedAt = Dates.clone(m.getPublishDate());
		// OID is erased at runtime, so this cast checks nothing. An origin id of the wrong kind
		// only fails later, where a subclass uses it as OID.
		@SuppressWarnings("unchecked")
		OID typedOriginId = (OID) m.getOriginItemId();
		_originId = typedOriginId;
		_may = may;

		_pinned = m.isPinned();
		_pinAuthor = pinAuthor;
		_pinDate = m.getPinDate();
	}

	/**
	 * Leaves the id, dates, author teaser and actions null and pinned false. getAuthorName,
	 * getAuthorImageUrl and superToString dereference fields that this path does not set.
	 */
	public AbstractWorkstreamMessage(@Nullable PersonId authorId, @Nonnull OID originId) {
		_originId = originId;
		_authorId = authorId;
	}

	@Override
	public Date getPublishedAt() {
		return Dates.clone(_publishedAt);
	}

	@Override
	public WorkstreamMessageId getId() {
		return _id;
	}

	@Override
	public Date getCreatedAt() {
		return Dates.clone(_createdAt);
	}

	@Override
	public Date getModifiedAt() {
		return Dates.clone(_modifiedAt);
	}

	@Override
	public PersonId getAuthorId() {
		return _authorId;
	}

	@Override
	public OID getOriginId() {
		return _originId;
	}

	public void setOriginId(@Nonnull OID originId) {
		_originId = originId;
	}

	@Override
	public String getAuthorName() {
		return _author.getFullName();
	}

	@Override
	public String getAuthorImageUrl() {
		return _author.getLogo();
	}

	@Override
	public ListAndCount<GenericComment> getComments() {
		return _comments;
	}

	public void setComments(@Nonnull ListAndCount<GenericComment> comments) {
		_comments = comments;
	}

	@Override
	public ImmutableSet<Action> getMay() {
		return _may;
	}

	@Override
	public EntityType getOriginEntityType() {
		return _originEntityType;
	}

	@Override
	public void setOriginEntityType(@Nullable EntityType originEntityType) {
		_originEntityType = originEntityType;
	}

	@Override
	public void setOriginName(String originName) {
		_originName = originName;
	}

	@Override
	public String getOriginName() {
		return _originName;
	}

	@Override
	public PersonTeaserModel getAuthor() {
		return _author;
	}

	@Override
	public Boolean isPubliclyVisible() {
		return _isPubliclyVisible;
	}

	@Override
	public void setPubliclyVisible(Boolean visible) {
		_isPubliclyVisible = visible;
	}

	@Override
	public String getOriginImageUrl() {
		return _originImageUrl;
	}

	@Override
	public void setOriginImageUrl(String url) {
		_originImageUrl = url;
	}

	@Override
	public ImmutableList<? extends Attachment> getAttachments() {
		// Defaults to an empty immutable list for messages without attachments; subclasses can
		// override it.
		return ImmutableList.of();
	}

	@Override
	public boolean isPinned() {
		return _pinned;
	}

	@Override
	public PersonTeaserModel getPinAuthor() {
		return _pinAuthor;
	}

	@Override
	public Date getPinDate() {
		return Dates.clone(_pinDate);
	}

	@Nonnull
	protected final MoreObjects.ToStringHelper superToString() {
		// Calls getTime on createdAt and modifiedAt, so both must be set. publishedAt, authorId,
		// originName and the visibility flag are not included.
		return MoreObjects.toStringHelper(this).add("id", _id).add("author", _author).add("createdAt", _createdAt.getTime()).add("modifiedAt", _modifiedAt.getTime())
				.add("originId", _originId).add("comments", _comments).add("may", _may).add("originEntityType", _originEntityType).add("originImageUrl", _originImageUrl)
				.add("pinned", _pinned).add("pinAuthor", _pinAuthor).add("pinDate", _pinDate);
	}

	@Override
	public String toString() {
		return superToString().toString();
	}
}
