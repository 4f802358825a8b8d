package com.ellebex.toro.account.presentation.client;

import de.braretix.onx.common.presentation.client.events.ClientEvent;

/**
 * Fired after the profile of the logged-in user changed, e.g. its name, image or status.
 */
public final class ProfileStatusEvent implements ClientEvent {

    public static final ProfileStatusEvent INSTANCE = new ProfileStatusEvent();

    private ProfileStatusEvent() {
    }
}
