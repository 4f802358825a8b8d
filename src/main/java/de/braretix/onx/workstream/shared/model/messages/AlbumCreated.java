/*
 * Activity message recording that an album was created, with a GlobalId origin. Loaded messages
 * read the album id from the stored attribute under ALBUM_ID_KEY. New ones take the id as an
 * argument and are stamped with the current time. Neither constructor sets the album title, so it
 * stays null until setAlbumTitle is called.
 */
package de.braretix.onx.workstream.shared.model.messages;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.album.shared.model.AlbumId;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.person.shared.model.PersonTeaserModel;
import de.braretix.onx.workstream.shared.model.DBWorkstreamMessage;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageType;

import java.util.Date;

import javax.annotation.Nonnull;

public class AlbumCreated extends AbstractActivityWorkstreamMessage<GlobalId> {

	private static final long serialVersionUID = 1L;
	private AlbumId _albumId;
	private String _albumTitle;
	public final static String ALBUM_ID_KEY = "album_id";

	public AlbumCreated(@Nonnull DBWorkstreamMessage m, @Nonnull PersonTeaserModel author, @Nonnull ImmutableSet<Action> may) {
		super(m, author, may);
		// Uses the same attribute key string as AlbumImageCreated.ALBUM_ID_KEY.
		setAlbumId(AlbumId.parse(m.getAttribute(ALBUM_ID_KEY)));
	}

	public AlbumCreated(AlbumId albumId, PersonId authorId, @Nonnull GlobalId originId) {
		// new Date() makes the creation, publication and modification times all the moment of
		// construction.
		super(authorId, originId, new Date());
		_albumId = albumId;
	}

	@Override
	public <T> T accept(MessageVisitor<T> v) {
		return v.visitAlbumCreated(this);
	}

	public void setAlbumId(AlbumId albumId) {
		_albumId = albumId;
	}

	public AlbumId getAlbumId() {
		return _albumId;
	}

	public void setAlbumTitle(String albumTitle) {
		_albumTitle = albumTitle;
	}

	public String getAlbumTitle() {
		return _albumTitle;
	}

	@Override
	public WorkstreamMessageType getType() {
		return WorkstreamMessageType.ALBUM_CREATED;
	}

	@Override
	public String toString() {
		// Lists only the album fields; the shared message fields that superToString would add are
		// left out.
		return MoreObjects.toStringHelper(this).add("albumId", _albumId).add("albumTitle", _albumTitle).toString();
	}
}
