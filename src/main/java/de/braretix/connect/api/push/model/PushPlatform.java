/*
 * Mobile platforms a client can register for push notifications.
 */
package de.braretix.connect.api.push.model;

public enum PushPlatform {
    ANDROID,
    IOS;
}
