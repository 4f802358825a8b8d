/*
 * Models entity kinds as named instances held in a name-keyed ValueOfMap whose create builds a new
 * EntityType for a key; the public constants below are fetched from that map by name. Equality,
 * hashing and toString all use the name alone, and deserialization goes through valueOf. Three
 * lookups differ in input handling: valueOf rejects null, getEntityTypeByName returns null for
 * null or blank input, and safeValueOf first consults a fixed table of numeric ids before falling
 * back to the name map.
 */
package de.braretix.onx.container.shared.model;

import com.google.common.base.Function;
import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;

import de.braretix.onx.common.shared.model.Type;
import de.braretix.onx.common.shared.util.ValueOfMap;

import java.util.Map;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public final class EntityType implements Type {

  /**
   * Null maps to null without reaching BY_NAME; other input is passed untrimmed, unlike valueOf,
   * so surrounding whitespace stays part of the key.
   */
  @Nonnull
  public static final Function<String, EntityType> FROM_NAME = new Function<String, EntityType>() {

    @Override
    public EntityType apply(final String input) {

    	
    	return input != null ? BY_NAME.get( input ) : null;
    }
  };

  /**
   * Null-tolerant: null maps to null, anything else to getName().
   */
  @Nonnull
  public static final Function<EntityType, String> TO_NAME = new Function<EntityType, String>() {

    @Override
    public String apply(final EntityType input) {

      return input != null ? input.getName() : null;
    }
  };

  private static final long serialVersionUID = 1L;

  /**
   * Every constant below and every lookup reads this map, so it must stay declared above them:
   * static fields initialize in textual order, and a constant placed earlier would call get on a
   * null map.
   */
  private static final ValueOfMap<String, EntityType> BY_NAME = new ValueOfMap<String, EntityType>() {

    @Override
    protected EntityType create(final String key) {

      return new EntityType(key);
    }
  };

  @Nonnull
  public static final EntityType NETWORK = BY_NAME.get("NETWORK");
  @Nonnull
  public static final EntityType GROUP = BY_NAME.get("GROUP");
  @Nonnull
  public static final EntityType WIKI = BY_NAME.get("WIKI");
  @Nonnull
  public static final EntityType APPOINTMENT = BY_NAME.get("APPOINTMENT");
  @Nonnull
  public static final EntityType PUBLICATION = BY_NAME.get("PUBLICATION");
  @Nonnull
  public static final EntityType TOPIC = BY_NAME.get("TOPIC");
  @Nonnull
  public static final EntityType PARTNERSITE = BY_NAME.get("PARTNERSITE");
  @Nonnull
  public static final EntityType ARTICLE = BY_NAME.get("ARTICLE");
  @Nonnull
  public static final EntityType TASKS = BY_NAME.get("TASKS");
  @Nonnull
  public static final EntityType NEUIGKEIT  = BY_NAME.get("NEUIGKEIT");

  /**
   * Fallback map used in addition to the standard BY_NAME map
   * to translate old numeric ids into entity types.
   * Keys mapped to an absent value resolve to no entity type.
   */
  @Nonnull
  private static final Map<String, Optional<EntityType>> BY_NAME_FALLBACK = createByNameFallbackMap();

  @Nonnull
  private final String _name;

  /**
   * Private, so instances come only from BY_NAME's create.
   */
  private EntityType(@Nonnull final String name) {

    super();
    _name = name;
  }

  /**
   * name() and getName() return the same string; name() fulfils the Type interface.
   */
  @Override
  public String name() {

    return _name;
  }

  @Nonnull
  public String getName() {

    return _name;
  }

  /**
   * This method never returns null.
   */
  @Nonnull
  public static EntityType valueOf(@Nonnull final String string) {

    // Null fails fast with NullPointerException from checkNotNull; otherwise the trimmed name goes
    // to BY_NAME, so " WIKI " resolves to WIKI.
    return BY_NAME.get(Preconditions.checkNotNull(string).trim());
  }

  /**
   * @param name The name of the EntityType to be translated to EntityType
   */
  @CheckForNull
  public static EntityType getEntityTypeByName(@Nullable final String name) {
	// nullToEmpty turns null into "", so null, "" and whitespace-only input all take the null
	// branch, while " TOPIC " trims to TOPIC.
	String trimmed = Strings.nullToEmpty(name).trim();
	if( trimmed.isEmpty() ) {
		return null;
	} else {
		return BY_NAME.get(trimmed);
	}
  }
  
  /**
   * In addition to {@link #valueOf(String)}, this method also accepts old numeric ids.
   *
   * See {@link #BY_NAME_FALLBACK}.
   */
  @CheckForNull
  public static EntityType safeValueOf(@Nullable final String name) {

    // Null and blank input trim to "", which the fallback table maps to absent, so they yield
    // null.
    final String trimmed = Strings.nullToEmpty(name).trim();

    // The table is consulted before BY_NAME, so "3" yields APPOINTMENT and "00" yields null; a
    // null result here means the key is not in the table at all, which is different from an absent
    // Optional.
    final Optional<EntityType> result = BY_NAME_FALLBACK.get(trimmed);
    if (result != null) {
      return result.orNull();
    }

    // Keys outside the table, e.g. "GROUP" or "8", fall through to the name map.
    return BY_NAME.get(trimmed);
  }

  @Nonnull
  private static ImmutableMap<String, Optional<EntityType>> createByNameFallbackMap() {

    final ImmutableMap.Builder<String, Optional<EntityType>> result = ImmutableMap.builder();

    // Optional.of rejects null, so this relies on the constants above being initialized first,
    // which the field order guarantees. Only eight of the ten constants get numeric ids; TASKS and
    // NEUIGKEIT have none.
    result.put("0", Optional.of(NETWORK));
    result.put("1", Optional.of(GROUP));
    result.put("2", Optional.of(WIKI));
    result.put("3", Optional.of(APPOINTMENT));
    result.put("4", Optional.of(PUBLICATION));
    result.put("5", Optional.of(TOPIC));
    result.put("6", Optional.of(PARTNERSITE));
    result.put("7", Optional.of(ARTICLE));

    result.put("00", Optional.<EntityType> absent());
    result.put("", Optional.<EntityType> absent());

    return result.build();
  }

  @Override
  public boolean equals(final Object obj) {

    // Compares by name only, matching hashCode, so two distinct objects with the same name are
    // equal.
    return this == obj
        || obj != null && obj instanceof EntityType
        && Objects.equal(((EntityType) obj)._name, _name);
  }

  @Override
  public int hashCode() {

    return 22 + Objects.hashCode(_name);
  }

  @Override
  public String toString() {

    return _name;
  }

  /**
   * Java serialization calls readResolve after reading an object, so a deserialized EntityType is
   * replaced by the one valueOf returns for its name.
   */
  @Nonnull
  /* package */Object readResolve() {

    return valueOf(_name);
  }
}
