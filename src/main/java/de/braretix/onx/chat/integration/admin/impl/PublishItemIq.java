/*
 * Builds an IQ set stanza that publishes one item, whose payload is XML-escaped, to a named
 * publish-subscribe node. toString masks the payload.
 */
package de.braretix.onx.chat.integration.admin.impl;

import com.google.common.base.MoreObjects;
import com.google.common.xml.XmlEscapers;

import java.util.UUID;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Representation for an IQ PublishItem message.
 *
 */
@ParametersAreNonnullByDefault
public class PublishItemIq {

	private final String _nodeName;

	private final String _payload;

	private final String _stanzaId;

	private final String _itemId;

	public PublishItemIq(final String nodeName, final String payload) {
		_nodeName = nodeName;
		_payload = payload;

		// A fresh random ID is drawn for each instance, so calling toXML twice on the same object
		// repeats the same stanza id, while each new object gets its own.
		_stanzaId = UUID.randomUUID().toString();
		_itemId = UUID.randomUUID().toString();
	}

	/**
	 * Returns the XML used for publishing an item to a node.
	 */
	@Nonnull
	public String toXML() {
		final StringBuilder sb = new StringBuilder();
		sb.append("<iq type='set' id='").append(_stanzaId).append("'>");
		sb.append("<pubsub xmlns='http://jabber.org/protocol/pubsub'>");
		sb.append("<publish node='").append(_nodeName).append("'>");
		sb.append("<item>");
		sb.append("<payload>");
		sb.append(XmlEscapers.xmlContentEscaper().escape(_payload));
		sb.append("</payload>");
		sb.append("</item>");
		sb.append("</publish>");
		sb.append("</pubsub>");
		sb.append("</iq>");

		return sb.toString();
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this) //
				.add("nodeName", _nodeName) //
				.add("payload", "[payload]") //
				.toString();
	}

}
