/*
 * Keeps a master key in a file, encrypted with an AESRandomIvEncodeDecoder under a key fixed in
 * this class. The file path comes from the master.key.location property with a leading tilde
 * expanded, or from a classpath resource when the property is blank. generateKey creates 16 random
 * bytes, encrypts them and writes them, and refuses when masterKeyExistent reports a non-empty
 * file. getMasterKey reads the whole file back and decrypts it.
 */
package de.braretix.onx.secret.business.impl;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Charsets;

import de.braretix.onx.common.shared.server.util.Filenames;
import de.braretix.onx.secret.business.AESSecretKey;
import de.braretix.onx.secret.business.MasterKeyProvider;
import de.braretix.onx.util.server.AESRandomIvEncodeDecoder;
import de.braretix.onx.util.server.EncoderDecoder;
import de.braretix.onx.util.server.JucoSecurityException;
import de.braretix.onx.util.server.SecureRandomUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URISyntaxException;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.jspecify.annotations.Nullable;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * MasterKeyProvider that saves the MasterKey to a file.
 */
@Service("masterKeyProvider")
public class FilesystemMasterKeyProvider implements MasterKeyProvider {

    private static final EncoderDecoder<byte[], byte[]> MASTER_PASSWORD_ENCODER_DECODER =
        new AESRandomIvEncodeDecoder(new AESSecretKey("CHANGE_ME_16BYTE".getBytes(Charsets.US_ASCII)));

    private final File _file;

    @Autowired
    public FilesystemMasterKeyProvider(@Value("${master.key.location}") @Nullable final String filename)
            throws URISyntaxException {

        // With a blank property, the default resource must be on the classpath and resolve to a
        // file URI, or building the File fails.
        this(StringUtils.isNotBlank(filename)
             ? new File(Filenames.replaceTildeByUserHome(filename))
             : new File(FilesystemMasterKeyProvider.class.getResource("/juco.master.key").toURI()));
    }

    @VisibleForTesting
    FilesystemMasterKeyProvider(final File file) {

        _file = file;
    }

    @Override
    public byte[] getMasterKey() {

        // The whole file is taken as ciphertext. Any read failure, a missing file included,
        // surfaces as JucoSecurityException.
        try (final FileInputStream in = new FileInputStream(_file)) {
            final byte[] encrypted = IOUtils.toByteArray(in);
            return MASTER_PASSWORD_ENCODER_DECODER.decode(encrypted);
        } catch (final FileNotFoundException e) {
            throw new JucoSecurityException(e);
        } catch (final IOException e) {
            throw new JucoSecurityException(e);
        }
    }

    @Override
    public byte[] generateKey() {

        if (masterKeyExistent()) {
            throw new JucoSecurityException("could not create master key already exist");
        }

        // Sixteen random bytes make a 128-bit key, which is encrypted before the file is touched.
        final byte[] masterKey = SecureRandomUtil.randomBytes(16);

        final byte[] encrypted = MASTER_PASSWORD_ENCODER_DECODER.encode(masterKey);
        try {
            // An existing empty file is reused and overwritten. Otherwise the file is created, and
            // a failed creation is an error.
            if (!_file.exists() && !_file.createNewFile()) {
                throw new JucoSecurityException("could not create master key file!");
            }
            try (final FileOutputStream out = new FileOutputStream(_file)) {
                IOUtils.write(encrypted, out);
            }
        } catch (final FileNotFoundException e) {
            throw new JucoSecurityException(e);
        } catch (final IOException e) {
            throw new JucoSecurityException(e);
        }
        // The caller gets the plaintext key, while only its encrypted form is written to disk.
        return masterKey;
    }

    @Override
    public boolean masterKeyExistent() {

        // An empty file counts as no key, which lets generateKey write into it.
        return _file.exists() && (_file.length() > 0);
    }
}
