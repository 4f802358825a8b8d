/*
 * Reads the configured external id attribute of an LDAP entry, given either as
 * DirContextOperations or as Attributes, and turns its value into a string. Byte array values are
 * decoded as UTF-8, or for GUID fields formatted by GUIDIterator, which walks BYTE_SEQUENCE and
 * emits 32 lowercase hex digits in groups of 8, 4, 4, 4 and 12 separated by dashes. A null entry,
 * a missing or empty attribute and a malformed GUID all give null.
 */
package de.braretix.onx.migration.business.impl;

import com.google.common.base.Charsets;
import com.google.common.collect.AbstractIterator;

import de.braretix.onx.migration.business.PersonImportService;
import de.braretix.onx.migration.business.model.ExternalIdField;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;

import org.springframework.ldap.core.DirContextOperations;
import org.springframework.ldap.support.LdapUtils;

@ParametersAreNonnullByDefault
public class LDAPExternalIdUtil {

    /**
     * One step of GUID formatting: it turns the whole byte array into a short piece of text, or
     * null when it cannot.
     */
    private static interface ValueConverter {
        @CheckForNull
        public String convert(byte[] bytes);
    }

    /**
     * Both failures become null: IllegalArgumentException when the array is not 16 bytes long, and
     * IndexOutOfBoundsException from a ToHexString position outside the array; each is logged
     * first.
     */
    private static enum GUIDConverter implements ValueConverter {
        INSTANCE;

        @Override
        public String convert(final byte[] objectGUID) {
            try {
                final GUIDIterator iterator = new GUIDIterator(objectGUID);
                final StringBuilder result = new StringBuilder();
                while (iterator.hasNext()) {
                    result.append(iterator.next());
                }
                return result.toString();
            } catch (final IllegalArgumentException e) {
                PersonImportService.IMPORT_LOG.error("objectGUID is not a valid id", e);
                return null;
            } catch (final IndexOutOfBoundsException e) {
                PersonImportService.IMPORT_LOG.error("Error occured while converting objectGUID", e);
                return null;
            }
        }

    }

    /**
     * Emits the group separator and ignores the bytes.
     */
    private static class ToDashString implements ValueConverter {

        @Override
        public String convert(final byte[] values) {
            return "-";
        }

    }

    private static final class ToHexString implements ValueConverter {

        private final int _position;

        private ToHexString(final int position) {
            _position = position;
        }

        @Override
        public String convert(final byte[] values) {
            // An index outside the array throws IndexOutOfBoundsException, which GUIDConverter
            // catches and turns into null.
            if (_position >= 0 && _position < values.length) {
                return getMaskedHexString(values[_position]);
            }
            throw new IndexOutOfBoundsException("Cannot access values of lenght " + values.length + " at position "
                    + _position);
        }

        @Nonnull
        private String getMaskedHexString(final byte objectGUID) {
            // Masking with 255 turns the signed byte into 0 to 255; byte -1 becomes 255 and then
            // "ff", where Integer.toHexString(-1) would give "ffffffff".
            final int maskedValue = objectGUID & 255;
            return addLeadingZero(maskedValue);
        }

        @Nonnull
        private String addLeadingZero(final int k) {
            // Values up to 15 get a leading zero, so 10 becomes "0a" and every byte takes exactly
            // two characters.
            return k <= 15 ? "0" + Integer.toHexString(k) : Integer.toHexString(k);
        }

    }

    @ParametersAreNonnullByDefault
    private static final class GUIDIterator extends AbstractIterator<String> {

        /**
         * Output order: bytes 3, 2, 1, 0, a dash, bytes 5, 4, a dash, bytes 7, 6, a dash, bytes 8,
         * 9, a dash, then bytes 10 to 15. The first three groups reverse the stored byte order,
         * while the last two keep it.
         */
        private static final ValueConverter[] BYTE_SEQUENCE = {
                new ToHexString(3), new ToHexString(2), new ToHexString(1), new ToHexString(0),
                new ToDashString(),
                new ToHexString(5), new ToHexString(4),
                new ToDashString(),
                new ToHexString(7), new ToHexString(6),
                new ToDashString(),
                new ToHexString(8), new ToHexString(9),
                new ToDashString(),
                new ToHexString(10), new ToHexString(11), new ToHexString(12), new ToHexString(13), new ToHexString(14), new ToHexString(15),};

        private final byte[] _guid;

        /**
         * An index into BYTE_SEQUENCE, not into the GUID bytes.
         */
        private int _position = 0;

        private GUIDIterator(final byte[] guid) {
            // Requiring exactly 16 bytes makes every position in BYTE_SEQUENCE valid.
            if (guid.length != 16) {
                throw new IllegalArgumentException("guid must be 16 bytes!");
            }
            _guid = guid;
        }

        @Override
        protected String computeNext() {
            if (_position >= BYTE_SEQUENCE.length) {
                return endOfData();
            }
            final String result = BYTE_SEQUENCE[_position].convert(_guid);
            _position++;
            return result;
        }

    }

    /**
     * The attribute value comes from getObjectAttribute on the context; null input gives null
     * without a lookup.
     */
    @CheckForNull
    public static String getExternalIdAsString(@Nullable final DirContextOperations dirContextOperations,
            final ExternalIdField externalIdField) {
        if (dirContextOperations == null) {
            return null;
        }
        final Object objectId = dirContextOperations.getObjectAttribute(externalIdField.getFieldName());
        return getObjectIdAsString(objectId, externalIdField.isGuid());
    }

    @CheckForNull
    public static String getExternalIdAsString(@Nullable final Attributes attributes, final ExternalIdField externalIdField) {
        if (attributes == null) {
            return null;
        }
        final Object objectId = getObjectAttribute(externalIdField.getFieldName(), attributes);
        return getObjectIdAsString(objectId, externalIdField.isGuid());
    }

    @CheckForNull
    private static String getObjectIdAsString(@Nullable final Object objectId, final boolean isGuid) {
        if (objectId == null) {
            return null;
        }
        // Only byte arrays depend on the GUID flag; any other value, such as a String, is returned
        // through toString.
        if (objectId instanceof byte[]) {
            return isGuid ? GUIDConverter.INSTANCE.convert((byte[]) objectId)
                    : new String((byte[]) objectId, Charsets.UTF_8);
        }
        return objectId.toString();
    }

    @CheckForNull
    private static Object getObjectAttribute(final String name, final Attributes attributes) {
        try {
            final Attribute oneAttr = attributes.get(name);
            // An attribute with no values counts as missing.
            if (oneAttr == null || oneAttr.size() == 0) {
                return null;
            }
            return oneAttr.get();
        } catch (final NamingException e) {
            throw LdapUtils.convertLdapException(e);
        }
    }

}
