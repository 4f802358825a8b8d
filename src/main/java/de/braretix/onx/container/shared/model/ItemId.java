/*
 * Defines the typed item identifier and turns its text form 'TYPE,ID' back into a concrete id
 * object. parse trims the input, splits it at the first comma, maps the left part to an ItemType
 * constant and passes both parts to create. create lets that ItemType dispatch through a visitor,
 * and the callback chosen for the type builds the matching id class from the right part. parseSafe
 * wraps parse and turns any runtime failure into null.
 */
package de.braretix.onx.container.shared.model;

import de.braretix.onx.appswitcher.shared.model.AppId;
import de.braretix.onx.chat.shared.model.ChatId;
import de.braretix.onx.common.shared.model.Id;
import de.braretix.onx.drive.shared.model.DriveDocumentId;
import de.braretix.onx.drive.shared.model.DriveShareId;
import de.braretix.onx.drive.shared.model.DriveTempId;
import de.braretix.onx.message.shared.model.ChatMessageId;
import de.braretix.onx.message.shared.model.ConversationId;
import de.braretix.onx.tasks.shared.model.TaskId;
import de.braretix.onx.tasks.shared.model.TaskListId;
import de.braretix.onx.wiki.shared.model.ArticleId;
import de.braretix.onx.wiki.shared.model.ChapterId;
import de.braretix.onx.wiki.shared.model.WikiId;
import de.braretix.onx.workstream.shared.model.FeedId;
import de.braretix.polls.model.pollid.PollId;

import java.util.UUID;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface ItemId extends Id {
    @Nonnull
    ItemType getType();

    @Nonnull
    <T> T accept(ItemIdVisitor<T> visitor);

    @Nonnull
    String asString();

    @Nonnull
    @Deprecated
    String getSqlString();

    /**
     * Returns null only for null input; a malformed string throws rather than returning null.
     */
    @CheckForNull
    static ItemId parse(@Nullable String s) {
        if (s == null) {
            return null;
        }

        String t = s.trim();
        // Only the first comma splits the input: for 'A,B,C' the type name is 'A' and the id part
        // is 'B,C', so id values may themselves contain commas.
        int comma = t.indexOf(',');
        if (comma < 0) {
            throw new IdParseException(
                    "Input '" + s + "' has wrong format. Must be of format 'TYPE,ID'");
        }

        String rest = t.substring(comma + 1);
        ItemType itemType;
        try {
            // valueOf needs the exact constant name, and trim only strips the ends of the whole
            // string, so 'X ,1' fails here because of the space before the comma.
            itemType = ItemType.valueOf(t.substring(0, comma));
        } catch (IllegalArgumentException ex) {
            throw new IdParseException("Input '" + s + "' denotes unknown ID type.");
        }
        // Errors in the id part, such as a bad number, UUID or entity name, are thrown from inside
        // create, not by the checks above.
        return create(itemType, rest);
    }

    @CheckForNull
    public static ItemId parseSafe(@Nullable final String rawItemId) {
        try {
            return parse(rawItemId);
        } catch (final RuntimeException e) {
            return null;
        }
    }

    @Nonnull
    static ItemId create(ItemType type, String id) {
        // The ItemType decides which visit method of this visitor runs, and that method decides
        // how the id text is converted.
        return type.accept(new AbstractCreateGlobalIdVisitor() {
            @Override
            protected long longId() {
                try {
                    return Long.parseLong(id);
                } catch (NumberFormatException ex) {

                    throw new IdParseException("Input '"
                            + type
                            + ','
                            + id
                            + "' has wrong format. Must be of format 'TYPE,ID', where ID is a 64-bit two's complement integer.");

                }

            }

            @Override
            public PseudoEntityItemId visitPseudoEntity() {

                // EntityType.valueOf throws IllegalArgumentException for an unknown name, and that
                // exception is not wrapped in IdParseException.
                return new PseudoEntityItemId(EntityType.valueOf(id));
            }

            @Override
            public ItemId visitConversation() {
                // UUID.fromString throws IllegalArgumentException on malformed text; every
                // UUID-based case below behaves the same way.
                return new ConversationId(UUID.fromString(id));
            }

            @Override
            public ItemId visitChat() {
                return new ChatId(UUID.fromString(id));
            }

            @Override
            public ItemId visitChatMessage() {
                return new ChatMessageId(UUID.fromString(id));
            }

            @Override
            public DriveDocumentId visitDriveDocument() {
                // Drive document, temp, wiki, chapter, article, news post and news channel ids get
                // the raw text passed straight to their constructors.
                return new DriveDocumentId(id);
            }

            @Override
            public DriveTempId visitDriveTempDocument() {
                return new DriveTempId(id);
            }

            @Override
            public ItemId visitTask() {
                return new TaskId(UUID.fromString(id));
            }

            @Override
            public ItemId visitTaskList() {
                return new TaskListId(UUID.fromString(id));
            }

            @Override
            public ItemId visitDriveShare() {
                return new DriveShareId(UUID.fromString(id));
            }

            @Override
            public ItemId visitFeed() {
                // Feed ids wrap the text in an AppId first.
                return new FeedId(new AppId(id));
            }

            @Override
            public ItemId visitTenant() {
                return new TenantId(UUID.fromString(id));
            }

            @Override
            public ItemId visitWiki() {
                return new WikiId(id);
            }

            @Override
            public ItemId visitChapter() {
                return new ChapterId(id);
            }

            @Override
            public ItemId visitArticle() {
                return new ArticleId(id);
            }

            @Override
            public ItemId visitNewsPost() {
                return new NewsPostId(id);
            }

            @Override
            public ItemId visitPoll() {
                return new PollId(UUID.fromString(id));
            }

            @Override
            public ItemId visitNewsChannel() {
                return new NewsChannelId(id);
            }

        });
    }

}
