<#-- Host page of the web client (HtmlScaffoldServlet): the values of the model for the client's
     scripts, then the GWT module (com.ellebex.toro.Toro), which is started and mounted on #just. -->
<!DOCTYPE html>
<html lang="${locale?html}">
<head>
<meta charset="UTF-8">
<title>${(defaultTitle!"")?html}</title>
<#if favIconUrl?has_content><link rel="icon" type="${(favIconImageType!"")?html}" href="${favIconUrl?html}"></#if>
<#list cssFiles as cssFile>
<link rel="stylesheet" href="${cssFile?html}">
</#list>
<link rel="stylesheet" href="${jucoDesignResource?html}">
<script>
var startConfig = {<#list startConfig.values as name, value>"${name?js_string}": "${value?js_string}", </#list>"CUSTOMER_JAVA_SCRIPT": "${customerJavaScript?js_string}"};
var justContext = ${justContext?replace("</", "<\\/")};
var featureToggles = ${featureToggleJson!"{}"};
var tracking = {matomoURL: "${matomoURL?js_string}", matomoSiteId: "${matomoSiteId?js_string}", cookieBannerEnabled: ${cookieBannerEnabled?c}};
// The client's RPC calls carry the login token of the cookie "just-token" (RequestCollectorRemoteServiceProxy).
var tokenCookie = document.cookie.match(/(?:^|;\s*)just-token=([^;]*)/);
if (tokenCookie) {
  window.justtoken = tokenCookie[1];
}
// Switches of the client read by name (the request collector's "isEnabled"), from the start configuration.
function getOnExProp(name) {
  return startConfig[name];
}
</script>
<#list scriptFiles as scriptFile>
<script src="${scriptFile?html}"></script>
</#list>
</head>
<body>
<div id="just"></div>
<script>
// onModuleLoad publishes initGwtJavascript and syncRenderApp once the module's script has loaded.
function startToro() {
  if (!window.initGwtJavascript) {
    window.setTimeout(startToro, 50);
    return;
  }
  window.initGwtJavascript(function () {
    window.syncRenderApp(document.getElementById("just"), null);
  });
}
</script>
<script src="${contextPath}/toro/toro.nocache.js"></script>
<script>startToro();</script>
</body>
</html>
