/*
 * Visitor over filter types, with one callback per static category and one for entity types that
 * receives the EntityType. Every callback except visitDefault falls back to visitDefault, so an
 * implementation only overrides the cases it handles. Three nested adapters turn a visitor into a
 * Guava predicate or function.
 */
package de.braretix.onx.searchnew.shared.model;

import com.google.common.base.Optional;
import com.google.common.base.Predicate;

import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.util.shared.NullPermeableFunction;

import javax.annotation.Nonnull;

public interface FilterTypeVisitor<T>
{
	@Nonnull
	public T visitDefault();

	@Nonnull
	public default T visitAll()
	{
		return visitDefault();
	}

	@Nonnull
	public default T visitNewsPosts()
	{
		return visitDefault();
	}

	@Nonnull
	public default T visitNewsChannels()
	{
		return visitDefault();
	}

	@Nonnull
	public default T visitProfiles()
	{
		return visitDefault();
	}

	@Nonnull
	public default T visitEntity(@Nonnull final EntityType entityType)
	{
		return visitDefault();
	}

	@Nonnull
	public default T visitMicroblogs()
	{
		return visitDefault();
	}

	@Nonnull
	public default T visitChats()
	{
		return visitDefault();
	}

	@Nonnull
	public default T visitConversations()
	{
		return visitDefault();
	}

	@Nonnull
	public default T visitDocuments()
	{
		return visitDefault();
	}

	@Nonnull
	public default T visitWiki()
	{
		return visitDefault();
	}

	@Nonnull
	public default T visitChapter()
	{
		return visitDefault();
	}

	@Nonnull
	public default T visitArticle()
	{
		return visitDefault();
	}

	/**
	 * Predicate form of the visitor. Subclasses implement visitDefault and any specific cases,
	 * each returning whether the filter type matches.
	 */
	static abstract class FilterTypeVisitorPredicate
		implements Predicate<FilterType>, FilterTypeVisitor<Boolean>
	{
		@Override
		public final boolean apply(final FilterType input)
		{
			// A null input gives false without dispatching. Otherwise the visitor's Boolean is
			// unboxed, and a null Boolean would throw here.
			return input != null && input.accept(this).booleanValue();
		}
	}

	/**
	 * Function form of the visitor. applySafe hands the input to whichever callback matches its
	 * filter type.
	 */
	static abstract class FilterTypeVisitorFunction<T>
		extends NullPermeableFunction<FilterType, T>
		implements FilterTypeVisitor<T>
	{

		@Override
		public T applySafe(final FilterType input)
		{
			return input.accept(this);
		}
	}

	/**
	 * The visitor returns Optional and defaults to absent for every case a subclass does not
	 * override.
	 */
	static abstract class OptionalFilterTypeVisitorFunction<T>
		extends NullPermeableFunction<FilterType, T>
		implements FilterTypeVisitor<Optional<T>>
	{
		@Override
		public T applySafe(final FilterType input)
		{
			// orNull unwraps the result, so filter types without an overridden case map to null.
			return input.accept(this).orNull();
		}

		@Override
		public Optional<T> visitDefault()
		{
			return Optional.absent();
		}
	}
}
