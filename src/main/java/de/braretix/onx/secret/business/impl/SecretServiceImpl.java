/*
 * Provides the application's named secret keys, stored encrypted through SecretDAO and held in
 * memory as a map from SecretKeyName to a typed SecretKey. On first use, loadKeys builds the map
 * with loadKeyCache. That method obtains or generates the master key, generates and inserts any
 * names that storage lacks, reloads, and decodes every stored value. Each stored value is
 * encrypted with its own AES key, derived from the master key and the key name, so stored rows
 * only decrypt under the master key that wrote them. Two visitors map each name to a key type: one
 * decodes stored bytes and one generates fresh keys.
 */
package de.braretix.onx.secret.business.impl;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Charsets;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.braretix.onx.secret.business.AESSecretKey;
import de.braretix.onx.secret.business.HMacSecretKey;
import de.braretix.onx.secret.business.MasterKeyProvider;
import de.braretix.onx.secret.business.SaltSecretKey;
import de.braretix.onx.secret.business.SecretKey;
import de.braretix.onx.secret.business.SecretKeyName;
import de.braretix.onx.secret.business.SecretService;
import de.braretix.onx.secret.business.integration.persistence.SecretDAO;
import de.braretix.onx.util.server.AESRandomIvEncodeDecoder;
import de.braretix.onx.util.server.AbstractEncoderDecoder;
import de.braretix.onx.util.server.Base64EncoderDecoder;
import de.braretix.onx.util.server.EncoderDecoder;
import de.braretix.onx.util.server.JucoSecurityException;
import de.braretix.onx.util.server.MD5Util;

import java.util.Objects;
import java.util.Set;

import org.apache.commons.lang3.ArrayUtils;
import org.jspecify.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SecretServiceImpl implements SecretService, InitializingBean {

  /**
   * Converts between a key and its raw bytes. Decoding needs the name because the bytes alone do
   * not say which key type to build. The name-to-type mapping here must match generateKey, or a
   * freshly generated key would come back as a different type.
   */
  private static final class SecretKeyToByteArrayEncoderDecoder extends AbstractEncoderDecoder<SecretKey, byte[]> {

    private final SecretKeyName _name;

    private SecretKeyToByteArrayEncoderDecoder(final SecretKeyName name) {
      _name = name;
    }

    @Override
    public byte[] encode(final SecretKey plain) {
      return plain.asByteArray();
    }

    @SuppressWarnings("null")
    @Override
    public SecretKey decode(final byte[] encoded) {
      return _name.accept(new SecretKeyName.Visitor<SecretKey>() {

        @Override
        public SecretKey visitLikeUnsubscribeLink() {
          return new AESSecretKey(encoded);
        }

        @Override
        public SecretKey visitWorkstreamDocumentUpload() {
          return new AESSecretKey(encoded);
        }

        @Override
        public SecretKey visitRememberMeCookieSecret() {
          return new HMacSecretKey(encoded);
        }

        @Override
        public SecretKey visitResetPasswordSecret() {
          return new HMacSecretKey(encoded);
        }

        @Override
        public SecretKey visitActivateNewEmailSecret() {
          return new HMacSecretKey(encoded);
        }

        @Override
        public SecretKey visitTransportLoginSecret() {
          return new HMacSecretKey(encoded);
        }

        @Override
        public SecretKey visitUserActivationSecret() {
          return new HMacSecretKey(encoded);
        }

        @Override
        public SecretKey visitDocumentVersionSalt() {
          return new SaltSecretKey(encoded);
        }

        @Override
        public SecretKey visitLinkInfoSalt() {
          return new SaltSecretKey(encoded);
        }

        @Override
        public SecretKey visitOneClickUnsubscribeMailSecret() {
          return new AESSecretKey(encoded);
        }
      });
    };

  }

  private static final Logger LOG = LoggerFactory.getLogger(SecretServiceImpl.class);

  private final SecretDAO _secretDAO;

  /**
   * Null until the first loadKeys call; afterwards it holds one entry per SecretKeyName.
   */
  private @Nullable ImmutableMap<SecretKeyName, SecretKey> _keyCache;

  private final MasterKeyProvider _masterKeyProvider;

  @Autowired
  public SecretServiceImpl(final SecretDAO secretDAO, final MasterKeyProvider masterKeyProvider) {
    _keyCache = null;
    _secretDAO = secretDAO;
    _masterKeyProvider = masterKeyProvider;
  }

  @Override
  public <S extends SecretKey> S getSecretKey(final SecretKeyName name) {
    // Unchecked: the caller's S is not verified here, so asking for the wrong key type fails with
    // ClassCastException where the result is used.
    @SuppressWarnings("unchecked")
    final S cast = (S) loadKeys().get(name);
    return Objects.requireNonNull(cast);
  }

  private ImmutableMap<SecretKeyName, SecretKey> loadKeys() {
    if (_keyCache == null) {
      _keyCache = loadKeyCache();
    }
    return _keyCache;
  }

  private ImmutableMap<SecretKeyName, SecretKey> loadKeyCache() {
    final ImmutableMap<SecretKeyName, String> valuesFromDb = _secretDAO.loadAll();
    final byte[] masterKey;
    // Without a master key the existing rows could not be decrypted, so rows are only allowed
    // while storage is still empty; in that case a new master key is generated.
    if (!_masterKeyProvider.masterKeyExistent()) {
      if (!valuesFromDb.isEmpty()) {
        throw new JucoSecurityException("keys already generated for a different master key, you should not manipulate them");
      }
      masterKey = _masterKeyProvider.generateKey();
    } else {
      masterKey = _masterKeyProvider.getMasterKey();
    }

    ImmutableSet<SecretKeyName> keyNames = ImmutableSet.copyOf(SecretKeyName.values());
    final ImmutableMap<SecretKeyName, String> allValuesFromDb;
    // These are the enum constants without a stored row; on a first start that is every name.
    final Sets.SetView<SecretKeyName> missing = Sets.difference(keyNames, valuesFromDb.keySet());
    if (!missing.isEmpty()) {
      // Generate missing keys.
      try {
        generateMissingSecrets(missing, masterKey);
      } catch (final RuntimeException e) {
        LOG.warn("Exception during secret generation, trying to load again");
      }
      allValuesFromDb = _secretDAO.loadAll();
    } else {
      allValuesFromDb = valuesFromDb;
    }

    // Storage must hold a row for exactly the set of all names, with none missing and none extra,
    // before anything is decoded.
    if (!allValuesFromDb.keySet().equals(keyNames)) {
      throw new JucoSecurityException("key sets don't match");
    }

    final ImmutableMap.Builder<SecretKeyName, SecretKey> resultBuilder = ImmutableMap.builder();
    for (final SecretKeyName name : SecretKeyName.values()) {
      // The key-set check above guarantees that every name has a value here.
      resultBuilder.put(name, createEncoder(name, masterKey).decode(Objects.requireNonNull(allValuesFromDb.get(name))));
    }
    return resultBuilder.build();
  }

  private void generateMissingSecrets(final Set<SecretKeyName> missing, final byte[] masterKey) {
    for (final SecretKeyName missingKey : missing) {
      final SecretKey generatedKey = generateKey(missingKey);
      _secretDAO.insert(missingKey, createEncoder(missingKey, masterKey).encode(generatedKey));
    }
  }

  /**
   * Must choose the same key type for each name as SecretKeyToByteArrayEncoderDecoder.decode. The
   * three link, upload and unsubscribe names get AES keys, the five login and account secrets get
   * HMac keys, and the two salts get Salt keys.
   */
  @VisibleForTesting
  static SecretKey generateKey(final SecretKeyName name) {
    return name.accept(new SecretKeyName.Visitor<SecretKey>() {

      @Override
      public SecretKey visitLikeUnsubscribeLink() {
        return AESSecretKey.generate();
      }

      @Override
      public SecretKey visitWorkstreamDocumentUpload() {
        return AESSecretKey.generate();
      }

      @Override
      public SecretKey visitRememberMeCookieSecret() {
        return HMacSecretKey.generate();
      }

      @Override
      public SecretKey visitResetPasswordSecret() {
        return HMacSecretKey.generate();
      }

      @Override
      public SecretKey visitActivateNewEmailSecret() {
        return HMacSecretKey.generate();
      }

      @Override
      public SecretKey visitTransportLoginSecret() {
        return HMacSecretKey.generate();
      }

      @Override
      public SecretKey visitUserActivationSecret() {
        return HMacSecretKey.generate();
      }

      @Override
      public SecretKey visitDocumentVersionSalt() {
        return SaltSecretKey.generate();
      }

      @Override
      public SecretKey visitLinkInfoSalt() {
        return SaltSecretKey.generate();
      }

      @Override
      public SecretKey visitOneClickUnsubscribeMailSecret() {
        return AESSecretKey.generate();
      }
    });
  }

  /**
   * Derives the per-name wrapping key as the MD5 hash of the master key bytes followed by the
   * US-ASCII bytes of the enum constant's name, which gives a 16-byte AES key. For example, a
   * 32-byte master key and a 12-character name hash 44 bytes. Renaming a constant changes its key,
   * and its stored row then no longer decrypts.
   */
  @VisibleForTesting
  static AESSecretKey secretKey(final SecretKeyName name, final byte[] masterKey) {
    return new AESSecretKey(MD5Util.getByteHash(//
        ArrayUtils.addAll(//
            masterKey, //
            name.name().getBytes(Charsets.US_ASCII))));
  }

  /**
   * Encoding turns a key into bytes, encrypts them with the derived AES key and Base64-encodes the
   * result into the stored string; decoding runs the same chain backwards.
   */
  @VisibleForTesting
  static EncoderDecoder<SecretKey, String> createEncoder(final SecretKeyName name, final byte[] masterKey) {
    return new SecretKeyToByteArrayEncoderDecoder(name)//
        .wrap(new AESRandomIvEncodeDecoder(secretKey(name, masterKey)))//
        .wrap(Base64EncoderDecoder.INSTANCE);
  }

  /**
   * Runs a full load at startup. A master-key mismatch or an incomplete key set then fails bean
   * initialization, and missing keys are generated before first use.
   */
  @Override
  public void afterPropertiesSet() {
    loadKeyCache();
  }

}
