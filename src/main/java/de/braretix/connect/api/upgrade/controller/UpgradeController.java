package de.braretix.connect.api.upgrade.controller;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.ellebex.toro.common.shared.model.ServiceException;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Supplier;
import com.google.common.collect.ImmutableList;
import com.google.common.hash.Hashing;

import de.braretix.connect.api.upgrade.model.Manifest;
import de.braretix.connect.api.upgrade.model.ManifestFile;
import de.braretix.connect.api.util.ApiUriService;
import de.braretix.onx.common.business.I18nextService;
import de.braretix.onx.common.rest.JucoObjectMapper;
import de.braretix.toolbox.clock.Clock;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;
import jakarta.annotation.PostConstruct;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.io.Resource;
import org.springframework.core.io.ResourceLoader;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.servlet.mvc.method.annotation.MvcUriComponentsBuilder;
import org.springframework.web.util.UriComponentsBuilder;

import springfox.documentation.annotations.ApiIgnore;

@RestController
@RequestMapping(value = "${api.root}/v1/upgrade")
@Api(tags = {"Updates", "Mobile"})
@ApiIgnore
@ParametersAreNonnullByDefault
public class UpgradeController implements Supplier<Manifest> {

    protected static final String I18N_TRANSLATION_FILENAME = "wrapperAppI18n.js";
    protected static final String I18N_TRANSLATION_FILEPATH = "locales/wrapperAppI18n.js";

    private static final String HOLMES_ANALYTICS_URI = "/holmes/analytics.js";
    private static final Logger LOG = LoggerFactory.getLogger(UpgradeController.class);
    private final ObjectMapper _objectMapper = new JucoObjectMapper();
    private VersionCache _versionCache;
    @Autowired
    private I18nextService _i18nextService;
    @Autowired
    private Settings _settings;
    @Autowired
    private ResourceLoader _resourceLoader;
    @Autowired
    private Clock _clock;
    @Value("${wrapper.manifestLocation}")
    private String _wrapperManifestLocation;
    private volatile Manifest _manifest;
    @Value("${api.manifest.versionCacheDuration}")
    private long _versionCacheDuration;
    @Value("${holmes.url}")
    private String _holmesUrl;
    @Autowired
    private ApiUriService _uriService;

    @PostConstruct
    private void initVersionCache() {
        // we do this after the fields are injected to prevent a NullPointerException
        _versionCache = new VersionCache(this, _versionCacheDuration, _clock);
    }

    @RequestMapping(value = "/manifest", method = RequestMethod.GET)
    @ApiOperation("Get the mobile manifest.")
    @Nonnull
    public Manifest getManifest() {
        Manifest manifest = loadManifestCached();
        Manifest result = manifest.<Manifest>transform(this::prependAppFilesBasePath).
                transform(this::updateTranslationFile).
                transform(this::addHolmesJS);
        _versionCache.updateVersion(result.getVersion());
        return result;
    }

    @Nonnull
    @Override
    public Manifest get() {
        return getManifest();
    }

    @Nonnull
    public String getManifestVersion() {
        return _versionCache.getVersion();
    }

    @Nonnull
    private Manifest loadManifestCached() {
        if (_manifest == null) {
            _manifest = loadManifest();
        }
        return _manifest;
    }

    @Nonnull
    private Manifest loadManifest() {
        Resource manifestResource = _resourceLoader.getResource(_wrapperManifestLocation);
        if (!manifestResource.exists()) {
            throw new ServiceException("No manifest file found. Searching for '"
                                       + _wrapperManifestLocation
                                       + "'");
        }
        InputStream is = null;
        try {
            is = manifestResource.getInputStream();
            return _objectMapper.readValue(is, Manifest.class);
        } catch (final IOException e) {
            throw new ServiceException("Unable to load manifest.json");
        } finally {
            IOUtils.closeQuietly(is);
        }
    }

    @RequestMapping(value = '/' + I18N_TRANSLATION_FILENAME,
                    method = RequestMethod.GET,
                    produces = "application/javascript; charset=UTF-8")
    @ApiOperation("Get the mobile translations as JavaScript.")
    @Nonnull
    public String getWrapperAppI18n() throws JsonProcessingException {
        return _i18nextService.getTranslationAsJavaScript(ImmutableList.of("de", "en"),
                                                          ImmutableList.of("mobile-ng-custom"),
                                                          true,
                                                          "wrapperAppI18n",
                                                          false);
    }

    /**
     * Prepends all filenames with the appFilesBasePath.
     * Note that the translation file is exempt from that, as it refers to an URL in the API
     * that is not under the appFilesBasePath.
     *
     * @param manifest The manifest file to modify.
     * @return An updated manifest.
     */
    @Nonnull
    private Manifest prependAppFilesBasePath(final Manifest manifest) {
        return manifest.updateFiles(
                file -> {
                    if (I18N_TRANSLATION_FILEPATH.equals(file.getFilename())) {
                        return file;
                    }
                    String newFileName = UriComponentsBuilder.
                            newInstance().
                            path(_settings.getAppFilesBasePath()).
                            pathSegment(file.getFilename()).
                            build().
                            getPath();
                    return file.withFilename(newFileName);
                }
        );
    }

    @Nonnull
    private Manifest updateTranslationFile(final Manifest manifest) {
        return manifest.updateFiles(
                file -> {
                    if (!I18N_TRANSLATION_FILEPATH.equals(file.getFilename())) {
                        return file;
                    }
                    final String newFilename = _uriService.resolvePlaceholder(
                            MvcUriComponentsBuilder.fromMethodName(UpgradeController.class,
                                                                   "getWrapperAppI18n").build().getPath()
                    );
                    return file.withFilename(newFilename).withVersion(getTranslationVersionHash());
                }
        );
    }

    @Nonnull
    @VisibleForTesting
    String getTranslationVersionHash() {
        try {
            return getVersionHash(getWrapperAppI18n());
        } catch (JsonProcessingException e) {
            throw new ServiceException("Failed to create translation json", e);
        }
    }

    @Nonnull
    private Manifest addHolmesJS(final Manifest manifest) {
        try {
            if (!_settings.isMobileTrackingEnabled()) {
                return manifest;
            }

            final URL url = new URL(_holmesUrl + "/analytics.js");
            final URLConnection connection = url.openConnection();
            if (!(connection instanceof HttpURLConnection)) {
                LOG.error("Could not retrieve Holmes' analytics.js because "
                          + "connection is not HttpURLConnection but " + connection.
                        getClass().getSimpleName());
                return manifest;
            }
            try {
                final int responseCode = ((HttpURLConnection) connection).getResponseCode();
                if (responseCode != HttpStatus.OK.value()) {
                    LOG.error("Could not retrieve Holmes' analytics.js, response was: " + responseCode);
                    return manifest;
                }
                final String content;
                try (InputStream in = connection.getInputStream()) {
                    content = IOUtils.toString(in, StandardCharsets.UTF_8);
                }
                final String version = getVersionHash(content);
                return manifest.addFilesToLoad(
                        new ManifestFile(HOLMES_ANALYTICS_URI, version)
                );
            } finally {
                ((HttpURLConnection) connection).disconnect();
            }
        } catch (IOException e) {
            LOG.error("Error retrieving Holmes' analytics.js.", e);
            return manifest;
        }
    }

    @Nonnull
    private static String getVersionHash(final String source) {
        return Hashing.sha256().hashString(source, StandardCharsets.UTF_8).toString();
    }

    @ParametersAreNonnullByDefault
    private static final class VersionCache {

        private String _version = null;
        private long _versionTimestamp = 0;
        private final Supplier<Manifest> _manifestSupplier;
        private final long _cacheDuration;
        private final Clock _clock;

        public VersionCache(final Supplier<Manifest> manifestSupplier,
                            final long cacheDuration, final Clock clock) {
            _manifestSupplier = manifestSupplier;
            _cacheDuration = cacheDuration;
            _clock = clock;
        }

        @Nonnull
        public synchronized String getVersion() {
            if (_version == null
                || _versionTimestamp == 0
                || _clock.nowMillis() - _versionTimestamp > _cacheDuration) {
                updateVersion(_manifestSupplier.get().getVersion());
            }

            return _version;
        }

        public synchronized void updateVersion(final String version) {
            _version = version;
            _versionTimestamp = _clock.nowMillis();
        }
    }
}
