package de.braretix.onx.common.shared.model;

import com.google.common.base.MoreObjects;

import java.io.Serializable;

/**
 * Result of saving content, indicating whether the content has been cleaned from unwanted content.
 *
 */
public class SaveCKResult implements Serializable {

	/** dynamically generated */
	private static final long serialVersionUID = 1783840376144611694L;

	/**
	 * This is false by default, so the no-argument constructor reports the content as not cleaned.
	 */
	private boolean _cleanedByAntisamy;

	/**
	 * default constructor.
	 */
	public SaveCKResult() {
		super();
	}

	/**
	 * Constructor setting field.
	 *
	 * @param cleanedByAntisamy
	 *            to be set
	 */
	public SaveCKResult(final boolean cleanedByAntisamy) {
		super();
		this._cleanedByAntisamy = cleanedByAntisamy;
	}

	public boolean isCleanedByAntisamy() {
		return this._cleanedByAntisamy;
	}

	public void setCleanedByAntisamy(final boolean cleanedByAntisamy) {
		this._cleanedByAntisamy = cleanedByAntisamy;
	}

	@Override
	public String toString() {
		// Only the flag is printed, since the result carries nothing else.
		return MoreObjects.toStringHelper(this).add("cleanedByAntisamy", this._cleanedByAntisamy).toString();
	}
}
