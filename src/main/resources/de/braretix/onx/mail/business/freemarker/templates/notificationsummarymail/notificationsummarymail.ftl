<#include "/common/header.ftl">
${headline}
<#list notificationMailModels as notification>

${notification.appName} (${notification.appId}), ${notification.timestamp}
${notification.title}<#if notification.containerName??> in ${notification.containerName}</#if><#if notification.authorName??> by ${notification.authorName}</#if>
${notification.text}
<#if notification.secondaryText??>${notification.secondaryText}
</#if>
</#list>
<#if additionalNotificationCount gt 0>
and ${additionalNotificationCount} more
</#if>

${buttonText}: ${buttonUrl}
<#include "/common/footer.ftl">
