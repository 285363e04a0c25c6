<html>
<head><title>Incidents</title></head>
<body><p>No incidents match your filter.</p></body>
</html>
