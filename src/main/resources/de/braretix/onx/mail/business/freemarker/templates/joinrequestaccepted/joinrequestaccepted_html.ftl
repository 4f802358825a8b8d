<#include "/common/header_html.ftl">
<p><@url token="PROFILE" params=[senderId]; profile><@link href=profile text=senderName/></@url> accepted your request to join
<@url token="ENTITY" params=[entity.id]; entityUrl><@link href=entityUrl text=entity.name/></@url> (${entity.type?html}).</p>
<#include "/common/footer_html.ftl">
