<#include "/common/header_html.ftl">
<h2>${headline?html}</h2>
<#list notificationMailModels as notification>
<table><tr>
<td style="background-color:${notification.appBackgroundColor}"><img src="${notification.appIconPath?html}" alt="${notification.appName?html}" title="${notification.appId?html}"></td>
<td><p><strong>${notification.title?html}</strong><#if notification.containerName??> in ${notification.containerName?html}</#if><#if notification.authorName??> by ${notification.authorName?html}</#if><br>
${notification.appName?html}, ${notification.timestamp?html}</p>
<p><@escape value=notification.text br=true/></p>
<#if notification.secondaryText??><p><@escape value=notification.secondaryText br=true/></p></#if></td>
</tr></table>
</#list>
<#if additionalNotificationCount gt 0><p>and ${additionalNotificationCount} more</p></#if>
<p><@button href=buttonUrl text=buttonText/></p>
<#include "/common/footer_html.ftl">
