/*
 * Static lookup and conversion helpers for filter types. Three maps resolve filter types by Type,
 * by name and by type name. Static filter types are put in up front, and keys that were not put in
 * go through each map's create method, which builds an EntityFilterType for entity types. The
 * public Guava functions wrap these lookups and the FilterType getters for collection transforms.
 */
package de.braretix.onx.searchnew.shared.model;

import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.google.common.collect.Iterators;
import com.google.common.collect.Maps;

import de.braretix.onx.common.shared.model.Type;
import de.braretix.onx.common.shared.util.ValueOfMap;
import de.braretix.onx.container.shared.model.EntityType;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public final class FilterTypes
{
	/**
	 * Null-tolerant name getter for use in transforms.
	 */
	public static final Function<FilterType, String> TO_NAME = new Function<FilterType, String>()
	{
		@Override
		public String apply(final FilterType input)
		{
			return input == null ? null : input.getName();
		}
	};

	public static final Function<FilterType, Type> TO_TYPE = new Function<FilterType, Type>()
	{
		@Override
		public Type apply(final FilterType input)
		{
			return input != null ? input.getType() : null;
		}
	};

	public static final Function<FilterType, String> TO_TYPE_NAME = new Function<FilterType, String>()
	{
		@Override
		public String apply(final FilterType input)
		{
			// Uses the Type's name(). BY_TYPE_NAME indexes static filter types by this string, so
			// getByTypeName expects the same form.
			return input == null ? null : input.getType().name();
		}
	};

	/**
	 * Same rules as valueOf: null or unknown strings give null.
	 */
	public static final Function<String, FilterType> VALUE_OF_FUNCTION = new Function<String, FilterType>()
	{
		@Override
		public FilterType apply(final String input)
		{
			return FilterTypes.valueOf(input);
		}
	};

	public static final Function<Type, FilterType> GET_BY_TYPE = new Function<Type, FilterType>()
	{
		@Override
		public FilterType apply(final Type input)
		{
			return FilterTypes.getByType(input);
		}
	};

	/**
	 * Maps an entity filter type to its EntityType. Any other filter type reaches visitDefault,
	 * which gives absent and therefore null.
	 */
	public static final Function<FilterType, EntityType> TO_ENTITY_TYPE = new FilterTypeVisitor.OptionalFilterTypeVisitorFunction<EntityType>()
	{
		@Override
		public Optional<EntityType> visitEntity(final EntityType entityType)
		{
			return Optional.of(entityType);
		}
	};

	/**
	 * Pre-filled with each static filter type under its Type. Any other key goes through create.
	 * Optional lets a miss be returned as absent instead of null.
	 */
	private static final ValueOfMap<Type, Optional<? extends FilterType>> BY_TYPE =
		new ValueOfMap<Type, Optional<? extends FilterType>>()
		{
			{
				for (final StaticFilterType filter : StaticFilterType.values())
				{
					put(filter.getType(), Optional.of(filter));
				}
			}

			@Override
			protected Optional<? extends FilterType> create(final Type type)
			{
				// For example, EntityType.GROUP gives a new EntityFilterType wrapping GROUP, while
				// a non-entity Type without a static filter gives absent.
				return type instanceof EntityType ? Optional.of(new EntityFilterType((EntityType) type)) : Optional.<FilterType>absent();
			}
		};

	/**
	 * Must stay declared after BY_TYPE. Its initializer reads BY_TYPE, and static fields
	 * initialize in textual order.
	 */
	@SuppressWarnings("deprecation")
	private static final ValueOfMap<String, Optional<? extends FilterType>> BY_NAME =
		new ValueOfMap<String, Optional<? extends FilterType>>()
		{
			{
				for (final StaticFilterType filter : StaticFilterType.values())
				{
					put(filter.getName(), Optional.of(filter));
				}

				// Numeric codes map to a static filter type or, through BY_TYPE, to an entity
				// filter type. "7" is not registered, so it goes to create and gives absent.
				put("-1", Optional.<FilterType>of(StaticFilterType.ALL));
				put("0", Optional.<FilterType>of(StaticFilterType.PROFILES));
				put("1", BY_TYPE.get(EntityType.NETWORK));
				put("2", BY_TYPE.get(EntityType.GROUP));
				put("3", BY_TYPE.get(EntityType.WIKI));
				put("4", BY_TYPE.get(EntityType.APPOINTMENT));
				put("5", BY_TYPE.get(EntityType.PUBLICATION));
				put("6", Optional.<FilterType>of(StaticFilterType.DOCUMENTS));
				put("8", BY_TYPE.get(EntityType.TOPIC));
				put("9", BY_TYPE.get(EntityType.ARTICLE));
				put("10", BY_TYPE.get(EntityType.PARTNERSITE));

				// Plural names map to the same entity filter types as the numeric codes above.
				put("NETWORKS", BY_TYPE.get(EntityType.NETWORK));
				put("GROUPS", BY_TYPE.get(EntityType.GROUP));
				put("WIKI", BY_TYPE.get(EntityType.WIKI));
				put("APPOINTMENTS", BY_TYPE.get(EntityType.APPOINTMENT));
				put("PUBLICATIONS", BY_TYPE.get(EntityType.PUBLICATION));
				put("TOPICS", BY_TYPE.get(EntityType.TOPIC));
				put("ARTICLES", BY_TYPE.get(EntityType.ARTICLE));
				put("PARTNERSITES", BY_TYPE.get(EntityType.PARTNERSITE));
			}

			@Override
			protected Optional<? extends FilterType> create(final String s)
			{
				// Any name that is neither registered nor prefixed with ENTITY_ resolves to
				// absent.
				if (!s.startsWith("ENTITY_"))
				{
					return Optional.absent();
				}

				try
				{
					// Strips the seven-character "ENTITY_" prefix and looks up the rest as an
					// EntityType. For example, "ENTITY_GROUP" gives the filter type for
					// EntityType.GROUP.
					return BY_TYPE.get(EntityType.valueOf(s.substring(7)));
				}
				catch (final IllegalArgumentException e)
				{
					// Unknown entity names such as "ENTITY_FOO" give absent instead of letting
					// valueOf's exception escape.
					return Optional.absent();
				}
			}
		};

	/**
	 * Keys are Type names. uniqueIndex throws during class initialization if two static filter
	 * types share a type name.
	 */
	private static final ValueOfMap<String, FilterType> BY_TYPE_NAME =
		new ValueOfMap<String, FilterType>()
		{
			{
				putAll(Maps.uniqueIndex(Iterators.forArray(StaticFilterType.values()), TO_TYPE_NAME));
			}

			@Override
			protected FilterType create(final String s)
			{
				// A name that is neither a static filter's type name nor an EntityType name makes
				// EntityType.valueOf throw IllegalArgumentException. In that case getByTypeName
				// throws instead of returning null.
				return FilterTypes.getByEntityType(EntityType.valueOf(s));
			}
		};

	private FilterTypes()
	{
		super();
	}

	@CheckForNull
	public static FilterType valueOf(@Nullable final String s)
	{
		if (s == null)
		{
			return null;
		}

		// Null gives null. Registered names, numeric codes and ENTITY_ names resolve, and anything
		// else gives null.
		return BY_NAME.get(s).orNull();
	}

	@Nonnull
	public static FilterType getByEntityType(@Nonnull final EntityType entityType)
	{
		// get never fails here: the map's pre-filled values are present Optionals, and create
		// returns a present Optional for every EntityType.
		return BY_TYPE.get(entityType).get();
	}

	@CheckForNull
	public static FilterType getByType(@Nullable final Type type)
	{
		if (type == null)
		{
			return null;
		}

		// Null for a Type that is neither a static filter's type nor an EntityType.
		return BY_TYPE.get(type).orNull();
	}

	@CheckForNull
	public static FilterType getByTypeName(@Nullable final String typeName)
	{
		if (typeName == null)
		{
			return null;
		}

		return BY_TYPE_NAME.get(typeName);
	}
}
