<#include "/common/header.ftl">
${subject}

A new password was requested for your account on ${platformName}. Please choose it here:
<@url path=resetPasswordPath/>
<#if showInActiveText>
Your account is not activated yet.
</#if>
<#include "/common/footer.ftl">
