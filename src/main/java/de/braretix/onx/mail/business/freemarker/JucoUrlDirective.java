/*
 * Freemarker directive that outputs an absolute URL. A "path" parameter is made absolute by adding
 * the host. Otherwise a history token and its parameter list are encoded by TokenUtilServer, with
 * one type letter per parameter, and the token string is made absolute.
 */
package de.braretix.onx.mail.business.freemarker;

import com.google.common.base.MoreObjects;

import de.braretix.mail.freemarker.FreemarkerDirectiveUtils;
import de.braretix.mail.freemarker.SimpleFreemarkerDirective;
import de.braretix.onx.common.business.InternalLinkService;
import de.braretix.onx.common.shared.model.LongId;
import de.braretix.onx.common.shared.model.StringId;
import de.braretix.onx.common.shared.server.util.TokenUtilServer;
import de.braretix.onx.common.shared.util.HistoryToken;

import freemarker.core.Environment;
import freemarker.template.TemplateException;

import java.util.Map;

import javax.annotation.Nonnull;

/**
 * Renders an absolute url either for a given path or for a history token with
 * its params.
 */
public class JucoUrlDirective extends SimpleFreemarkerDirective {

    private final InternalLinkService _internalLinkService;

    public JucoUrlDirective(
             @Nonnull final InternalLinkService internalLinkService) {
        _internalLinkService = internalLinkService;
    }

    @Override
    protected String loadString(final Map<String, ?> params,
            final Environment env) throws TemplateException {

        final String path = FreemarkerDirectiveUtils.getNullableStringParameter("path", params,
                env);
        // A given path wins, and token and params are then ignored.
        if (path != null) {
            return _internalLinkService.addHost(path);
        }
        
        // A missing token falls back to HOME and missing params to an empty array, which gives the
        // bare home link.
        final HistoryToken token = MoreObjects.firstNonNull(
                FreemarkerDirectiveUtils.getEnumValue(HistoryToken.class,
                        "token", params, env), HistoryToken.HOME);
        final Object[] paramArray = MoreObjects.firstNonNull(
                FreemarkerDirectiveUtils.getNullableValue(Object[].class, "params", params,
                        env), new Object[0]);

        // Holds one letter per parameter, in order: S for a string or null, B for a boolean, L for
        // a number.
        final StringBuilder paramTypes = new StringBuilder();
        for (int i = 0; i < paramArray.length; i++) {
            // Id wrappers are unwrapped first, so both kinds are then typed as strings; a LongId
            // of 42 becomes "42" with type S.
            if (paramArray[i] instanceof LongId) {
                paramArray[i] = Long.toString(((LongId) paramArray[i]).getId());
            }
            else if (paramArray[i] instanceof StringId) {
                paramArray[i] = ((StringId) paramArray[i]).getId();
            }

            if ((paramArray[i] == null)
                    || (paramArray[i] instanceof String)) {
                paramTypes.append('S');
            }
            else if (paramArray[i] instanceof Boolean) {
                paramTypes.append('B');
            }
            else if (paramArray[i] instanceof Number) {
                paramTypes.append('L');
                // Any Number is narrowed to long, so 3.7 becomes 3. For example, params [LongId
                // 42, true, 3.7] give the types "SBL" and the values ["42", true, 3].
                paramArray[i] = ((Number) paramArray[i]).longValue();
            }
            else {
                // default
                paramTypes.append('S');
                // Any other object is passed as its toString text.
                paramArray[i] = paramArray[i].toString();
            }
        }

        // By now paramArray has been rewritten in place so that each value matches its letter in
        // paramTypes.
        final String tokenString = TokenUtilServer.createToken(token, paramTypes
                .toString(), paramArray);
        return  _internalLinkService.makeAbsolute(tokenString);
    }

}
