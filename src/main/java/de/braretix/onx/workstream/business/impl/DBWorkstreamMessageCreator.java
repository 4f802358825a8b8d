/*
 * Turns each kind of workstream message into a DBWorkstreamMessage row through the visitor
 * pattern. Every visit method starts from generateBaseData, which copies the fields shared by all
 * messages. Some then point the subject at a more specific item and add type-specific values as
 * string attributes. The class holds no state, so the single shared INSTANCE can serve all
 * callers, and the private constructor keeps it the only instance.
 */
package de.braretix.onx.workstream.business.impl;

import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.base.Strings;
import com.google.common.collect.Iterables;

import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.workstream.shared.model.DBWorkstreamMessage;
import de.braretix.onx.workstream.shared.model.messages.AlbumCreated;
import de.braretix.onx.workstream.shared.model.messages.AlbumImageCreated;
import de.braretix.onx.workstream.shared.model.messages.DriveDocumentComment;
import de.braretix.onx.workstream.shared.model.messages.DriveDocumentNewVersion;
import de.braretix.onx.workstream.shared.model.messages.EntityCreated;
import de.braretix.onx.workstream.shared.model.messages.EntityDescriptionUpdated;
import de.braretix.onx.workstream.shared.model.messages.EntityNewMembership;
import de.braretix.onx.workstream.shared.model.messages.EntityParentsChanged;
import de.braretix.onx.workstream.shared.model.messages.EntityVersionPublished;
import de.braretix.onx.workstream.shared.model.messages.ImageCommented;
import de.braretix.onx.workstream.shared.model.messages.MessageVisitor;
import de.braretix.onx.workstream.shared.model.messages.MicroblogPosting;
import de.braretix.onx.workstream.shared.model.messages.SurveyPublished;
import de.braretix.onx.workstream.shared.model.messages.VideolinkCommented;
import de.braretix.onx.workstream.shared.model.messages.VideolinkCreated;
import de.braretix.onx.workstream.shared.model.messages.WikiVersionCreated;
import de.braretix.onx.workstream.shared.model.messages.WorkstreamMessage;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public final class DBWorkstreamMessageCreator implements MessageVisitor<DBWorkstreamMessage> {

  /**
   * Shared instance; it can be reused across calls because the visitor keeps no fields.
   */
  public static final DBWorkstreamMessageCreator INSTANCE = new DBWorkstreamMessageCreator();

  private DBWorkstreamMessageCreator() {
  }

  /**
   * A null id yields a null attribute value rather than an exception, so messages without the
   * optional id still convert.
   */
  @CheckForNull
  private static String toAttributeValue(@Nullable final GlobalId id) {
    // Wandle GlobalId in nutzbaren String um.
    return null == id ? null : id.asString();
  }

  /**
   * Copies the fields common to all message types into a new row. The subject starts out equal to
   * the origin, and the visit methods for images, video links and drive documents replace it
   * afterwards. The overrides must therefore come after this call.
   */
  @Nonnull
  private DBWorkstreamMessage generateBaseData(@Nonnull final WorkstreamMessage msg) {
    final DBWorkstreamMessage dbMsg = new DBWorkstreamMessage();

    dbMsg.setCreateDate(msg.getCreatedAt());
    dbMsg.setPublishDate(msg.getPublishedAt());
    // The published flag is derived, not copied: a message with a publish date counts as
    // published, and one with a null publish date does not.
    dbMsg.setPublished(msg.getPublishedAt() != null);
    dbMsg.setModifyDate(msg.getModifiedAt());
    // The author id is dereferenced without a check, so every message passed in needs one; it is
    // stored in its profile-id form.
    dbMsg.setAuthorId(msg.getAuthorId().asProfileId());
    dbMsg.setOriginItemId(msg.getOriginId());
    dbMsg.setSubjectItemId(msg.getOriginId());
    dbMsg.setType(msg.getType());
    return dbMsg;
  }

  /**
   * Creation, membership and description changes carry nothing beyond the base data.
   */
  @Override
  public DBWorkstreamMessage visitEntityCreated(final EntityCreated message) {
    return generateBaseData(message);
  }

  @Override
  public DBWorkstreamMessage visitEntityNewMembership(final EntityNewMembership message) {
    return generateBaseData(message);
  }

  @Override
  public DBWorkstreamMessage visitMicroblogPosting(final MicroblogPosting message) {
    final DBWorkstreamMessage msg = generateBaseData(message);

    // Missing text, title or delta are stored as empty strings, so readers never see a null for
    // these three keys.
    msg.setAttribute("text", Strings.nullToEmpty(message.getText()));
    msg.setAttribute("title", Strings.nullToEmpty(message.getTitle()));
    msg.setAttribute("quill_delta", Strings.nullToEmpty(message.getQuillDelta()));
    return msg;
  }

  @Override
  public DBWorkstreamMessage visitAlbumCreated(final AlbumCreated message) {
    final DBWorkstreamMessage msg = generateBaseData(message);
    msg.setAttribute("album_id", toAttributeValue(message.getAlbumId()));
    return msg;
  }

  @Override
  public DBWorkstreamMessage visitAlbumImageCreated(final AlbumImageCreated message) {
    final DBWorkstreamMessage msg = generateBaseData(message);
    // The image, not the origin, becomes the subject of the row, while the album and image ids are
    // both kept as attributes.
    msg.setSubjectItemId(message.getImageId());
    msg.setAttribute("album_id", toAttributeValue(message.getAlbumId()));
    msg.setAttribute("image_id", toAttributeValue(message.getImageId()));
    return msg;
  }

  @Override
  public DBWorkstreamMessage visitWikiVersionCreated(final WikiVersionCreated message) {
    final DBWorkstreamMessage db = generateBaseData(message);
    // The numeric version is stored as its decimal string, so 3 becomes "3".
    db.setAttribute("version", "" + message.getVersion());
    return db;
  }

  @Override
  public DBWorkstreamMessage visitVideolinkCreated(final VideolinkCreated message) {
    final DBWorkstreamMessage db = generateBaseData(message);
    // The subject switches to the video link, and the same id is repeated in the video_id
    // attribute.
    db.setSubjectItemId(message.getVideolinkId());
    db.setAttribute("video_id", toAttributeValue(message.getVideolinkId()));
    return db;
  }

  @Override
  public DBWorkstreamMessage visitVideolinkCommented(final VideolinkCommented message) {
    final DBWorkstreamMessage db = generateBaseData(message);
    db.setSubjectItemId(message.getVideolinkId());
    db.setAttribute("video_id", toAttributeValue(message.getVideolinkId()));
    return db;
  }

  @Override
  public DBWorkstreamMessage visitImageCommented(final ImageCommented message) {
    final DBWorkstreamMessage db = generateBaseData(message);
    db.setSubjectItemId(message.getImageId());
    db.setAttribute("image_id", toAttributeValue(message.getImageId()));
    return db;
  }

  @Override
  public DBWorkstreamMessage visitEntityDescriptionUpdated(final EntityDescriptionUpdated message) {
    return generateBaseData(message);
  }

  @Override
  public DBWorkstreamMessage visitEntityVersionPublished(
      final EntityVersionPublished message) {
    final DBWorkstreamMessage db = generateBaseData(message);
    // The change message and version string are stored as given, with no empty-string
    // substitution, unlike the microblog fields.
    db.setAttribute("CHANGE_MESSAGE_KEY", message.getChangeMessage());
    db.setAttribute("VERSION_KEY", message.getVersionString());
    db.setAttribute("VERSION_ID_KEY",
        toAttributeValue(message.getVersionId()));
    return db;
  }

  @Override
  public DBWorkstreamMessage visit(final EntityParentsChanged msg) {
    final DBWorkstreamMessage dbMsg = generateBaseData(msg);
    // Parent entity ids are joined as plain numbers with commas: parents with ids 4 and 17 give
    // "4,17", and no parents give an empty string.
    final String newParentIds =
        Joiner.on(",").join(Iterables.transform(msg.getNewParents(), new Function<EntityId, String>() {
          @Override
          public String apply(final EntityId input) {
            return Long.toString(input.getId());
          }
        }));
    dbMsg.setAttribute("new_parent_ids", newParentIds);
    return dbMsg;
  }

  @Override
  public DBWorkstreamMessage visitSurveyPublished(SurveyPublished message) {
    final DBWorkstreamMessage msg = generateBaseData(message);
    msg.setAttribute("survey_id", toAttributeValue(message.getSurveyId()));
    return msg;
  }

  @Override
  public DBWorkstreamMessage visitDriveDocumentNewVersion(DriveDocumentNewVersion message) {
    final DBWorkstreamMessage msg = generateBaseData(message);
    // The subject and document_version written here are what the drive change handler queries by
    // when it looks for existing rows for a document version.
    msg.setSubjectItemId(message.getDocumentId());
    msg.setAttribute("document_name", message.getDocumentName());
    msg.setAttribute("document_version", Integer.toString(message.getVersion()));
    return msg;
  }

  @Override
  public DBWorkstreamMessage visitDriveDocumentComment(DriveDocumentComment message) {
    final DBWorkstreamMessage msg = generateBaseData(message);
    // A comment row also uses the document as subject, so deleting a drive document finds these
    // rows together with its version rows.
    msg.setSubjectItemId(message.getDocumentId());
    msg.setAttribute("document_name", message.getDocumentName());
    return msg;
  }
}
