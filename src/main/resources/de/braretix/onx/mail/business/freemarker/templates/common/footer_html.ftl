<p style="color:${theme.lightLinkTextColor}">${footer.platformName?html}<#if footer.settingsPath?has_content> &middot; <@url path=footer.settingsPath; settings><a href="${settings?html}" style="color:${theme.lightLinkTextColor}">Your mail settings</a></@url></#if></p>
</body>
</html>
