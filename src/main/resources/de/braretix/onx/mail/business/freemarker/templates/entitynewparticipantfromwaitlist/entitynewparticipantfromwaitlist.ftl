<#include "/common/header.ftl">
${subject}

A place became free: you moved from the waiting list to the participants of ${entity.name} (${entity.type}).
<@url token="ENTITY" params=[entity.id]/>
<#include "/common/footer.ftl">
