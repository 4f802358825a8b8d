The profile data of ${firstname} ${lastname} changed.

Person: ${personId}
E-mail: ${email}
<#if externalId??>External id: ${externalId}
</#if>Profile: ${url}

<#list profileData?keys as field>
${field}: ${profileData[field]}
</#list>
