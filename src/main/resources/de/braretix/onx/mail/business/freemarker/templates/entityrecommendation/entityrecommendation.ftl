<#include "/common/header.ftl">
${subject}

${recommender} recommends ${entity.name} (${entity.type}) to you: <@url token="ENTITY" params=[entity.id]/>
${recommender}'s profile: <@url token="PROFILE" params=[recommenderId]/>

${recommendationMessage}
<#list contents as content>

<#if content.headline?has_content>${content.headline}
</#if><@userhtml html=content.htmlContent/>
</#list>
<#include "/common/footer.ftl">
