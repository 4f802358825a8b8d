
--
${footer.platformName}
<#if footer.settingsPath?has_content>Your mail settings: <@url path=footer.settingsPath/></#if>
