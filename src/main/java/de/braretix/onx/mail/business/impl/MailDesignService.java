package de.braretix.onx.mail.business.impl;

import de.braretix.onx.common.shared.server.TransactionHelper;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.drive.business.DriveInternalApiConnector;
import de.braretix.onx.mail.business.model.HeaderMailModel;
import de.braretix.onx.mail.business.model.MailDesign;
import de.braretix.onx.mail.business.model.MailDesignUpdateRequest;
import de.braretix.onx.mail.integration.persistence.MailDesignDAO;
import de.braretix.onx.mail.integration.persistence.MailDesignGlobalDAO;
import de.braretix.onx.mail.integration.persistence.model.DBMailDesign;
import de.braretix.onx.mail.integration.persistence.model.DBMailDesignGlobal;

import java.util.Optional;

import javax.annotation.ParametersAreNonnullByDefault;

import org.jspecify.annotations.Nullable;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Resolves the {@link MailDesign} for a specific {@link TenantId}.
 * Falls back to the global logo if the tenant does not have a specific logo set.
 * Handles resolving, saving, and resetting of mail designs.
 * Moves and deletes logo files in the drive service.
 */
@Service
@ParametersAreNonnullByDefault
public class MailDesignService
{
    /**
     * The platform item ID used for storing global mail design assets in the drive service.
     */
    public static final String PLATFORM_ITEM_ID = "PLATFORM,0";

    private final MailDesignDAO _mailDesignDAO;

    private final MailDesignGlobalDAO _mailDesignGlobalDAO;

    private final DriveInternalApiConnector _driveInternalApiConnector;

    private final TransactionHelper _transactionHelper;

    private final String _internalDriveUrl;


    /**
     * DI constructor
     */
    @Autowired
    public MailDesignService(final MailDesignDAO mailDesignDAO,
        final MailDesignGlobalDAO mailDesignGlobalDAO,
        final DriveInternalApiConnector driveInternalApiConnector,
        final TransactionHelper transactionHelper,
        @Value("${just-drive.internalApi.url}") final String internalDriveUrl)
    {
        _mailDesignDAO = mailDesignDAO;
        _mailDesignGlobalDAO = mailDesignGlobalDAO;
        _driveInternalApiConnector = driveInternalApiConnector;
        _transactionHelper = transactionHelper;
        _internalDriveUrl = internalDriveUrl;
    }

    /**
     * Builds the mail header model for the given tenant, falling back to the global logo if no
     * tenant-specific logo is set. The drive service's internal URL is passed on to
     * {@link MailDesign#toHeaderMailModel}.
     *
     * @param tenantId       ID of external tenant. May be {@code null} to use the global logo.
     * @param platformName   name of the platform
     *
     * @return the {@link HeaderMailModel} with the tenant's (or global) logo
     */
    @Transactional(readOnly = true)
    public HeaderMailModel getHeaderMailModel(final @Nullable TenantId tenantId,
        final String platformName)
    {
        return getMailDesign(tenantId).toHeaderMailModel(platformName, _internalDriveUrl);
    }

    /**
     * Builds the global (platform-wide) mail header model, without any tenant-specific logo
     * override.
     *
     * @param platformName name of the platform
     *
     * @return the {@link HeaderMailModel} with the global logo
     */
    @Transactional(readOnly = true)
    public HeaderMailModel getGlobalHeaderMailModel(final String platformName)
    {
        return getGlobalMailDesign().toHeaderMailModel(platformName, _internalDriveUrl);
    }

    /**
     * Returns the mail design for the given tenant. Falls back to the global mail design where
     * necessary.
     *
     * @param tenantId tenant id, or {@code null} to use only the global design
     * @return merged mail design
     */
    @Transactional(readOnly = true)
    public MailDesign getMailDesign(final @Nullable TenantId tenantId)
    {
        // The global design is loaded first even for a tenant. Both the logo fallback and the
        // default header logo id come from it.
        final MailDesign globalFallback = getGlobalMailDesign();
        if (tenantId == null) {
            return globalFallback;
        }
        // Without a stored tenant row, the global design is returned unchanged, including its
        // colors.
        final var tenantDesign = _mailDesignDAO.getByTenantId(tenantId).orElse(null);
        if (tenantDesign == null) {
            return globalFallback;
        }
        return toMailDesign(tenantDesign, globalFallback);
    }

    /**
     * Saves (creates or updates) the mail design for the given tenant.
     * Handles logo file movement to the correct item in the drive service.
     *
     * @param tenantId tenant to save the design for
     * @param request  entered mail design.
     * @return updated mail design
     */
    @Transactional
    public MailDesign saveTenantDesign(final TenantId tenantId,
        final MailDesignUpdateRequest request)
    {
        final MailDesign globalFallback = getGlobalMailDesign();
        final var mailDesign = _mailDesignDAO.getByTenantId(tenantId)
                .orElseGet(() -> new DBMailDesign(tenantId.getId(),
                        null,
                        globalFallback.getButtonColor(),
                        globalFallback.getButtonTextColor(),
                        globalFallback.getLinkColor()));

        final var currentLogoId = mailDesign.getHeaderLogoId();
        final var newLogoId = request.getEmailHeaderLogoId();

        // Move new logo from temp to the tenant item, delete old logo from the drive service
        final String persistedLogoId;
        // Three cases. A different new logo is moved out of temp storage, and the id returned by
        // the move is stored, not the request's id. A null request logo removes the current one.
        // An unchanged logo, or no logo on either side, is kept as is.
        if (newLogoId != null && !newLogoId.equals(currentLogoId)) {
            persistedLogoId = _driveInternalApiConnector.moveTempFileToItem(newLogoId, tenantId.asString());
            if (currentLogoId != null) {
                // Drive deletions are deferred through the transaction helper rather than run
                // inside this method.
                deleteFromDriveAfterCommit(currentLogoId);
            }
        } else if (newLogoId == null && currentLogoId != null) {
            deleteFromDriveAfterCommit(currentLogoId);
            persistedLogoId = null;
        } else {
            persistedLogoId = newLogoId;
        }

        // The request's logo and colors always replace the stored values. None of them is merged
        // with what was stored before.
        mailDesign.setHeaderLogoId(persistedLogoId);
        mailDesign.setButtonColor(request.getEmailButtonColor());
        mailDesign.setButtonTextColor(request.getEmailButtonTextColor());
        mailDesign.setLinkColor(request.getEmailLinkColor());

        _mailDesignDAO.save(mailDesign);
        // A tenant with no logo of its own is returned with the global logo.
        return toMailDesign(mailDesign, globalFallback);
    }

    /**
     * Deletes the tenant-specific mail design (colors, logo) if existing, so the platform defaults
     * are used again.
     *
     * @param tenantId the external tenant id.
     * @return the global mail design (fallback)
     */
    @Transactional
    public MailDesign resetTenantDesign(final TenantId tenantId)
    {
        // Without a stored tenant row, nothing is deleted. The global design is returned in either
        // case.
        final var existing = _mailDesignDAO.getByTenantId(tenantId);
        if (existing.isPresent()) {
            final var logoId = existing.get().getHeaderLogoId();
            if (logoId != null) {
                deleteFromDriveAfterCommit(logoId);
            }
            _mailDesignDAO.deleteByTenantId(tenantId);
        }
        return getGlobalMailDesign();
    }

    /**
     * Saves (creates or updates) the global mail design for the platform.
     * Handles logo file movement to the platform item in the drive service.
     *
     * @param request the entered global mail design.
     * @return the updated global mail design
     */
    @Transactional
    public MailDesign saveGlobalDesign(final MailDesignUpdateRequest request)
    {
        // The global design is a single row keyed by GLOBAL_ROW_ID. A new row is seeded from
        // MailDesign.DEFAULT.
        final var globalDesign = _mailDesignGlobalDAO.getGlobal()
                .orElseGet(() -> new DBMailDesignGlobal(DBMailDesignGlobal.GLOBAL_ROW_ID,
                        null,
                        MailDesign.DEFAULT.getButtonColor(),
                        MailDesign.DEFAULT.getButtonTextColor(),
                        MailDesign.DEFAULT.getLinkColor()));

        final var currentLogoId = globalDesign.getHeaderLogoId();
        final var newLogoId = request.getEmailHeaderLogoId();

        final String persistedLogoId;
        // Same three logo cases as saveTenantDesign, but files are moved to PLATFORM_ITEM_ID.
        if (newLogoId != null && !newLogoId.equals(currentLogoId)) {
            persistedLogoId = _driveInternalApiConnector.moveTempFileToItem(newLogoId, PLATFORM_ITEM_ID);
            if (currentLogoId != null) {
                deleteFromDriveAfterCommit(currentLogoId);
            }
        } else if (newLogoId == null && currentLogoId != null) {
            deleteFromDriveAfterCommit(currentLogoId);
            persistedLogoId = null;
        } else {
            persistedLogoId = newLogoId;
        }

        globalDesign.setHeaderLogoId(persistedLogoId);
        globalDesign.setButtonColor(request.getEmailButtonColor());
        globalDesign.setButtonTextColor(request.getEmailButtonTextColor());
        globalDesign.setLinkColor(request.getEmailLinkColor());

        _mailDesignGlobalDAO.save(globalDesign);
        return toGlobalMailDesign(globalDesign);
    }

    /**
     * Deletes the global mail design, falling back to {@link MailDesign#DEFAULT}.
     *
     * @return the default mail design
     */
    @Transactional
    public MailDesign resetGlobalDesign()
    {
        final var existing = _mailDesignGlobalDAO.getGlobal();
        if (existing.isPresent() && existing.get().getHeaderLogoId() != null) {
            deleteFromDriveAfterCommit(existing.get().getHeaderLogoId());
        }
        // Runs even when no global row exists.
        _mailDesignGlobalDAO.deleteGlobal();
        return MailDesign.DEFAULT;
    }

    private void deleteFromDriveAfterCommit(final String logoId)
    {
        _transactionHelper.doAfterTransaction(() -> _driveInternalApiConnector.deleteFile(logoId));
    }

    /**
     * The tenant logo wins, and the global logo is used only when the tenant has none. The colors
     * always come from the tenant row. The default header logo id is the global design's logo.
     */
    private MailDesign toMailDesign(final DBMailDesign mailDesign, final MailDesign globalDesign)
    {
        final var effectiveLogoId = mailDesign.getHeaderLogoId() != null
                ? mailDesign.getHeaderLogoId()
                : globalDesign.getHeaderLogoId();
        return new MailDesign(
                effectiveLogoId,
                globalDesign.getHeaderLogoId(),
                mailDesign.getButtonColor(),
                mailDesign.getButtonTextColor(),
                mailDesign.getLinkColor());
    }

    /**
     * Returns the stored global mail design, or {@link MailDesign#DEFAULT} if none is stored.
     *
     * @return global mail design
     */
    @Transactional(readOnly = true)
    public MailDesign getGlobalMailDesign()
    {
        final var globalDesign = _mailDesignGlobalDAO.getGlobal();
        return globalDesign.map(this::toGlobalMailDesign).orElse(MailDesign.DEFAULT);
    }

    /**
     * The global design carries no default header logo id; that slot is filled only when merging
     * into a tenant design.
     */
    private MailDesign toGlobalMailDesign(final DBMailDesignGlobal globalDesign)
    {
        return new MailDesign(
                globalDesign.getHeaderLogoId(),
                null,
                globalDesign.getButtonColor(),
                globalDesign.getButtonTextColor(),
                globalDesign.getLinkColor());
    }
}
