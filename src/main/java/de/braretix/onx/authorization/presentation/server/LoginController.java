/*
 * Serves the login area's server endpoints: logout, plain-text acknowledgements for SSO and
 * external login, the login success view, an error view for failed external logins, and JSON for
 * the login page configuration and the legal agreement. Localized text comes from I18nService
 * proxies chosen by the language code that the LocaleResolver finds for the request. The external
 * login error view takes its title and description from the authentication exception that Spring
 * Security left on the request; only when that exception is not a recognized one does it use the
 * type parameter. The login configuration combines visibility flags, footer links built from
 * localized footer constants, site settings, the tenant's Teams flag and the available languages.
 */
package de.braretix.onx.authorization.presentation.server;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.ellebex.toro.common.business.LanguageService;
import com.ellebex.toro.common.shared.i18n.FooterpagesConstants;
import com.ellebex.toro.common.shared.i18n.LoginConstants;
import com.ellebex.toro.common.shared.model.LegalAgreement;
import com.ellebex.toro.common.shared.model.LoginFooterConfig;
import com.ellebex.toro.common.shared.model.LoginFooterPage;
import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableMap;

import de.braretix.onx.authorization.business.AuthorizationCheckContext;
import de.braretix.onx.authorization.business.FrontendLoginService;
import de.braretix.onx.authorization.business.SessionAuthorizationContextProvider;
import de.braretix.onx.common.business.I18nService;
import de.braretix.onx.common.shared.i18n.BasicConstants;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.rest.business.CurrentRequest;
import de.braretix.onx.server.LoginPageVisibilityService;
import de.braretix.onx.server.model.LoginConfig;
import de.braretix.onx.server.model.LoginPageConfig;
import de.braretix.onx.tenant.business.TenantService;
import de.braretix.onx.tenant.integration.persistence.model.Tenant;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jspecify.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.MediaType;
import org.springframework.security.authentication.AccountExpiredException;
import org.springframework.security.authentication.DisabledException;
import org.springframework.security.authentication.LockedException;
import org.springframework.security.web.WebAttributes;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.LocaleResolver;
import org.springframework.web.servlet.ModelAndView;

@Controller
public class LoginController {

    /**
     * Paths kept as constants because they are used in the request mappings below.
     */
    private static final String SUCCESS_PATH = "/login/success";
    private static final String SSO_PATH = "/login/sso";

    /**
     * Model keys that both error helpers fill, so the error view reads one title and one
     * description whichever branch ran.
     */
    private static final String TITLE = "title";
    private static final String DESCRIPTION = "description";

    private static final Logger LOG = LoggerFactory.getLogger(LoginController.class);

    private final FrontendLoginService _loginService;

    private final SessionAuthorizationContextProvider _authorizationContextProvider;

    private final LanguageService _languageService;

    private final LocaleResolver _localeResolver;

    private final Settings _settings;

    private final I18nService _i18nService;


    private final LoginPageVisibilityService _loginPageVisibilityService;
    private final TenantService _tenantService;
    private final CurrentRequest _currentRequest;

    /**
     * Prefix for the client library stylesheet; the file name is appended directly without a
     * separator, so the property value must already end where the name can follow.
     */
    @Value("${just.client.libs.path}")
    private String _justClientLibsPath;

    @Autowired
    public LoginController(
        final FrontendLoginService loginService,
        final SessionAuthorizationContextProvider authorizationContextProvider,
        final LanguageService languageService,
        final LocaleResolver localeResolver,
        final Settings settings,
        final I18nService i18nService,
        final LoginPageVisibilityService loginPageVisibilityService,
        final TenantService tenantService,
        final CurrentRequest currentRequest) {
        _loginService = loginService;
        _authorizationContextProvider = authorizationContextProvider;
        _languageService = languageService;
        _localeResolver = localeResolver;
        _settings = settings;
        _i18nService = i18nService;
        _loginPageVisibilityService = loginPageVisibilityService;
        _tenantService = tenantService;
        _currentRequest = currentRequest;
    }

    @RequestMapping(value = "/logout")
    public void logout(final HttpServletRequest request, final HttpServletResponse response) throws IOException {
        // Logout runs before the redirect because sendRedirect commits the response, after which
        // headers such as cookies could no longer be changed.
        _loginService.logout(request, response);
        response.sendRedirect("/");
    }

    @RequestMapping(value = SSO_PATH, produces = MediaType.TEXT_PLAIN_VALUE)
    @ResponseBody
    public String showSsoPage() {
        LOG.debug("showSsoPage");
        return "ok";
    }

    @RequestMapping(value = SUCCESS_PATH, produces = MediaType.TEXT_HTML_VALUE)
    public ModelAndView showSuccessPage(final Model model) {
        LOG.debug("showSuccessPage");
        // The model's current attributes are handed on to the login_success view as its model map.
        return new ModelAndView("login_success", model.asMap());
    }

    @RequestMapping(value = "/external/login", produces = MediaType.TEXT_PLAIN_VALUE)
    @ResponseBody
    public String showExternalLoginPage() {

        return "external login triggered";
    }

    @RequestMapping(value = "/external/login/success", produces = MediaType.TEXT_PLAIN_VALUE)
    @ResponseBody
    public String showExternalLoginSuccess() {
        return "external login succeeded";
    }

    @RequestMapping(value = "/external/login/error")
    public ModelAndView showExternalLoginErrorPage(
        @RequestParam(name = "type", defaultValue = "t") final String type,
        @RequestParam(name = "objectGUID", required = false) final String objectGUID,
        final HttpServletRequest request,
        final HttpServletResponse response) {
        // Null when no authentication exception was stored; instanceof checks on null are false,
        // so the type parameter then decides the message.
        final Object errorAttribute = request.getAttribute(WebAttributes.AUTHENTICATION_EXCEPTION);

        // Only the language part of the resolved locale is used, for example "de" for de_DE.
        final String locale = _localeResolver.resolveLocale(request).getLanguage();
        final LoginConstants loginMessages = _i18nService.createProxy(LoginConstants.class, locale);
        // Guava's build() rejects duplicate keys, which holds here because exactly one of the two
        // helpers below adds TITLE and DESCRIPTION.
        final ImmutableMap.Builder<String, Object> parameters =
            ImmutableMap.<String, Object> builder()
                .put("favIconUrl", _settings.getFavIconUrl())
                .put("favIconImageType", _settings.getFavIconImageType())
                .put("componentsStyleResource", _justClientLibsPath + "just-client-libs.bundle.css")
                .put("internalLogin", loginMessages.toInternalLoginAfterFailedExternalLogin());

        // A recognized exception wins; the type and objectGUID parameters are only looked at when
        // the helper returns false.
        if (!parametersForInternalException(errorAttribute, loginMessages, parameters)) {
            parametersForErrorType(type, objectGUID, loginMessages, parameters);
        }
        return new ModelAndView("external_login_error", parameters.build());
    }

    @GetMapping({"/login/config", "/internal/login/config"})
    @ResponseBody
    public LoginConfig getLoginConfig(final HttpServletRequest request, final HttpServletResponse response) {

        // Works for anonymous callers as well, since the login page is fetched before anyone has
        // signed in.
        final AuthorizationCheckContext authCtx = _authorizationContextProvider
                .getAuthorizationCheckContextForLoggedInOrNotLoggedInUser(request, response);

        final LoginPageConfig loginPageConfig = _loginPageVisibilityService.getLoginPageConfig(authCtx);
        final List<LoginFooterConfig> footerLinks = getFooterLinks(request);
        final String platformTitle = _settings.getDefaultSiteTitle();
        final String favIcon = _settings.getFavIconUrl();
        final TenantId tenantId = _currentRequest.getTenantId();
        // False when the request has no tenant or the tenant is not found; the null check comes
        // first so getTenantById is never called with null.
        final boolean microsoftTeamsEnabled = tenantId != null && _tenantService
                .getTenantById(tenantId)
                .map(Tenant::isMsTeamsEnabled)
                .orElse(false);
        // Copies the available language codes into an unmodifiable list for the response.
        final List<String> availableLanguages = _languageService.getAvailableLanguageCode().stream().toList();

        // The arguments must follow the LoginConfig constructor order: the two visibility flags,
        // footer links, title, favicon, Teams flag, languages and then the default language.
        return new LoginConfig(loginPageConfig.isAccountActivationPossible(), loginPageConfig.isRequestNewPasswordPossible(), 
                footerLinks, platformTitle, favIcon, microsoftTeamsEnabled, availableLanguages,
                _settings.defaultLanguage());
    }

    @GetMapping("/login/legalAgreement")
    @ResponseBody
    public LegalAgreement getLegalAgreement(final HttpServletRequest request) {

        // Header and text come from BasicConstants in the caller's language, resolved the same way
        // as the other endpoints.
        final String locale = _localeResolver.resolveLocale(request).getLanguage();
        final BasicConstants basicConstants = _i18nService.createProxy(BasicConstants.class, locale);

        return new LegalAgreement(basicConstants.legalAgreementHeader(), basicConstants.legalAgreementText());
    }

    /**
     * Resolves the request language and builds the footer entries from the localized footer
     * constants for it.
     */
    private List<LoginFooterConfig> getFooterLinks(final HttpServletRequest request) {
        final String locale = _localeResolver.resolveLocale(request).getLanguage();
        FooterpagesConstants footer = _i18nService.createProxy(FooterpagesConstants.class, locale);

        return createFooterConfig(footer);
    }
    
    /**
     * Adds title and description for a blocked or inactive account; returns false if the exception is neither.
     */
    private boolean parametersForInternalException(
        final Object exception,
        final LoginConstants loginMessages,
        final ImmutableMap.Builder<String, Object> parameters) {
        // A locked account is checked first and gets the blocked-user texts.
        if (exception instanceof LockedException) {
            parameters.put(TITLE, loginMessages.blockedUserTitle())
                .put(DESCRIPTION, loginMessages.blockedUserDescription());
            return true;
        }
        // Expired and disabled accounts share the same inactive-user texts.
        if ((exception instanceof AccountExpiredException) || (exception instanceof DisabledException)) {
            parameters.put(TITLE, loginMessages.inactivateUserTitle())
                .put(DESCRIPTION, loginMessages.inactivateUserDescription());
            return true;
        }
        return false;
    }

    private void parametersForErrorType(
        final String type,
        final @Nullable String objectGUID,
        final LoginConstants loginMessages,
        final ImmutableMap.Builder<String, Object> parameters) {
        // The constant comes first in equals, so the comparison stays null-safe; the default type
        // "t" and every other value take the generic error branch.
        if ("unfe".equals(type)) {
            parameters.put(TITLE, loginMessages.unknownUserTitle())
                .put(DESCRIPTION, loginMessages.unknownUserDescription(MoreObjects.firstNonNull(objectGUID, "???")));
        } else {
            parameters.put(TITLE, loginMessages.otherLoginErrorTitle())
                .put(DESCRIPTION, loginMessages.otherLoginErrorDescription());
        }
    }

    /**
     * Adds one entry per footer page whose localized title is not blank, in a fixed order: terms,
     * privacy, imprint, help, press, about, articles of association. A page with a blank title is
     * left out even if its text parts are filled, and with every title blank the list is empty.
     * Each page collects its own number of text parts, for example seven for the terms and one for
     * the imprint.
     */
    private List<LoginFooterConfig> createFooterConfig(FooterpagesConstants footer) {
        List<LoginFooterConfig> config = new ArrayList<>();

        if (!footer.agb().isBlank()) {
            String[] texts = { footer.agbTextPart1(), footer.agbTextPart2(), footer.agbTextPart3(), footer.agbTextPart4(),
                    footer.agbTextPart5(), footer.agbTextPart6(), footer.agbTextPart7() };
            config.add(getFooterConfigItem(LoginFooterPage.TERMS, footer.agb(), texts));
        }

        if (!footer.datenschutz().isBlank()) {
            String[] texts = { footer.datenschutzTextPart1(), footer.datenschutzTextPart2(), footer.datenschutzTextPart3(),
                    footer.datenschutzTextPart4() };
            config.add(getFooterConfigItem(LoginFooterPage.PRIVACY, footer.datenschutz(), texts));
        }

        if (!footer.impressum().isBlank()) {
            String[] texts = { footer.impressumText() };
            config.add(getFooterConfigItem(LoginFooterPage.IMPRINT, footer.impressum(), texts));
        }
        
        if (!footer.hilfe().isBlank()) {
            String[] texts = { footer.hilfeText() };
            config.add(getFooterConfigItem(LoginFooterPage.HELP, footer.hilfe(), texts));
        }

        if (!footer.presse().isBlank()) {
            String[] texts = { footer.presseText() };
            config.add(getFooterConfigItem(LoginFooterPage.PRESS, footer.presse(), texts));
        }

        if (!footer.uebertoro().isBlank()) {
            String[] texts = { footer.uebertoroText(), footer.uebertoroTextPart2(), footer.uebertoroTextPart3() };
            config.add(getFooterConfigItem(LoginFooterPage.ABOUT, footer.uebertoro(), texts));
        }

        if (!footer.articlesOfAssociation().isBlank()) {
            String[] texts = { footer.articlesOfAssociationText() };
            config.add(getFooterConfigItem(LoginFooterPage.ARTICLES_OF_ASSOCIATION, footer.articlesOfAssociation(), texts));
        }

        return config;
    }

    /**
     * Joins the text parts in order with no separator, dropping blank ones; for example parts "A",
     * " " and "B" give the text "AB", so each part must carry its own spacing.
     */
    private LoginFooterConfig getFooterConfigItem(final LoginFooterPage key, final String title, final String[] flowTexts) {
        StringBuilder builder = new StringBuilder();
        for (String item : flowTexts) {
            if (!item.isBlank()) {
                builder.append(item);
            }
        }

        // The body can be an empty string when every part was blank, while the entry itself is
        // still returned.
        return new LoginFooterConfig(key, title, builder.toString());
    }
}
