<#include "/common/header_html.ftl">
<#if entity??><p>You registered for <strong>${entity.name?html}</strong> (${entity.type?html}, ${entity.id?html}).</p></#if>
<p>Please open this link to confirm your e-mail address and activate your account:</p>
<p><@url path=activationLink; link><@button href=link text="Activate account"/></@url></p>
<#include "/common/footer_html.ftl">
