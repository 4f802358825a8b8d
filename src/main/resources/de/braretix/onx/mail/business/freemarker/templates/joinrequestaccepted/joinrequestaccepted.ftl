<#include "/common/header.ftl">
${subject}

${senderName} accepted your request to join ${entity.name} (${entity.type}): <@url token="ENTITY" params=[entity.id]/>
${senderName}'s profile: <@url token="PROFILE" params=[senderId]/>
<#include "/common/footer.ftl">
