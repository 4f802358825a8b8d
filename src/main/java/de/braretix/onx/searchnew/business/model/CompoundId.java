/*
 * CompoundId is a value pairing an id string with a type string, and it converts between many
 * kinds of platform ids and the string form used by search. Factory methods named of turn each id
 * kind into an id/type pair. Parse methods read a compound string back through
 * CompoundIdStringUtil. toItemId rebuilds an ItemId from the pair. Equality, hashing and toString
 * all use both fields, so two instances with the same id and type are interchangeable as map keys
 * and print the same search string.
 */
package de.braretix.onx.searchnew.business.model;

import com.google.common.base.Function;
import com.google.common.base.Functions;
import com.google.common.base.Objects;

import de.braretix.onx.chat.shared.model.ChatId;
import de.braretix.onx.common.shared.model.LongId;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.Teaser;
import de.braretix.onx.common.shared.model.Type;
import de.braretix.onx.container.shared.model.AbstractUUIDBasedItemId;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.model.ItemType;
import de.braretix.onx.container.shared.model.NewsChannelId;
import de.braretix.onx.container.shared.model.NewsPostId;
import de.braretix.onx.container.shared.model.SearchableId;
import de.braretix.onx.drive.shared.model.DriveDocumentId;
import de.braretix.onx.message.shared.model.ConversationId;
import de.braretix.onx.searchnew.shared.model.CommonSearchModel;
import de.braretix.onx.searchnew.shared.model.CompoundIdStringUtil;
import de.braretix.onx.wiki.shared.model.ArticleId;
import de.braretix.onx.wiki.shared.model.ChapterId;
import de.braretix.onx.wiki.shared.model.WikiId;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageId;

import java.util.UUID;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

public final class CompoundId {
    /**
     * Guava function that maps a null model to null instead of failing, so it can be used on
     * sequences that may contain nulls.
     */
    public static final Function<CommonSearchModel, CompoundId> FROM_COMMON_SEARCH_MODEL = new Function<CommonSearchModel, CompoundId>() {
        @Override
        public CompoundId apply(CommonSearchModel input) {
            return input != null ? CompoundId.of(input) : null;
        }
    };
    /**
     * Functions.compose runs the second function first: the PersonId becomes a CompoundId through
     * of(PersonId), which goes through the profile id, and toSearchString is then applied to that
     * CompoundId.
     */
    public static final Function<PersonId, String> FROM_PERSON_ID_TO_SEARCH_STRING = Functions.compose(CompoundId::toSearchString,
            personId -> CompoundId.of(personId));

    /**
     * Type name as text, usually an enum constant name; toItemId requires it to name an ItemType
     * constant.
     */
    private final String _type;
    private final String _id;

    /**
     * The id comes first and the type second, which is the reverse of the order in
     * CompoundIdStringUtil.getCompoundIdSearchString.
     */
    public CompoundId(@Nonnull String id, @Nonnull String type) {
        super();
        _id = id;
        _type = type;
    }

    /**
     * The long is turned into decimal text, so new CompoundId(42L, "ENTITY") equals new
     * CompoundId("42", "ENTITY").
     */
    public CompoundId(long id, @Nonnull String type) {
        this(String.valueOf(id), type);
    }

    @Nonnull
    public String getType() {
        return _type;
    }

    @Nonnull
    public String getId() {
        return _id;
    }

    /**
     * Builds the search string from id and type through CompoundIdStringUtil, which also serves
     * toString.
     */
    @Nonnull
    public String toSearchString() {
        return CompoundIdStringUtil.getCompoundIdSearchString(_id, _type);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(_id, _type);
    }

    /**
     * Instances are equal only when both id and type match as strings, so "42" and "042" with the
     * same type are different ids.
     */
    @Override
    public boolean equals(Object obj) {
        return this == obj
                || obj != null && obj instanceof CompoundId && Objects.equal(_id, ((CompoundId) obj)._id)
                        && Objects.equal(_type, ((CompoundId) obj)._type);
    }

    /**
     * Throws NumberFormatException when the id part of the string is not a decimal long.
     */
    public static long parseLongId(@Nonnull String compoundId) {
        return Long.parseLong(CompoundIdStringUtil.parseStringId(compoundId));
    }

    /**
     * Throws IllegalArgumentException when the id part is not UUID text.
     */
    public static UUID parseUUID(@Nonnull String compoundId) {
        return UUID.fromString(CompoundIdStringUtil.parseStringId(compoundId));
    }

    @Nonnull
    public static CompoundId parse(@Nonnull String compoundId) {
        return new CompoundId(CompoundIdStringUtil.parseStringId(compoundId), CompoundIdStringUtil.parseType(compoundId));
    }

    /**
     * Returns null when the rebuilt ItemId is not an instance of expectedType. Any exception from
     * toItemId, such as an unknown type name, is thrown to the caller rather than turned into
     * null.
     */
    @CheckForNull
    public static <T extends ItemId> T parseToGlobalIdWithExpectedType(@Nonnull String compoundId, @Nonnull Class<T> expectedType) {
        ItemId itemId = parse(compoundId).toItemId();
        if (itemId != null && expectedType.isAssignableFrom(itemId.getClass())) {
            return expectedType.cast(itemId);
        } else {
            return null;
        }
    }

    /**
     * The visitor sends each SearchableId subtype to the of overload chosen by its static
     * parameter type. A PersonId is first converted to its profile id, as in of(PersonId).
     */
    @Nonnull
    public static CompoundId ofSearchableId(@Nonnull SearchableId id) {
        return id.accept(new SearchableId.Visitor<CompoundId>() {

            @Override
            public CompoundId visit(NewsPostId id) {
                return CompoundId.of(id);
            }

            @Override
            public CompoundId visit(NewsChannelId id) {
                return CompoundId.of(id);
            }

            @Override
            public CompoundId visit(PersonId personId) {
                return CompoundId.of(personId.asProfileId());
            }

            @Override
            public CompoundId visit(EntityId entityId) {
                return CompoundId.of(entityId);
            }

            @Override
            public CompoundId visit(WorkstreamMessageId workstreamMessageId) {
                return CompoundId.of(workstreamMessageId);
            }

            @Override
            public CompoundId visit(ConversationId conversationId) {
                return CompoundId.of(conversationId);
            }

            @Override
            public CompoundId visit(ChatId chatId) {
                return CompoundId.of(chatId);
            }

            @Override
            public CompoundId visit(DriveDocumentId driveDocumentId) {
                return CompoundId.of(driveDocumentId);
            }

            @Override
            public CompoundId visit(WikiId wikiId) {
                return CompoundId.of(wikiId);
            }

            @Override
            public CompoundId visit(ChapterId chapterId) {
                return CompoundId.of(chapterId);
            }

            @Override
            public CompoundId visit(ArticleId articleId) {
                return CompoundId.of(articleId);
            }
        });
    }

    @Nonnull
    public static CompoundId of(@Nonnull NewsPostId id) {
        return new CompoundId(id.getId(), id.getType().name());
    }

    @Nonnull
    public static CompoundId of(@Nonnull NewsChannelId id) {
        return new CompoundId(id.getId(), id.getType().name());
    }

    /**
     * String.valueOf turns the id into text whatever type getId returns.
     */
    @Nonnull
    public static CompoundId of(@Nonnull GlobalId id) {
        return new CompoundId(String.valueOf(id.getId()), id.getType().name());
    }

    /**
     * The UUID is stored in its toString form, the same text that UUID.fromString in parseUUID
     * reads.
     */
    @Nonnull
    public static CompoundId of(@Nonnull AbstractUUIDBasedItemId id) {
        return new CompoundId(id.getId().toString(), id.getType().name());
    }

    /**
     * Person ids are always stored as their profile id, never under a person type of their own.
     */
    @Nonnull
    public static CompoundId of(@Nonnull PersonId id) {
        return CompoundId.of(id.asProfileId());
    }

    @Nonnull
    public static CompoundId of(@Nonnull DriveDocumentId id) {
        return new CompoundId(id.getId(), id.getType().name());
    }

    /**
     * The three wiki overloads use fixed type strings instead of an enum name taken from the id.
     */
    @Nonnull
    public static CompoundId of(@Nonnull WikiId id) {
        return new CompoundId(id.getId(), "WIKI_WIKI");
    }

    @Nonnull
    public static CompoundId of(@Nonnull ChapterId id) {
        return new CompoundId(id.getId(), "WIKI_CHAPTER");
    }

    @Nonnull
    public static CompoundId of(@Nonnull ArticleId id) {
        return new CompoundId(id.getId(), "WIKI_ARTICLE");
    }

    /**
     * Any EntityType is collapsed to ItemType.ENTITY, so teasers of different entity kinds with
     * the same numeric id give equal CompoundIds. Every other type keeps its own name.
     */
    @Nonnull
    public static CompoundId of(@Nonnull Teaser<? extends LongId, ?> teaser) {
        Type type = teaser.getType();
        if (type instanceof EntityType) {
            // all entity types map to ItemType.ENTITY
            return new CompoundId(teaser.getId().getId(), ItemType.ENTITY.name());
        } else {
            return new CompoundId(teaser.getId().getId(), type.name());
        }
    }

    /**
     * The model's id must already be in compound string form, because both parts are parsed out of
     * it.
     */
    @Nonnull
    public static CompoundId of(@Nonnull CommonSearchModel searchModel) {
        String compoundId = searchModel.getId();
        return new CompoundId(CompoundIdStringUtil.parseStringId(compoundId), CompoundIdStringUtil.parseType(compoundId));
    }

    /**
     * Throws IllegalArgumentException from getItemType when the type string is not an ItemType
     * constant name.
     */
    @Nonnull
    public ItemId toItemId() {
        return ItemId.create(getItemType(), _id);
    }

    @Nonnull
    private ItemType getItemType() {
        return ItemType.valueOf(_type);
    }

    /**
     * Printing an instance shows the same string that is used for searching.
     */
    @Override
    public String toString() {
        return toSearchString();
    }
}
