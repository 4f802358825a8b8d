package com.ellebex.simplegroup;

import java.io.Serializable;

/**
 * Receives the messages other peers published on a {@link Channel}.
 */
public interface ChannelListener
{

    /**
     * Called on the channel's receive thread for each message of the channel.
     *
     * @param payload
     *            the published object
     */
    void messageReceived( Serializable payload );

}
