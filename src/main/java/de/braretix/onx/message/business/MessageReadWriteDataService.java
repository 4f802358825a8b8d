package de.braretix.onx.message.business;

/**
 * Data access service for messages.
 *
 */
public interface MessageReadWriteDataService extends MessageReadDataService, MessageWriteDataService {

}
