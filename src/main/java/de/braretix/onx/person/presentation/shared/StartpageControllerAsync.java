package de.braretix.onx.person.presentation.shared;

import com.google.gwt.user.client.rpc.AsyncCallback;

import de.braretix.onx.person.shared.model.startpage.StartpageModel;

/**
 * GWT async counterpart of StartpageController; keep signatures in step.
 */
public interface StartpageControllerAsync {

    void startpageForPerson(AsyncCallback<StartpageModel> callback);
}
