<#include "/common/header_html.ftl">
<p>Hello ${name?html},</p>
<p>your account on ${platformName?html} is ready. Please choose your password here:</p>
<p><@url path=resetPasswordPath; link><@button href=link text="Choose password"/></@url></p>
<#include "/common/footer_html.ftl">
