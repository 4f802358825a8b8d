/*
 * Base of typed, long-backed item ids that can be written as a "TYPE,id" string or as a two-entry
 * map and read back from either. Both reading paths end in create, which dispatches on ItemType
 * through a visitor to build the matching subclass and throws UnsupportedOperationException for
 * item types whose ids are not GlobalIds. The static Guava Functions wrap these conversions with
 * null handling for use in collection transforms.
 */
package de.braretix.onx.container.shared.model;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import de.braretix.onx.common.shared.model.LongId;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public abstract class GlobalId extends LongId implements ItemId {

	public static final String DEFAULT_TYPE_KEY = "type";
	public static final String DEFAULT_ID_KEY = "id";

	public static final Function<Map<String, Object>, GlobalId> FROM_MAP = new Function<Map<String, Object>, GlobalId>() {
		@Override
		public GlobalId apply(final Map<String, Object> input) {
			return input != null ? GlobalId.fromMap(input) : null;
		}
	};

	/**
	 * A null id yields a new empty HashMap here, unlike AS_MAP_OR_NULL, which yields null;
	 * asMapList uses this one, so null elements become empty maps.
	 */
	public static final Function<GlobalId, Map<String, Object>> AS_MAP = new Function<GlobalId, Map<String, Object>>() {
		@Override
		public Map<String, Object> apply(final GlobalId input) {
			return input != null ? input.asMap() : Maps.newHashMap();
		}
	};

	public static final Function<Iterable<? extends GlobalId>, List<?>> AS_MAP_LIST =
			new Function<Iterable<? extends GlobalId>, List<?>>() {
				@Override
				public List<?> apply(final Iterable<? extends GlobalId> input) {
					// A null iterable yields an empty immutable list.
					return input != null ? asMapList(input) : ImmutableList.of();
				}
			};

	public static final Function<GlobalId, Map<String, Object>> AS_MAP_OR_NULL = new Function<GlobalId, Map<String, Object>>() {
		@Override
		public Map<String, Object> apply(final GlobalId input) {
			return input != null ? input.asMap() : null;
		}
	};

	private static final long serialVersionUID = 1L;

	@Deprecated
	public GlobalId() {
		super();
	}

	protected GlobalId(final long id) {
		super(id);
	}

	/**
	 * @return a {@link Predicate} that returns <code>true</code> for a {@link GlobalId} if its {@link ItemType}
	 *         matches the parameter <code>itemType</code> and <code>false</code> otherwise.
	 */
	@Nonnull
	public static final Predicate<GlobalId> isItemType(@Nonnull final ItemType itemType) {
		return new Predicate<GlobalId>() {
			@Override
			public boolean apply(@Nullable final GlobalId input) {
				// Null input never matches; types are compared with ==.
				return input != null && input.getType() == itemType;
			}
		};
	}

	@Nonnull
	public static GlobalId create(@Nonnull final Long id, @Nonnull final ItemType type) {
		// Unboxes the id, so a null Long throws NullPointerException.
		return create(id.longValue(), type);
	}

	/**
	 * Creates the {@link GlobalId} matching the given {@link ItemType}; types without a {@link GlobalId} are rejected.
	 */
	@Nonnull
	public static GlobalId create(final long id, @Nonnull final ItemType type) {
		// The overrides below reject the listed item types; the remaining visit methods are
		// inherited from AbstractCreateGlobalIdVisitor, which gets the id through longId(). The
		// cast means a visitor result that is not a GlobalId throws ClassCastException.
		return (GlobalId) type.accept(new AbstractCreateGlobalIdVisitor() {

			@Override
			protected long longId() {
				return id;
			}

			@Override
			public GlobalId visitPseudoEntity() {
				// Some overrides are typed GlobalId and others ItemId; since each one throws, the
				// return type has no effect.
				throw new UnsupportedOperationException("PseudoEntityItemId is not a GlobalId");
			}

			@Override
			public ItemId visitConversation() {
				throw new UnsupportedOperationException("ConversationId is not a GlobalId");
			}
			
			@Override
			public ItemId visitChat() {
				throw new UnsupportedOperationException("ChatId is not a GlobalId");
			}

			@Override
			public ItemId visitChatMessage() {
				throw new UnsupportedOperationException("ChatMessageId is not a GlobalId");
			}

			@Override
			public GlobalId visitDriveDocument() {
				throw new UnsupportedOperationException("DriveDocumentId is not a GlobalId");
			}

			@Override
			public ItemId visitDriveTempDocument() {
				throw new UnsupportedOperationException("DriveTempId is not a GlobalId");
			}

			@Override
			public ItemId visitNewsPost() {
				throw new UnsupportedOperationException("NewsPostId is not a GlobalId");
			}

			@Override
			public ItemId visitNewsChannel() {
				throw new UnsupportedOperationException("NewsChannelId is not a GlobalId");
			}

			@Override
			public ItemId visitTask() {
				throw new UnsupportedOperationException("TaskId is not a GlobalId");
			}

			@Override
			public ItemId visitTaskList() {
				throw new UnsupportedOperationException("TaskListId is not a GlobalId");
			}

			@Override
			public ItemId visitDriveShare() {
				throw new UnsupportedOperationException("DriveShareId is not a GlobalId");
			}

			@Override
			public ItemId visitFeed() {
				throw new UnsupportedOperationException("FeedId is not a GlobalId");
			}

			@Override
			public ItemId visitTenant() {
				throw new UnsupportedOperationException("TenantId is not a GlobalId");
			}

			@Override
			public ItemId visitWiki() {
				throw new UnsupportedOperationException("WikiId is not a GlobalId");
			}

			@Override
			public ItemId visitChapter() {
				throw new UnsupportedOperationException("ChapterId is not a GlobalId");
			}

			@Override
			public ItemId visitArticle() {
				throw new UnsupportedOperationException("ArticleId is not a GlobalId");
			}

			@Override
			public ItemId visitPoll() {
				throw new UnsupportedOperationException("PollId is not a GlobalId");
			}

		});
	}

	@CheckForNull
	public static GlobalId parse(@Nonnull final String s) throws IdParseException {
		// The literal "null", as written by asString(null), reads back as null.
		if ("null".equals(s)) {
			return null;
		}
		try {
			// For "T,42" the name before the comma goes to ItemType.valueOf and the part after it
			// to Long.parseLong; extra parts are ignored, so "T,42,x" also reads as 42. With no
			// comma, parts[1] throws ArrayIndexOutOfBoundsException.
			final String[] parts = s.split(",");
			return create(Long.parseLong(parts[1]), ItemType.valueOf(parts[0]));
		} catch (final ArrayIndexOutOfBoundsException e) {
			throw new IdParseException("Unable to parse '" + s + "'", e);
		} catch (final NumberFormatException e) {
			throw new IdParseException(e);
		} catch (final IllegalArgumentException e) {
			throw new IdParseException(e);
		} catch (final NullPointerException e) {
			throw new IdParseException(e);
		}
	}

	/**
	 * @param s
	 *            encoded {@link GlobalId}
	 * @return the id stored in <code>s</code>
	 */
	@CheckForNull
	public static Long parseId(@Nullable final String s) {
		if (s == null || s.equals("null")) {
			return null;
		}
		// Takes the last comma-separated part, so both "T,42" and "42" give 42; "" or "T," leave a
		// non-numeric last part and give null instead of throwing.
		final String[] ss = s.split(",");
		try {
			return Long.valueOf(ss[ss.length - 1]);
		} catch (final NumberFormatException e) {
			return null;
		}
	}


	@Override
	public final String toString() {
		return asString();
	}

	@Override
	public String getSqlString() {
		return asString();
	}

	@Override
	public final String asString() {
		// Exact inverse of parse; toString is final and delegates here, so it always matches
		// parse.
		return getType().name() + "," + getId();
	}

	@Nonnull
	public Map<String, Object> asMap() {
		final Map<String, Object> result = new HashMap<>();
		addToMap(result);
		return result;
	}

	public void addToMap(@Nonnull final Map<String, Object> result) {
		addToMap(result, DEFAULT_ID_KEY, DEFAULT_TYPE_KEY);
	}

	public void addToMap(@Nonnull final Map<String, Object> result, @Nonnull final String idKey,
			@Nonnull final String typeKey) {
		// Stores the type as the ItemType object, not its name; fromMap accepts either form.
		result.put(idKey, getId());
		result.put(typeKey, getType());
	}

	@Nonnull
	public static List<Map<String, Object>> asMapList(@Nonnull final Iterable<? extends GlobalId> globalIds) {
		// Copies eagerly into a mutable ArrayList.
		return Lists.newArrayList(Iterables.transform(globalIds, AS_MAP));
	}

	@Nonnull
	public static GlobalId fromMap(@Nonnull final Map<String, Object> map) {
		return fromMap(map, DEFAULT_ID_KEY, DEFAULT_TYPE_KEY);
	}

	@Nonnull
	public static GlobalId fromMap(@Nonnull final Map<String, Object> map, @Nonnull final String idKey,
			@Nonnull final String typeKey) {
		// Needs the id as a Long and the type as an ItemType or its name String. A missing key throws
		// NullPointerException, and another value class throws ClassCastException.
		final Object type = map.get(typeKey);
		return create((Long) map.get(idKey), type instanceof ItemType ? (ItemType) type : ItemType.valueOf((String) type));
	}

	@Nonnull
	public static List<GlobalId> fromMapList(@Nonnull final List<Map<String, Object>> maps) {
		// Lists.transform returns a lazy view: each get re-applies FROM_MAP and creates a new
		// GlobalId, changes to the maps show through, and null maps give null entries.
		return Lists.transform(maps, FROM_MAP);
	}

	@Nonnull
	public static String asString(@Nullable final GlobalId id) {
		// Writes the "null" literal that parse and parseId map back to null.
		if (id == null) {
			return "null";
		} else {
			return id.asString();
		}
	}

}
