/*
 * Holds one tenant's mail design as a mutable bean: a header logo reference, three colour strings,
 * and creation and update times, keyed by the tenant's UUID. IbatisMailDesignDAO passes it whole
 * as the parameter of its insert and update statements. It checks for an existing row by
 * getTenantId.
 */
package de.braretix.onx.mail.integration.persistence.model;

import java.time.Instant;
import java.util.UUID;

import org.jspecify.annotations.Nullable;

/**
 * DB representation of the tenant-specific mail design configuration.
 */
public class DBMailDesign {

    /**
     * Key for lookup, the update-or-insert choice and delete in IbatisMailDesignDAO, which wraps
     * it in a TenantId.
     */
    private UUID _tenantId;
    private @Nullable String _headerLogoId;
    private String _buttonColor;
    private String _buttonTextColor;
    private String _linkColor;
    /**
     * Neither constructor sets the two timestamps, so they stay null until their setters run.
     */
    private Instant _createdAt;
    private Instant _updatedAt;

    /**
     * Leaves every field null, including the tenant id.
     */
    public DBMailDesign() {
    }

    /**
     * The emailLinkColor argument is stored as the link colour.
     */
    public DBMailDesign(UUID tenantId, @Nullable String headerLogoId, String buttonColor,
        String buttonTextColor, String emailLinkColor) {
        _tenantId = tenantId;
        _headerLogoId = headerLogoId;
        _buttonColor = buttonColor;
        _buttonTextColor = buttonTextColor;
        _linkColor = emailLinkColor;
    }

    public UUID getTenantId() {
        return _tenantId;
    }

    public void setTenantId(UUID tenantId) {
        _tenantId = tenantId;
    }

    public @Nullable String getHeaderLogoId() {
        return _headerLogoId;
    }

    public void setHeaderLogoId(@Nullable String headerLogoId) {
        _headerLogoId = headerLogoId;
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
