/*
 * Holds a link's display text, href and optional target, all nullable and changeable through
 * setters, with helpers that pick a label and test for a usable href. Labels fall back from text
 * to href to a caller-given fallback, and blank counts as missing at each step. Subclasses extend
 * toString through superToStringHelper instead of repeating the text, href and target fields.
 */
package de.braretix.onx.common.shared.model;

import com.google.common.base.MoreObjects;
import com.google.common.base.Strings;

import de.braretix.onx.common.shared.util.StringUtil;

import java.io.Serializable;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class Link implements Serializable {

	private static final long serialVersionUID = 6403960779691254600L;

	private String _text;

	private String _href;

	/**
	 * Specifies the target attribute of the link.
	 */
	private String _target = null;

	// Serializable
	public Link() {
	}

	public Link(@Nullable String text, @Nullable String href) {
		_text = text;
		_href = href;
	}

	public Link(String text, String href, String target) {
		_text = text;
		_href = href;
		_target = target;
	}

	@CheckForNull
	public String getText() {
		return _text;
	}

	@CheckForNull
	public String getHref() {
		return _href;
	}

	public void setText(String text) {
		_text = text;
	}

	public void setHref(String href) {
		_href = href;
	}

	/**
	 * @return - Specifies the target attribute of the link.
	 */
	public String getTarget() {
		return _target;
	}

	/**
	 * Specifies the target attribute of the link.
	 *
	 * @param target - Target, that this link should open
	 */
	public void setTarget(String target) {
		_target = target;
	}

	/**
	 * @return <code>text</code> if not blank, else <code>href</code>.
	 */
	public String getTextOrHref() {
		return StringUtil.isBlank(_text) ? _href : _text;
	}

	@Nonnull
	public String getTextOrHref(@Nonnull String fallback) {
		// Example: text "Home" gives "Home" whatever the href, and blank text with href "/a" gives
		// "/a".
		String textOrHref = getTextOrHref();
		return StringUtil.isBlank(textOrHref) ? fallback : textOrHref;
	}

	public boolean hasLink() {
		// Looks only at the href, so a link that has text but a blank href reports false.
		return !StringUtil.isBlank(_href);
	}

	@Nonnull
	public String getHrefOrEmpty() {
		return Strings.nullToEmpty(_href);
	}

	@Nonnull
	protected MoreObjects.ToStringHelper superToStringHelper() {
		return MoreObjects.toStringHelper(this)
				.add("text", _text)
				.add("href", _href)
				.add("target", _target);
	}

	@Override
	public String toString() {
		return superToStringHelper().toString();
	}
}
