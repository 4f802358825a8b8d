<#include "/common/header.ftl">
${subject}

You have ${unreadMessageCount} unread messages in ${chatAppName}:
<#list chatMailModels as chat>
- ${chat.title}: ${chat.unreadMessageCount} unread (${chat.chatUrl})
</#list>

Open ${chatAppName}: ${buttonUrl}
<#include "/common/footer.ftl">
