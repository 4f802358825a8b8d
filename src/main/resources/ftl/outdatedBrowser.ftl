<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>Outdated browser</title>
<#if favIconUrl?has_content><link rel="icon" type="${(favIconImageType!"")?html}" href="${favIconUrl?html}"></#if>
</head>
<body>
<h1>Your browser is outdated</h1>
<p>Please use a current version of your browser to open this site.</p>
</body>
</html>
