<#-- The LESS of a theme: each attribute of the theme and each computed header value as a LESS variable; the page gets
     each attribute as a custom property of its root (var(--name)), which the compiled CSS keeps. -->
// Theme ${id}
<#list .data_model?keys?sort as name>
<#if name != "id" && name != "responsiveHeaderVars" && .data_model[name]?has_content>
@${name}: ${.data_model[name]};
</#if>
</#list>
<#list responsiveHeaderVars?values as variable>
@${variable.name}: ${variable.value};
</#list>
.custom-property(@name; @value) { @{name}: @value; }
:root {
<#list .data_model?keys?sort as name>
<#if name != "id" && name != "responsiveHeaderVars" && .data_model[name]?has_content>
  .custom-property(~"--${name}"; @${name});
</#if>
</#list>
}
