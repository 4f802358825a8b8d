Hello ${user.fullName},

an account was created for you on ${url}.

Name: <#if user.prefix??>${user.prefix} </#if>${user.firstName} ${user.lastName}<#if user.suffix??>, ${user.suffix}</#if>
E-mail: ${user.email}
<#if user.password??>Password: ${user.password}
</#if><#if user.activationUrl??>
Please activate your account here: ${user.activationUrl}
</#if>
