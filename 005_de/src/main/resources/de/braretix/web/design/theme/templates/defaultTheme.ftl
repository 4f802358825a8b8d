<#-- The LESS of a theme: each attribute of the theme and each computed header value as a LESS variable. -->
// Theme ${id}
<#list .data_model?keys?sort as name>
<#if name != "id" && name != "responsiveHeaderVars" && .data_model[name]?has_content>
@${name}: ${.data_model[name]};
</#if>
</#list>
<#list responsiveHeaderVars?values as variable>
@${variable.name}: ${variable.value};
</#list>
