Hello ${user.fullName},

you are now a member of ${event} (${type}): ${url}

Name: <#if user.prefix?has_content>${user.prefix} </#if>${user.firstName} ${user.lastName}<#if user.suffix?has_content>, ${user.suffix}</#if>
E-mail: ${user.email}
<#if user.password?has_content>Password: ${user.password}
</#if><#if user.activationUrl?has_content>Activation: ${user.activationUrl}
</#if>
