/*
 * Immutable profile section with a name, a type and an ordered list of attribute blocks, readable
 * from JSON through Jackson. Its Builder groups attribute values into blocks by block index and
 * emits the blocks in ascending index order. For chronology sections, build then re-sorts the
 * blocks by their first period, latest first, and falls back to the order index. The two Guava
 * functions extract the name and the blocks when sections are transformed.
 */
package de.braretix.onx.profile.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Function;
import com.google.common.base.MoreObjects;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;

import de.braretix.onx.util.shared.NullPermeableFunction;

import java.util.Comparator;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.commons.lang.ObjectUtils;

@ParametersAreNonnullByDefault
public class ProfileSection {
	public static final Function<ProfileSection, String> TO_NAME = new NullPermeableFunction<ProfileSection, String>() {
		@Override
		protected String applySafe(final ProfileSection input) {
			return input.getName();
		}
	};
	public static final Function<ProfileSection, Iterable<ProfileAttributeBlock>> ATTRIBUTE_BLOCKS = new NullPermeableFunction<ProfileSection, Iterable<ProfileAttributeBlock>>() {
		@Override
		protected Iterable<ProfileAttributeBlock> applySafe(final ProfileSection input) {
			return input.getAttributeBlocks();
		}
	};
	
	private final String _name;
	private final ProfileSectionType _type;
	private final ImmutableList<ProfileAttributeBlock> _attributeBlocks;
	
	@JsonCreator
	public ProfileSection(
			@JsonProperty(value = "name", required = true) final String name,
			@JsonProperty(value = "type", required = true) final ProfileSectionType type,
			@JsonProperty(value = "attributeBlocks", required = true) final ImmutableList<de.braretix.onx.profile.model.ProfileAttributeBlock> attributeBlocks)
	{
		_name = name;
		_type = type;
		_attributeBlocks = attributeBlocks;
	}
	
	@Nonnull
	public String getName()
	{
		return _name;
	}
	
	@Nonnull
	public ProfileSectionType getType()
	{
		return _type;
	}
	
	@Nonnull
	public ImmutableList<ProfileAttributeBlock> getAttributeBlocks()
	{
		return _attributeBlocks;
	}
	
	@Override
	public String toString()
	{
		return MoreObjects.toStringHelper(getClass())
			.add("name", _name)
			.add("type", _type)
			.add("attributeBlocks", _attributeBlocks.size())
			.toString();
	}
	
	@ParametersAreNonnullByDefault
	public static final class Builder
	{
		/**
		 * Kept sorted by block index, with one builder per index, so values added under the same
		 * index merge into one block and build emits the blocks in ascending index order.
		 */
		private final SortedMap<Integer, ProfileAttributeBlock.Builder> _blockBuilders = new TreeMap<>();
		private final String _name;
		private final ProfileSectionType _type;
		
		private Builder(String name, ProfileSectionType type)
		{
			_name = name;
			_type = type;
		}
		
		@Nonnull
		public Builder addAttributeValues(Integer blockIndex, ProfileAttributeConfiguration attribute, ImmutableList<String> values)
		{
			// Empty value lists are ignored, so an index that only ever receives empty lists never
			// produces a block.
			if (values.isEmpty())
			{
				//cannot add empty values
				return this;
			}
			
			// A block builder is created the first time its index is seen.
			ProfileAttributeBlock.Builder blockBuilder = _blockBuilders.get(blockIndex);
			if(blockBuilder == null)
			{
				blockBuilder = ProfileAttributeBlock.builder(blockIndex);
				_blockBuilders.put(blockIndex, blockBuilder);
			}
			blockBuilder.addAttributeValues(attribute, values);
			
			return this;
		}
		
		@Nonnull
		public ProfileSection build()
		{
			ImmutableList.Builder<ProfileAttributeBlock> blocks = ImmutableList.builder();
			
			for (ProfileAttributeBlock.Builder blockBuilder : _blockBuilders.values())
			{
				blocks.add(blockBuilder.build());
			}
			
			ImmutableList<ProfileAttributeBlock> sortedBlock = blocks.build();
			// Only chronology sections are re-sorted; every other type keeps ascending block-index
			// order.
			if (_type == ProfileSectionType.CHRONOLOGY)
			{
				sortedBlock = FluentIterable.from(sortedBlock).toSortedList(new Comparator<ProfileAttributeBlock>()
				{
					@Override
					public int compare(final ProfileAttributeBlock b1, final ProfileAttributeBlock b2)
					{
						final ProfileAttributePeriod period1 = b1.getFirstPeriod();
						final ProfileAttributePeriod period2 = b2.getFirstPeriod();
						// The arguments are swapped, so later periods sort first. With
						// commons-lang's null-as-smaller ordering, blocks that have no first
						// period come after those that have one. For example, a block from 2020
						// precedes one from 2018.
						final int periodCompareResult = ObjectUtils.compare(period2, period1);
						if ((periodCompareResult != 0)
							&& ((period1 != null) || (period2 != null)))
						{
							return periodCompareResult;
						}
						// Ties, including two blocks that both lack a period, fall back to
						// ascending order index, so for equal periods order index 1 comes before
						// 3.
						return ObjectUtils.compare(
							b1.getOrderIndex(),
							b2.getOrderIndex());
					}
				});
			}
			
			return new ProfileSection(_name, _type, sortedBlock);
		}
	}
	
	@Nonnull
	public static Builder builder(String name, ProfileSectionType type)
	{
		return new Builder(name, type);
	}
	
}
