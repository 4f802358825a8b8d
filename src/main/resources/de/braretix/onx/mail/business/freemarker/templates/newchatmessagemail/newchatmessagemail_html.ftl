<#include "/common/header_html.ftl">
<p><strong>${title?html}</strong>: ${numberOfUnreadMessages} unread messages (conversation ${conversationId?html})</p>
<#include "/common/footer_html.ftl">
