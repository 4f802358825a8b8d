<#include "/common/header_html.ftl">
<p>The import ended with an error at ${endDate?html}:</p>
<p><@escape value=error br=true/></p>
<#include "/common/footer_html.ftl">
