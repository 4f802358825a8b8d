<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>Profile data of ${firstname?html} ${lastname?html}</title></head>
<body>
<p>The profile data of <a href="${url?html}">${firstname?html} ${lastname?html}</a> changed.</p>
<table>
<tr><td>Person</td><td>${personId?html}</td></tr>
<tr><td>E-mail</td><td>${email?html}</td></tr>
<#if externalId??><tr><td>External id</td><td>${externalId?html}</td></tr></#if>
<#list profileData?keys as field>
<tr><td>${field?html}</td><td>${profileData[field]?html}</td></tr>
</#list>
</table>
</body>
</html>
