/*
 * Maps each search filter category to a platform Type and to one callback on FilterTypeVisitor.
 * Every constant overrides accept with its own body, which calls exactly one visitor method and
 * returns that method's result unchanged. Code that needs per-category behaviour implements the
 * visitor rather than switching on the enum.
 */
package de.braretix.onx.searchnew.shared.model;

import de.braretix.onx.common.shared.model.Type;
import de.braretix.onx.common.shared.model.component.StaticComponentType;
import de.braretix.onx.container.shared.model.ItemType;
import de.braretix.onx.person.shared.model.PersonType;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public enum StaticFilterType implements FilterType
{
	/**
	 * Each constant passes its Type to the constructor and supplies an accept body, so a new
	 * constant needs both.
	 */
	ALL(Type.CommonTypes.ALL) {
		@Override
		public <T> T accept(final FilterTypeVisitor<T> visitor)
		{
			return visitor.visitAll();
		}
	},
	PROFILES(PersonType.PERSON) {
		@Override
		public <T> T accept(final FilterTypeVisitor<T> visitor)
		{
			return visitor.visitProfiles();
		}
	},
	NEWS_POSTS(ItemType.POST) {
		@Override
		public <T> T accept(final FilterTypeVisitor<T> visitor)
		{
			return visitor.visitNewsPosts();
		}
	},
	NEWS_CHANNELS(ItemType.CHANNEL) {
		@Override
		public <T> T accept(final FilterTypeVisitor<T> visitor)
		{
			return visitor.visitNewsChannels();
		}
	},
	/**
	 * This constant is built from the workstream component type but dispatches to visitMicroblogs,
	 * so visitors handle it in that method.
	 */
	WORKSTREAMS(StaticComponentType.WORKSTREAM) {
		@Override
		public <T> T accept(final FilterTypeVisitor<T> visitor)
		{
			return visitor.visitMicroblogs();
		}
	},
	CHATS(ItemType.CHAT) {
		@Override
		public <T> T accept(final FilterTypeVisitor<T> visitor)
		{
			return visitor.visitChats();
		}
	},
	CONVERSATIONS(ItemType.CONVERSATION) {
		@Override
		public <T> T accept(final FilterTypeVisitor<T> visitor)
		{
			return visitor.visitConversations();
		}
	},
	DOCUMENTS(ItemType.DRIVE_DOCUMENT) {
		@Override
		public <T> T accept(final FilterTypeVisitor<T> visitor)
		{
			return visitor.visitDocuments();
		}
	},
	WIKI_WIKIS(ItemType.WIKI_WIKI) {
		@Override
		public <T> T accept(final FilterTypeVisitor<T> visitor)
		{
			return visitor.visitWiki();
		}
	},
	WIKI_CHAPTERS(ItemType.WIKI_CHAPTER) {
		@Override
		public <T> T accept(final FilterTypeVisitor<T> visitor)
		{
			return visitor.visitChapter();
		}
	},
	WIKI_ARTICLES(ItemType.WIKI_ARTICLE) {
		@Override
		public <T> T accept(final FilterTypeVisitor<T> visitor)
		{
			return visitor.visitArticle();
		}
	};

	/**
	 * Set once in the constructor and never reassigned, so getType always returns the Type given
	 * with the constant.
	 */
	private final Type _type;

	StaticFilterType(@Nonnull final Type type)
	{
		_type = type;
	}

	@Override
	public Type getType()
	{
		return _type;
	}

	/**
	 * Returns the enum constant's identifier, for example "NEWS_POSTS". Renaming a constant
	 * therefore changes this value and any lookup that matches on it.
	 */
	@Override
	public String getName()
	{
		return this.name();
	}
}
