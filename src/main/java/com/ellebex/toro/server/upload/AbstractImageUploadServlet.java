package com.ellebex.toro.server.upload;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.ellebex.toro.common.shared.i18n.ExceptionConstants;
import com.ellebex.toro.common.shared.model.NotLoggedInException;
import com.ellebex.toro.common.shared.server.storage.StorageServerHelper;
import com.ellebex.toro.server.CachingUtil;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.authorization.business.SessionAuthorizationContextProvider;
import de.braretix.onx.common.business.I18nService;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.commons.io.FilenameUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.MultipartHttpServletRequest;
import org.springframework.web.servlet.ModelAndView;

/**
 * Base of the image upload endpoints: checks the login and the uploaded files (image type by file
 * extension, size limit), collects the request parameters and writes the result of
 * {@link #saves(List, AuthorizationCheckContextWithUserId, HashMap)} to the response.
 */
public abstract class AbstractImageUploadServlet {

    private static final Logger LOG = LoggerFactory.getLogger(AbstractImageUploadServlet.class);

    protected final Settings _settings;

    protected final StorageServerHelper _storageServerHelper;

    protected final SessionAuthorizationContextProvider _authorizationContextProvider;

    protected final I18nService _i18nService;

    /**
     * Accepted file extensions, lower case and without the dot (e.g. "png").
     */
    private final ImmutableSet<String> _acceptableTypes;

    @ParametersAreNonnullByDefault
    protected AbstractImageUploadServlet(final Settings settings,
                                         final StorageServerHelper storageServerHelper,
                                         final SessionAuthorizationContextProvider authorizationContextProvider,
                                         final I18nService i18nService,
                                         final Set<String> acceptableTypes) {
        _settings = settings;
        _storageServerHelper = storageServerHelper;
        _authorizationContextProvider = authorizationContextProvider;
        _i18nService = i18nService;
        _acceptableTypes = acceptableTypes.stream()
                .map(type -> type.toLowerCase(Locale.ENGLISH))
                .collect(ImmutableSet.toImmutableSet());
    }

    /**
     * Handles a multipart upload. The answer is written to the response directly, so no view is
     * returned.
     */
    @Nullable
    public ModelAndView handleRequest(final MultipartHttpServletRequest request, final HttpServletResponse response) throws IOException {
        // upload answers must never come from a cache
        CachingUtil.setNoCache(request, response);

        final AuthorizationContext authorizationContext;
        try {
            authorizationContext = _authorizationContextProvider.getAuthorizationContextForCurrentUser(request, response);
        } catch (final NotLoggedInException e) {
            LOG.debug("upload without login", e);
            response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
            returnError(request, e.getMessage()).writeTo(response);
            return null;
        }

        final ExceptionConstants messages = _i18nService.createProxy(ExceptionConstants.class, authorizationContext.getLocale());
        final List<MultipartFile> files = request.getMultiFileMap().values().stream()
                .flatMap(List::stream)
                .filter(file -> !file.isEmpty())
                .collect(ImmutableList.toImmutableList());

        final UploadResult result;
        if (files.isEmpty()) {
            result = returnError(request, messages.valueEmpty());
        } else if (!files.stream().allMatch(this::isAcceptableType)) {
            result = returnError(request, messages.serviceException());
        } else if (files.stream().anyMatch(file -> file.getSize() > _settings.getImageMaxFileSize().longValue())) {
            result = returnError(request, messages.valueTooLarge());
        } else {
            result = saves(files, authorizationContext, getParameters(request));
        }
        result.writeTo(response);
        return null;
    }

    private boolean isAcceptableType(@Nonnull final MultipartFile file) {
        final String filename = file.getOriginalFilename() != null ? file.getOriginalFilename() : file.getName();
        final String extension = FilenameUtils.getExtension(filename);
        return extension != null && _acceptableTypes.contains(extension.toLowerCase(Locale.ENGLISH));
    }

    /**
     * The first value of every request parameter.
     */
    @Nonnull
    private static HashMap<String, String> getParameters(@Nonnull final HttpServletRequest request) {
        final HashMap<String, String> result = new HashMap<>();
        for (final Map.Entry<String, String[]> entry : request.getParameterMap().entrySet()) {
            final String[] values = entry.getValue();
            if (values != null && values.length > 0) {
                result.put(entry.getKey(), values[0]);
            }
        }
        return result;
    }

    /**
     * Stores the checked files.
     *
     * @param files                the uploaded, non-empty files of accepted type
     * @param authorizationContext the uploading user
     * @param parameters           the first value of every request parameter
     * @return the answer to the client
     */
    @Nonnull
    protected abstract UploadResult saves(List<MultipartFile> files, AuthorizationCheckContextWithUserId authorizationContext,
            HashMap<String, String> parameters);

    /**
     * @return the answer for a rejected upload
     */
    @Nonnull
    protected abstract UploadResult returnError(HttpServletRequest request, @Nullable String message);
}
