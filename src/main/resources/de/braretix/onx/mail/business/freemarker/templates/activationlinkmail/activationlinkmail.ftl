<#include "/common/header.ftl">
${subject}

<#if entity??>You registered for ${entity.name} (${entity.type}, ${entity.id}).
</#if>
Please open this link to confirm your e-mail address and activate your account:
<@url path=activationLink/>
<#include "/common/footer.ftl">
