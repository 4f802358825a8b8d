package de.braretix.onx.push.shared.model;

import com.fasterxml.jackson.annotation.JsonCreator;

import de.braretix.onx.common.shared.model.LongId;

/**
 * Identifies a push registration. This is an ID separate from the FCM/APNS
 * push token.
 */
public class PushRegistrationId extends LongId {

    private static final long serialVersionUID = 1L;

    /**
     * Marks this as the constructor Jackson uses when deserializing the id.
     */
    @JsonCreator
    public PushRegistrationId(final long id) {
        super(id);
    }

}
