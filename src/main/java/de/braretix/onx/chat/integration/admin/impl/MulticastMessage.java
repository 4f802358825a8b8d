/*
 * Builds the XML for one chat message sent to many recipients at once. Every recipient goes into a
 * single extended-addressing block. Body and subject text are XML-escaped. toString never shows
 * the body and reports only how many recipients there are.
 */
package de.braretix.onx.chat.integration.admin.impl;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableSet;
import com.google.common.xml.XmlEscapers;

import de.braretix.onx.chat.integration.admin.JID;

import java.util.Iterator;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Representation for a Multicast message.
 *
 */
@ParametersAreNonnullByDefault
public class MulticastMessage {

	private final String _subject;

	private final String _body;

	private final ImmutableSet<JID> _addresses;

	public MulticastMessage(final String subject, final String body, final ImmutableSet<JID> addresses) {
		_subject = subject;
		_body = body;
		_addresses = addresses;
	}

	/**
	 * Returns the XML used for sending a Multicast message.
	 *
	 */
	@Nonnull
	public String toXML() {
		final StringBuilder sb = new StringBuilder();
		sb.append("<message>");

		sb.append("<addresses xmlns='http://jabber.org/protocol/address'>");
		// Each JID becomes a bcc entry, so recipients do not see one another. An empty set still
		// yields an empty addresses element.
		for (final JID address : _addresses) {
			sb.append("<address type='bcc' jid='");
			sb.append(address.asString());
			sb.append("'/>");
		}
		sb.append("</addresses>");

		sb.append("<body>");
		sb.append(XmlEscapers.xmlContentEscaper().escape(_body));
		sb.append("</body>");

		sb.append("<subject>");
		sb.append(XmlEscapers.xmlContentEscaper().escape(_subject));
		sb.append("</subject>");

		sb.append("</message>");
		return sb.toString();
	}

	@Override
	public String toString() {
		// Only the size of the address set is logged, and the body is masked.
		return MoreObjects.toStringHelper(this) //
				.add("subject", _subject) //
				.add("body", "[body]") //
				.add("addresses", _addresses.size()) //
				.toString();
	}

}
