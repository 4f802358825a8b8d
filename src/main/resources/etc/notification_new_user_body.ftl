Hello ${user.fullName},

an account was created for you on ${url}.

Name: <#if user.prefix?has_content>${user.prefix} </#if>${user.firstName} ${user.lastName}<#if user.suffix?has_content>, ${user.suffix}</#if>
E-mail: ${user.email}
<#if user.password?has_content>Password: ${user.password}
</#if><#if user.activationUrl?has_content>
Please activate your account here: ${user.activationUrl}
</#if>
