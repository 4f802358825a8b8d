/*
 * Names the kinds of item an ItemId can refer to and turns a kind into a value of any type T
 * through ItemTypeVisitor, so callers such as ItemId.create pick per-type behaviour without a
 * switch. Each constant is an anonymous subclass whose accept calls one visitor method. Name
 * lookup comes in two forms: valueOf throws on unknown text, while getItemTypeByName reads a map
 * built once from values(). The enum also implements Type, so an ItemType can be passed wherever a
 * general Type is expected.
 */
package de.braretix.onx.container.shared.model;

import com.google.common.collect.ImmutableMap;

import de.braretix.onx.common.shared.model.Type;
import de.braretix.onx.common.shared.util.Enums2;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Constant names are the TYPE part read by ItemId.parse through valueOf, so renaming a constant
 * changes which strings parse. Each constant calls one ItemTypeVisitor method.
 */
public enum ItemType implements Type {
    /**
     * Declaration order fixes ordinal(), the order of values() and so the order the name map is
     * built from. Appending new constants at the end keeps the existing ordinals.
     */
    ENTITY {
        @Override
        public <T> T accept(ItemTypeVisitor<T> v) {

            return v.visitEntity();
        }
    },
    /**
     * The visitor method name need not match the constant: POST calls visitNewsPost, SHARE calls
     * visitDriveShare, WIKI_WIKI calls visitWiki, MULTI_WIKI_SECTION calls visitMultiWikiSegment
     * and CHANNEL calls visitNewsChannel.
     */
    POST {
        @Override
        public <T> T accept(ItemTypeVisitor<T> v) {
            return v.visitNewsPost();
        }
    },
    /**
     * ItemId.create expects the ID part for this type to be an EntityType constant name, so the
     * parsed text is two enum names joined by a comma.
     */
    PSEUDO_ENTITY {
        @Override
        public <T> T accept(ItemTypeVisitor<T> v) {
            return v.visitPseudoEntity();
        }
    },
    DOCUMENT {
        @Override
        public <T> T accept(ItemTypeVisitor<T> v) {
            return v.visitDocument();
        }
    },
    DOCUMENT_VERSION {
        @Override
        public <T> T accept(ItemTypeVisitor<T> v) {
            return v.visitDocumentVersion();
        }
    },
    ALBUM {
        @Override
        public <T> T accept(ItemTypeVisitor<T> v) {
            return v.visitAlbum();
        }
    },
    ALBUM_IMAGE {
        @Override
        public <T> T accept(ItemTypeVisitor<T> v) {
            return v.visitAlbumImage();
        }
    },
    WIKI_EDITOR {
        @Override
        public <T> T accept(ItemTypeVisitor<T> v) {
            return v.visitWikiEditor();
        }
    },
    WIKI_VERSION {
        @Override
        public <T> T accept(ItemTypeVisitor<T> v) {
            return v.visitWikiVersion();
        }
    },
    WIKI_BACKUP {
        @Override
        public <T> T accept(ItemTypeVisitor<T> v) {
            return v.visitWikiBackup();
        }
    },
    COMMENT {
        @Override
        public <T> T accept(ItemTypeVisitor<T> v) {
            return v.visitComment();
        }
    },
    SURVEY {
        @Override
        public <T> T accept(ItemTypeVisitor<T> v) {
            return v.visitSurvey();
        }
    },
    PROFILE {
        @Override
        public <T> T accept(ItemTypeVisitor<T> v) {
            return v.visitProfile();
        }
    },
    STARTPAGE {
        @Override
        public <T> T accept(ItemTypeVisitor<T> v) {
            return v.visitStartpage();
        }
    },
    FEED {
        @Override
        public <T> T accept(ItemTypeVisitor<T> v) {
            return v.visitFeed();
        }
    },
    VIDEOLINK {
        @Override
        public <T> T accept(ItemTypeVisitor<T> v) {
            return v.visitVideolink();
        }
    },
    WORKSTREAM_MESSAGE {
        @Override
        public <T> T accept(ItemTypeVisitor<T> v) {
            return v.visitWorkstreamMessage();
        }
    },
    RAW_EDITOR {
        @Override
        public <T> T accept(ItemTypeVisitor<T> v) {
            return v.visitRawEditor();
        }
    },
    MULTI_WIKI {
        @Override
        public <T> T accept(ItemTypeVisitor<T> v) {
            return v.visitMultiWiki();
        }
    },
    MULTI_WIKI_VERSION {
        @Override
        public <T> T accept(ItemTypeVisitor<T> v) {
            return v.visitMultiWikiVersion();
        }
    },
    MULTI_WIKI_SECTION {
        @Override
        public <T> T accept(ItemTypeVisitor<T> v) {
            return v.visitMultiWikiSegment();
        }
    },
    ENTITY_VERSION {

        @Override
        public <T> T accept(ItemTypeVisitor<T> v) {
            return v.visitEntityVersion();
        }
    },
    LINK {

        @Override
        public <T> T accept(ItemTypeVisitor<T> v) {
            return v.visitLink();
        }
    },
    /**
     * CONVERSATION, CHAT and CHAT_MESSAGE, like TASK, TASK_LIST, SHARE, TENANT and POLL, need UUID
     * text as their ID part in ItemId.create.
     */
    CONVERSATION {
        @Override
        public <T> T accept(ItemTypeVisitor<T> v) {
            return v.visitConversation();
        }
    },
    CHAT {
        @Override
        public <T> T accept(ItemTypeVisitor<T> v) {
            return v.visitChat();
        }
    },
    CHAT_MESSAGE {
        @Override
        public <T> T accept(ItemTypeVisitor<T> v) {
            return v.visitChatMessage();
        }
    },
    /**
     * DRIVE_DOCUMENT, DRIVE_TEMP_DOCUMENT, WIKI_WIKI, WIKI_CHAPTER, WIKI_ARTICLE, POST and CHANNEL
     * keep the raw ID text in ItemId.create. For example, "DRIVE_DOCUMENT,abc" parses with no
     * check of abc.
     */
    DRIVE_DOCUMENT {
        @Override
        public <T> T accept(ItemTypeVisitor<T> v) {
            return v.visitDriveDocument();
        }
    },
    DRIVE_TEMP_DOCUMENT {
        @Override
        public <T> T accept(@Nonnull ItemTypeVisitor<T> v) {
            return v.visitDriveTempDocument();
        }
    },
    POLL {
        @Override
        public <T> T accept(@Nonnull ItemTypeVisitor<T> v) {
            return v.visitPoll();
        }
    },
    /**
     * The parsed name is SHARE, not DRIVE_SHARE, so valueOf rejects "DRIVE_SHARE,..." as an
     * unknown type even though the result would be a DriveShareId.
     */
    SHARE {
        @Override
        public <T> T accept(ItemTypeVisitor<T> v) {
            return v.visitDriveShare();
        }
    },
    TASK {
        @Override
        public <T> T accept(ItemTypeVisitor<T> v) {
            return v.visitTask();
        }
    },
    TASK_LIST {
        @Override
        public <T> T accept(ItemTypeVisitor<T> v) {
            return v.visitTaskList();
        }
    },
    TENANT {
        @Override
        public <T> T accept(ItemTypeVisitor<T> v) {
            return v.visitTenant();
        }
    },
    /**
     * The parsed name is WIKI_WIKI, so "WIKI,x" fails in ItemId.parse as an unknown type.
     */
    WIKI_WIKI {
        @Override
        public <T> T accept(ItemTypeVisitor<T> v) {
            return v.visitWiki();
        }
    },
    WIKI_CHAPTER {
        @Override
        public <T> T accept(ItemTypeVisitor<T> v) {
            return v.visitChapter();
        }
    },
    WIKI_ARTICLE {
        @Override
        public <T> T accept(ItemTypeVisitor<T> v) {
            return v.visitArticle();
        }
    },
    CHANNEL {
        @Override
        public <T> T accept(ItemTypeVisitor<T> v) {
            return v.visitNewsChannel();
        }
    };

    /**
     * Abstract, so a new constant without its own accept body does not compile.
     */
    @Nonnull
    public abstract <T> T accept(@Nonnull ItemTypeVisitor<T> v);

    /**
     * Returns null for a null or unknown name instead of throwing as valueOf does, since
     * ImmutableMap.get gives null for absent keys.
     */
    @CheckForNull
    public static ItemType getItemTypeByName(@Nullable final String rawItemType) {
        // ItemId.parse calls valueOf and throws IdParseException on unknown text. This method
        // instead lets the caller decide what an unknown name means, so its result must be
        // null-checked.
        return BY_NAME_MAP.get(rawItemType);
    }

    /**
     * Declared after the constants, so values() is complete when the map is built. Lookups from
     * inside constant bodies during class setup would see no map yet.
     */
    private static final ImmutableMap<String, ItemType> BY_NAME_MAP = Enums2.index(values());

}
