<#include "/common/header_html.ftl">
<p>A new password was requested for your account on ${platformName?html}. Please choose it here:</p>
<p><@url path=resetPasswordPath; link><@button href=link text="Choose password"/></@url></p>
<#if showInActiveText><p>Your account is not activated yet.</p></#if>
<#include "/common/footer_html.ftl">
