<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>Logged in</title>
</head>
<body>
<h1>You are logged in</h1>
<p><a href="/">Continue</a></p>
</body>
</html>
