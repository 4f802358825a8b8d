package de.braretix.onx.common.presentation.client.ui;

import com.google.gwt.user.client.ui.IsWidget;

import de.braretix.onx.common.shared.model.PersonId;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

/**
 * Lets the user select the reviewer of one review stage of an entity version.
 */
public interface ReviewerSelectionView extends IsWidget {

	/**
	 * Is told about every change of the selection.
	 */
	interface Presenter {

		/**
		 * @param reviewer the selected reviewer, null if none is selected
		 */
		void valueChanged(@Nullable PersonId reviewer);
	}

	/**
	 * Clears the selection.
	 */
	void reset();

	/**
	 * @return the selected reviewer, null if none is selected
	 */
	@CheckForNull
	PersonId getValue();

	/**
	 * Selects the default reviewer again, if there is one.
	 */
	void resetToDefault();
}
