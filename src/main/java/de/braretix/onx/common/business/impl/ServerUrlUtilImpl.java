/*
 * Builds the server's base URLs from injected domain, protocol, port and resource-prefix
 * properties. Spring calls afterPropertiesSet after field injection; it derives _prefix and
 * _htmlClientBaseUrl once, and the getters return them unchanged afterwards. Subdomain variants
 * are built per call with the same protocol and port rule.
 */
package de.braretix.onx.common.business.impl;

import de.braretix.onx.common.business.ServerUrlUtil;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service("serverUrlUtil")
public class ServerUrlUtilImpl implements ServerUrlUtil, InitializingBean {

  @Value("${staticresourceprefix}")
  private String _staticResourcePrefix;

  @Value("${dynamicresourceprefix}")
  private String _dynamicResourcePrefix;

  @Value("${commonresourceprefix}")
  private String _commonResourcePrefix;

  @Value("${port}")
  private int _systemPort;

  @Value("${protocol}")
  private String _systemProtocol;

  @Value("${domain}")
  private String _systemDomain;

  private String _prefix;
  private String _htmlClientBaseUrl;

  @Override
  public void afterPropertiesSet() {
    _prefix = createUrl(_systemDomain, _systemProtocol, getSystemPortOrEmpty());
    // removeEnd drops one trailing slash, so a dynamic prefix of "/app/" or "/app" both end in
    // "/app/html".
    _htmlClientBaseUrl =
        StringUtils.removeEnd(getDynamicResourcePrefixWithSystemDomain(), "/")
            + "/html";
  }

  @Nonnull
  private String createUrl(@Nullable final String domain,
      @Nonnull final String protocol, @Nonnull final String portSuffix) {
    if (StringUtils.isBlank(domain)) {
      return "";
    } else {
      return protocol + "://" + domain + portSuffix;
    }
  }

  @Override
  public String getStaticResourcePrefix() {
    return _staticResourcePrefix;
  }

  @Override
  public String getDynamicResourcePrefix() {
    return _dynamicResourcePrefix;
  }

  @Override
  public String getCommonResourcePrefix() {
    return _commonResourcePrefix;
  }

  @Override
  public String getSystemDomain() {
    return _systemDomain;
  }

  @Override
  public String getSystemDomain(@Nullable final String subdomain) {
    // A blank subdomain or a blank system domain returns the system domain alone, so no stray dot
    // appears.
    if (StringUtils.isBlank(subdomain) || StringUtils.isBlank(_systemDomain)) {
      return _systemDomain;
    }
    return subdomain + "." + _systemDomain;
  }

  @Override
  public int getSystemPort() {
    return _systemPort;
  }

  @Override
  public String getSystemPortOrEmpty() {
    // Only ports 80 and 443 are omitted, whatever the protocol: 8080 gives ":8080", and 443 with
    // http also gives an empty suffix.
    if (_systemPort != 80 && _systemPort != 443) {
      return ":" + _systemPort;
    } else {
      return "";
    }
  }

  @Override
  public String getDynamicResourcePrefixWithSystemDomain() {
    return _prefix + _dynamicResourcePrefix;
  }

  @Override
  public String getSystemDomainPrefix() {
    return _prefix;
  }

  @Override
  public String getSystemDomainPrefix(@Nullable final String subdomain) {
    if (StringUtils.isBlank(subdomain) || StringUtils.isBlank(_systemDomain)) {
      return _prefix;
    }
    return createUrl(subdomain + "." + _systemDomain, _systemProtocol, getSystemPortOrEmpty());
  }

  @Override
  public String getSystemDomainWithPath(final String path) {
    return _prefix + path;
  }

  @Override
  public String getSystemProtocol() {
    return _systemProtocol;
  }

  @Override
  public String getHtmlClientBaseUrl() {
    return _htmlClientBaseUrl;
  }


}
