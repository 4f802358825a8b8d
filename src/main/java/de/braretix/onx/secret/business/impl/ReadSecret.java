/*
 * Command-line tool that decrypts one stored secret and prints it in several encodings. It takes a
 * secret key name, the encrypted value as stored in the database, and optionally a master key
 * file. It loads the master key through FilesystemMasterKeyProvider, builds the matching decoder
 * with SecretServiceImpl.createEncoder and decodes the value into a SecretKey.
 */
package de.braretix.onx.secret.business.impl;

import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.collect.Iterators;

import de.braretix.onx.secret.business.SecretKey;
import de.braretix.onx.secret.business.SecretKeyName;
import de.braretix.onx.util.server.Base64Util;

import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.Iterator;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang3.ArrayUtils;
import org.bouncycastle.util.encoders.Hex;

public class ReadSecret {

	private static final String DEFAULT_LOCATION = "/home/braretix/justconnect_conf/juco.master.key";
	
	public static void main(String[] args) throws URISyntaxException {
		
		// With fewer than two or more than three arguments it prints the usage text and decodes
		// nothing.
		if (args.length < 2 || args.length > 3) {
			System.out.println("ReadSecret <keyname> <keyvalue> [<masterkeyfile>]");
			System.out.println("keyname: the keyname as defined in SecretKeyName.java");
			System.out.println("keyvalue: value from database which you will get with select secret_value from secret where secret_key = '<keyname>';");
			System.out.println("masterkeyfile: location of the master key, defaults to \"" + DEFAULT_LOCATION + "\"");
			
			return;
		}
		
		// valueOf throws IllegalArgumentException for a name that is not a SecretKeyName constant.
		final SecretKeyName key = SecretKeyName.valueOf(args[0]);
		final String keyValue = args[1];
		
		// The string constructor expands a leading tilde, and its declared URISyntaxException is
		// why main declares it too.
		final FilesystemMasterKeyProvider masterKeyProvider = new FilesystemMasterKeyProvider(args.length == 3 ? args[2] : DEFAULT_LOCATION);
		
		final byte[] masterKey = masterKeyProvider.getMasterKey();
		
		final SecretKey secretValue = SecretServiceImpl.createEncoder(key, masterKey).decode(keyValue);
	
		final byte[] decodedKey = secretValue.asByteArray();
		
		System.out.println("Arrays.toString: " + Arrays.toString(decodedKey));
		System.out.println("Base64Util.encode (urlsafe): " + Base64Util.encode(decodedKey));
		// A line length of -1 turns off line breaks, and urlSafe false selects the standard
		// alphabet, unlike the URL-safe line above.
		System.out.println("Base64Util.encode (normal): " + new Base64(-1, new byte[]{}, false).encodeToString(decodedKey));
		// Each byte is hex-encoded on its own as two lowercase digits, then joined with ",0x". For
		// the bytes 10 and -1 this prints [0x0a,0xff].
		final Iterator<String> hex = Iterators.transform(Iterators.forArray(ArrayUtils.toObject(decodedKey)), new Function<Byte, String>() {
			@Override
			public String apply(Byte input) {
				return input != null ? Hex.toHexString(new byte[]{input}) : null;
			}
		});
		System.out.println("C Style: [0x" + Joiner.on(",0x").join(hex) + "]");
		System.out.println("Hex.encodeHex: " + Hex.toHexString(decodedKey));
	}

}
