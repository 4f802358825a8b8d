<#include "/common/header_html.ftl">
<table>
<tr><td>Started</td><td>${startDate?html}</td></tr>
<tr><td>Ended</td><td>${endDate?html}</td></tr>
<tr><td>Duration</td><td>${duration?c} ms</td></tr>
<tr><td>Processed</td><td>${processed}</td></tr>
<tr><td>Inserted</td><td>${inserted}</td></tr>
<tr><td>Updated</td><td>${updated}</td></tr>
<tr><td>Skipped</td><td>${skipped}</td></tr>
<tr><td>Failed</td><td>${failed}</td></tr>
<tr><td>Successful imports</td><td>${successfulImports}</td></tr>
<tr><td>Failed imports</td><td>${failedImports}</td></tr>
</table>
<#if errors?has_content>
<h2>Errors</h2>
<#list errors?keys as key>
<p>${key?html}</p>
<ul><#list errors[key] as error><li>${error?html}</li></#list></ul>
</#list>
</#if>
<#include "/common/footer_html.ftl">
