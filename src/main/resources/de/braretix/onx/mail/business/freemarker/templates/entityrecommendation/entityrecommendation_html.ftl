<#include "/common/header_html.ftl">
<p><@url token="PROFILE" params=[recommenderId]; profile><@link href=profile text=recommender/></@url> recommends
<@url token="ENTITY" params=[entity.id]; entityUrl><@link href=entityUrl text=entity.name/></@url> (${entity.type?html}) to you.</p>
<p><@escape value=recommendationMessage br=true/></p>
<#list contents as content>
<#if content.headline?has_content><h2>${content.headline?html}</h2></#if>
<div><@userhtml html=content.htmlContent/></div>
</#list>
<#include "/common/footer_html.ftl">
