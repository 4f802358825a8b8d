/*
 * A mutable bean implementation of Teaser whose four fields start null and are filled through
 * setters after the no-argument constructor. toString is final and built from toStringHelper.
 * Subclasses add their own fields to the output by overriding that hook.
 */
package de.braretix.onx.common.shared.model;

import com.google.common.base.MoreObjects;

import javax.annotation.Nonnull;

/**
 * Implementation of {@link Teaser} as simple bean, can be used alternatively in data transmission.
 *
 */
public class TeaserBean<I, T extends Type> implements Teaser<I, T> {

	private static final long	serialVersionUID	= -3460650258217027811L;

	private I										_id;
	private String								_name;
	private String								_logo;
	private T										_type;

	public TeaserBean() {

	}

	/** {@inheritDoc} */
	@Override
	public I getId() {
		return this._id;
	}

	public void setId(final I id) {
		this._id = id;
	}

	/** {@inheritDoc} */
	@Override
	public String getName() {
		return this._name;
	}

	public void setName(final String name) {
		this._name = name;
	}

	/** {@inheritDoc} */
	@Override
	public String getLogo() {
		return this._logo;
	}

	public void setLogo(final String logo) {
		this._logo = logo;
	}

	/** {@inheritDoc} */
	@Override
	public T getType() {
		return this._type;
	}

	public void setType(final T type) {
		this._type = type;
	}

	/**
	 * An override should call super and chain further add calls. The final toString then prints
	 * the base fields followed by the subclass fields.
	 */
	@Nonnull
	protected MoreObjects.ToStringHelper toStringHelper() {
		return MoreObjects.toStringHelper(this)
		.add("id", this._id)
		.add("name", this._name)
		.add("logo", this._logo)
		.add("type", this._type);
	}

	/** {@inheritDoc} */
	@Override
	public final String toString() {
		return toStringHelper().toString();
	}
}
