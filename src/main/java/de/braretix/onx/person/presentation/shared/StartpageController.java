package de.braretix.onx.person.presentation.shared;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

import de.braretix.onx.person.shared.model.startpage.StartpageModel;

/**
 * The start page of the logged-in user.
 */
@RemoteServiceRelativePath(StartpageController.URL)
public interface StartpageController extends RemoteService {

    String URL = "/startpage";

    /**
     * @return the start page, with its components, of the logged-in user
     */
    StartpageModel startpageForPerson();
}
