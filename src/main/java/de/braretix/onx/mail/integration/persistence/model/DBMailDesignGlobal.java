/*
 * Holds the single global mail design as a mutable bean: a logo reference, an optional legacy logo
 * file name, three colour strings and timestamps. IbatisMailDesignGlobalDAO reads and deletes it
 * by GLOBAL_ROW_ID. It passes the whole object to its insert and update statements.
 */
package de.braretix.onx.mail.integration.persistence.model;

import java.time.Instant;
import java.util.UUID;

import org.jspecify.annotations.Nullable;

/**
 * DB representation of the global mail design configuration.
 */
public class DBMailDesignGlobal {

    /**
     * Fixed id of the one global row. IbatisMailDesignGlobalDAO uses it for the existence check,
     * reads and deletes, regardless of the id an instance holds.
     */
    public static final UUID GLOBAL_ROW_ID = UUID.fromString("00000000-0000-0000-0000-000000000001");

    /**
     * Set only from the constructor or setId. The DAO never sets it, so saving passes whatever the
     * caller put here.
     */
    private UUID _id;
    private @Nullable String _headerLogoId;
    /**
     * File name of the header logo on the storage server, from before logos were kept in drive; null once migrated.
     */
    private @Nullable String _headerLogoLegacyFileName;
    private String _buttonColor;
    private String _buttonTextColor;
    private String _linkColor;
    private Instant _createdAt;
    private Instant _updatedAt;

    /**
     * Leaves every field null, including the id.
     */
    public DBMailDesignGlobal() {
    }

    /**
     * Covers every field but the legacy file name and the timestamps, which stay null until set.
     */
    public DBMailDesignGlobal(UUID id, @Nullable String headerLogoId, String buttonColor,
        String buttonTextColor, String linkColor) {
        _id = id;
        _headerLogoId = headerLogoId;
        _buttonColor = buttonColor;
        _buttonTextColor = buttonTextColor;
        _linkColor = linkColor;
    }

    public UUID getId() {
        return _id;
    }

    public void setId(UUID id) {
        _id = id;
    }

    public @Nullable String getHeaderLogoId() {
        return _headerLogoId;
    }

    public void setHeaderLogoId(@Nullable String headerLogoId) {
        _headerLogoId = headerLogoId;
    }

    public @Nullable String getHeaderLogoLegacyFileName() {
        return _headerLogoLegacyFileName;
    }

    public void setHeaderLogoLegacyFileName(@Nullable String headerLogoLegacyFileName) {
        _headerLogoLegacyFileName = headerLogoLegacyFileName;
    }

    public String getButtonColor() {
        return _buttonColor;
    }

    public void setButtonColor(String buttonColor) {
        _buttonColor = buttonColor;
    }

    public String getButtonTextColor() {
        return _buttonTextColor;
    }

    public void setButtonTextColor(String buttonTextColor) {
        _buttonTextColor = buttonTextColor;
    }

    public String getLinkColor() {
        return _linkColor;
    }

    public void setLinkColor(String linkColor) {
        _linkColor = linkColor;
    }

    public Instant getCreatedAt() {
        return _createdAt;
    }

    public void setCreatedAt(Instant createdAt) {
        _createdAt = createdAt;
    }

    public Instant getUpdatedAt() {
        return _updatedAt;
    }

    public void setUpdatedAt(Instant updatedAt) {
        _updatedAt = updatedAt;
    }
}
