<#include "/common/header.ftl">
${subject}

Hello ${name},

your account on ${platformName} is ready. Please choose your password here:
<@url path=resetPasswordPath/>
<#include "/common/footer.ftl">
