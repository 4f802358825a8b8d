package de.braretix.onx.mail.business;

import java.util.HashMap;

/**
 * The context is a map of {@link MailTemplateKey}s and the respective values
 * for text email templates.
 */
public class MailTemplateContext extends HashMap<MailTemplateKey, Object> {

	/** For serialization. */
	private static final long serialVersionUID = 1L;

	/**
	 * Delegates to HashMap. It returns the previous value for the key, or null if there was none.
	 */
	@Override
	public Object put(final MailTemplateKey key, final Object value) {
		return super.put(key, value);
	}

}
