<#include "/common/header.ftl">
${subject}

Started: ${startDate}
Ended: ${endDate}
Duration: ${duration?c} ms
Processed: ${processed}
Inserted: ${inserted}
Updated: ${updated}
Skipped: ${skipped}
Failed: ${failed}
Successful imports: ${successfulImports}
Failed imports: ${failedImports}
<#if errors?has_content>

Errors:
<#list errors?keys as key>
${key}:
<#list errors[key] as error>
- ${error}
</#list>
</#list>
</#if>
<#include "/common/footer.ftl">
