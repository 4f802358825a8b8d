<#include "/common/header_html.ftl">
<p>You have ${unreadMessageCount} unread messages in ${chatAppName?html}:</p>
<ul>
<#list chatMailModels as chat>
<li><@link href=chat.chatUrl text=chat.title/>: ${chat.unreadMessageCount} unread</li>
</#list>
</ul>
<p><@button href=buttonUrl text="Open " + chatAppName/></p>
<#include "/common/footer_html.ftl">
