<#include "/common/header.ftl">
${subject}

Please open this link to confirm ${newEmailAddress} as your new e-mail address:
<@url path=activationUrl/>
<#include "/common/footer.ftl">
