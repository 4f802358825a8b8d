<#include "/common/header_html.ftl">
<p>A place became free: you moved from the waiting list to the participants of
<@url token="ENTITY" params=[entity.id]; entityUrl><@link href=entityUrl text=entity.name/></@url> (${entity.type?html}).</p>
<#include "/common/footer_html.ftl">
