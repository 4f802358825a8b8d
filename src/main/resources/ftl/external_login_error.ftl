<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>${title?html}</title>
<#if favIconUrl?has_content><link rel="icon" type="${(favIconImageType!"")?html}" href="${favIconUrl?html}"></#if>
<link rel="stylesheet" href="${componentsStyleResource?html}">
</head>
<body>
<h1>${title?html}</h1>
<p>${description?html}</p>
<p><a href="/">${internalLogin?html}</a></p>
</body>
</html>
