/*
 * Serializable reply to an entity update that carries the resulting SaveCKResult.
 */
package de.braretix.onx.container.shared.model;

import com.google.common.base.MoreObjects;

import de.braretix.onx.common.shared.model.SaveCKResult;

import java.io.Serializable;

import javax.annotation.Nonnull;

public class UpdateEntityResponse implements Serializable {

	private static final long serialVersionUID = 1981178475150791796L;
	/**
	 * Set only by the one-argument constructor; it stays null after the no-argument constructor.
	 */
	private SaveCKResult _saveFCKResult;

	/**
	 * Serialization constructor
	 */
	@Deprecated
	public UpdateEntityResponse() {

	}

	public UpdateEntityResponse(@Nonnull final SaveCKResult saveCKResult) {
		_saveFCKResult = saveCKResult;
	}

	@Nonnull
	public SaveCKResult getSaveFCKResult() {
		return _saveFCKResult;
	}

	@Override
	public String toString() {
		// The value is shown under the label "saveFCKResult".
		return MoreObjects.toStringHelper(this).add("saveFCKResult", _saveFCKResult)
				.toString();
	}

}
