/*
 * Kinds of publish-subscribe operation; each PubSubOperation factory picks one of these five.
 */
package de.braretix.onx.chat.model;

public enum PubSubOperationType {
    CREATE_NODE, DELETE_NODE, SUBSCRIBE, UNSUBSCRIBE, SEND_MESSAGE;
}
