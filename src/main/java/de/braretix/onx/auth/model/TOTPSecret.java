/*
 * Immutable holder for a TOTP secret in decrypted form and a QR code string, deserialised by
 * Jackson and read through getters.
 */
package de.braretix.onx.auth.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

public class TOTPSecret {
	private final String _decryptedSecret;
	private final String _qrCode;

	/**
	 * Both properties are required, so Jackson fails on input lacking either one.
	 */
	@JsonCreator
	public TOTPSecret(
			@JsonProperty(value = "decryptedSecret", required = true) final String decryptedSecret,
			@JsonProperty(value = "qrCode", required = true) final String qrCode) {
		super();
		_decryptedSecret = decryptedSecret;
		_qrCode = qrCode;
	}

	public String getDecryptedSecret() {
		return _decryptedSecret;
	}

	public String getQrCode() {
		return _qrCode;
	}
}
