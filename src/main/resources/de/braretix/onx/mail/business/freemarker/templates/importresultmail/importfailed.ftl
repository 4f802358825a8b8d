<#include "/common/header.ftl">
${subject}

The import ended with an error at ${endDate}:
${error}
<#include "/common/footer.ftl">
