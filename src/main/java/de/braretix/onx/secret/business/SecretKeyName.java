/*
 * Names the secrets the application keys by. Each constant carries an anonymous Acceptor that
 * calls exactly one matching Visitor method, so callers map a name to a value by implementing
 * Visitor instead of switching on the constant. The constants and the Visitor methods correspond
 * one to one, ten each, matched by explicit calls rather than by declaration order.
 */
package de.braretix.onx.secret.business;

public enum SecretKeyName {
	LIKE_UNSUBSCRIBE_LINK(new Acceptor() {
		@Override
		public <V> V accept(final Visitor<V> visitor) {
			return visitor.visitLikeUnsubscribeLink();
		}
	}),
	WORKSTREAM_DOCUMENT_UPLOAD(new Acceptor() {
		@Override
		public <V> V accept(final Visitor<V> visitor) {
			return visitor.visitWorkstreamDocumentUpload();
		}
	}),
	REMEMBER_ME_COOKIE_SECRET(new Acceptor() {
		@Override
		public <V> V accept(final Visitor<V> visitor) {
			return visitor.visitRememberMeCookieSecret();
		}
	}),
	ACTIVATE_NEW_EMAIL_SECRET(new Acceptor() {
		@Override
		public <V> V accept(final Visitor<V> visitor) {
			return visitor.visitActivateNewEmailSecret();
		}
	}),
	RESET_PASSWORD_SECRET(new Acceptor() {
		@Override
		public <V> V accept(final Visitor<V> visitor) {
			return visitor.visitResetPasswordSecret();
		}
	}),
	USER_ACTIVATION_SECRET(new Acceptor() {
		@Override
		public <V> V accept(final Visitor<V> visitor) {
			return visitor.visitUserActivationSecret();
		}
	}),
	TRANSPORT_LOGIN_SECRET(new Acceptor() {
		@Override
		public <V> V accept(final Visitor<V> visitor) {
			return visitor.visitTransportLoginSecret();
		}
	}),
	DOCUMENT_VERSION_SALT(new Acceptor() {
		@Override
		public <V> V accept(final Visitor<V> visitor) {
			return visitor.visitDocumentVersionSalt();
		}
	}),
	LINK_INFO_SALT(new Acceptor() {
		@Override
		public <V> V accept(final Visitor<V> visitor) {
			return visitor.visitLinkInfoSalt();
		}
	}),
	ONE_CLICK_UNSUBSCRIBE_MAIL_SECRET(new Acceptor() {
		@Override
		public <V> V accept(final Visitor<V> visitor) {
			return visitor.visitOneClickUnsubscribeMailSecret();
		}
	});


	/**
	 * Adding a constant requires adding a method here, and then every concrete Visitor fails to
	 * compile until it handles the new name.
	 */
	public interface Visitor<V> {

		V visitLikeUnsubscribeLink();

		V visitLinkInfoSalt();

		V visitDocumentVersionSalt();

		V visitTransportLoginSecret();

		V visitUserActivationSecret();

		V visitResetPasswordSecret();

		V visitActivateNewEmailSecret();

		V visitOneClickUnsubscribeMailSecret();

		V visitWorkstreamDocumentUpload();

		V visitRememberMeCookieSecret();
	}

	/**
	 * Kept private so the dispatch is reachable only through SecretKeyName.accept.
	 */
	private interface Acceptor {

		<V> V accept(Visitor<V> visitor);
	}

	private final Acceptor _acceptor;

	SecretKeyName(final Acceptor acceptor) {
		_acceptor = acceptor;
	}

	/**
	 * Returns whatever the visitor method for this constant returns.
	 */
	public <V> V accept(final Visitor<V> visitor) {
		return _acceptor.accept(visitor);
	}

}
