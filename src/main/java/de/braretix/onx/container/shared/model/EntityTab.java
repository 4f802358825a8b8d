package de.braretix.onx.container.shared.model;

import com.google.common.base.Function;

import de.braretix.onx.util.shared.NullPermeableFunction;

import java.io.Serializable;

import javax.annotation.Nonnull;

/**
 * The model to represent tabs of entity user interfaces.
 */
public interface EntityTab extends Serializable {

	public static final String SEPARATOR = "_";

	/** Transformer function from EntityTabs to their String names. */
	public static final Function<EntityTab, String> TO_NAME = new NullPermeableFunction<EntityTab, String>() {

		// The parameter is declared non-null, and the getName contract means this never returns
		// null.
		@Override
		protected String applySafe(@Nonnull final EntityTab input) {
			return input.getName();
		}
	};

	/**
	 * Returns the name of this tab.
	 * 
	 * @return the name, never <code>null</code>.
	 */
	@Nonnull
	public String getName();

	/**
	 * Delegates to the given visitor.
	 * 
	 * @param <T>
	 *            return type of given visitor.
	 * @param thatVisitor
	 *            the visitor to invoke.
	 * @return whatever the visitor returns.
	 */
	@Nonnull
	public <T> T accept(@Nonnull final EntityTabVisitor<T> thatVisitor);

}
