<#include "/common/header.ftl">
${subject}

${title}: ${numberOfUnreadMessages} unread messages (conversation ${conversationId})
<#include "/common/footer.ftl">
