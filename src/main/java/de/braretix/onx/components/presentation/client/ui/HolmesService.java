package de.braretix.onx.components.presentation.client.ui;

import com.google.gwt.core.client.JavaScriptObject;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Sends usage events to the Holmes analytics script, which the page loads from the Holmes server
 * (window.holmes). While the script is not loaded, events are dropped.
 */
public final class HolmesService {

	/**
	 * One event: its name and its properties.
	 */
	public static final class TrackingPayload extends JavaScriptObject {

		protected TrackingPayload() {
		}

		/**
		 * Sets a property; a null value is left out. Returns this payload for chaining.
		 */
		@Nonnull
		public native TrackingPayload set(String key, @Nullable String value) /*-{
			if (value != null) {
				this.properties[key] = value;
			}
			return this;
		}-*/;

		public native String getEvent() /*-{
			return this.event;
		}-*/;
	}

	@Nonnull
	public native TrackingPayload createPayload(String event) /*-{
		return {event: event, properties: {}};
	}-*/;

	/**
	 * @return true if the analytics script is loaded and took the event
	 */
	public native boolean track(TrackingPayload payload) /*-{
		var holmes = $wnd.holmes;
		if (holmes && typeof holmes.track === "function") {
			holmes.track(payload.event, payload.properties);
			return true;
		}
		return false;
	}-*/;
}
