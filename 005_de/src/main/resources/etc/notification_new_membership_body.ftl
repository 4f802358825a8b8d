Hello ${user.fullName},

you are now a member of ${event} (${type}): ${url}

Name: <#if user.prefix??>${user.prefix} </#if>${user.firstName} ${user.lastName}<#if user.suffix??>, ${user.suffix}</#if>
E-mail: ${user.email}
<#if user.password??>Password: ${user.password}
</#if><#if user.activationUrl??>Activation: ${user.activationUrl}
</#if>
