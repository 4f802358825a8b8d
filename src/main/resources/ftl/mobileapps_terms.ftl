<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>${legalAgreementHeader?html}</title>
<link rel="icon" type="${favIconImageType?html}" href="${favIconUrl?html}">
</head>
<body>
<h1>${legalAgreementHeader?html}</h1>
<div>${legalAgreementText}</div>
</body>
</html>
