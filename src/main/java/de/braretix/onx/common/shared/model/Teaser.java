package de.braretix.onx.common.shared.model;

import com.google.common.base.Function;

import de.braretix.onx.container.shared.model.Identifiable;

import java.io.Serializable;

/**
 * represents a ONX item with basic information.
 *
 */
public interface Teaser<I, T extends Type> extends Serializable, Identifiable<I> {
	/**
	 * A null teaser maps to null; any other teaser maps to getName(). The result can also be null
	 * when the teaser has no name.
	 */
	public static final Function<Teaser<?, ?>, String>	GET_NAME	= new Function<Teaser<?, ?>, String>() {
																			@Override
																			public String apply(final Teaser<?, ?> input) {
																				return input != null ? input.getName() : null;
																			}
																		};


	/**
	 * teaser type.
	 *
	 * @return type
	 */
	T getType();


	/**
	 * fetches the teaser's name.
	 *
	 * @return teaser name
	 */
	String getName();

	/**
	 * fetches the teaser logo. If there is no logo recorded, <code>null</code> is returned.
	 *
	 * @return logo
	 */
	String getLogo();

}
