<#-- The page head of the mails in the common layout, and the link and button macros in the mail's theme colours. -->
<#macro link href text=href><a href="${href?html}" style="color:${theme.linkColor}">${text?html}</a></#macro>
<#macro button href text><a href="${href?html}" style="display:inline-block;padding:8px 16px;text-decoration:none;background-color:${theme.buttonColor};color:${theme.buttonTextColor}">${text?html}</a></#macro>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>${subject?html}</title></head>
<body style="color:${theme.textColor}">
<p><#if header.logoPath??><img src="${header.logoPath?html}" alt=""> </#if><strong>${header.platformName?html}</strong></p>
<h1>${subject?html}</h1>
