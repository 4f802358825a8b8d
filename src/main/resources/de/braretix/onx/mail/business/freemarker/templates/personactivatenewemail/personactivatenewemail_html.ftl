<#include "/common/header_html.ftl">
<p>Please open this link to confirm <strong>${newEmailAddress?html}</strong> as your new e-mail address:</p>
<p><@url path=activationUrl; link><@button href=link text="Confirm e-mail address"/></@url></p>
<#include "/common/footer_html.ftl">
