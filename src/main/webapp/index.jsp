<%@ page contentType="text/html; charset=UTF-8" %>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>ActiveXML peer</title>
<script type="text/javascript" src="activexml/activexml.nocache.js"></script>
</head>
<body>
<h1>ActiveXML peer <span id="lPeerName"></span></h1>
<p><a href="axml?start">Start</a> | <a href="axml?stop">Stop</a></p>
<div id="div.Errors"></div>
<div id="div.Reload"></div>
<h3>Activate a service call</h3>
<div id="div.ActivateSc"></div>
<h3>Evaluate a node</h3>
<div id="div.EvaluateNode"></div>
<h3>Evaluate a document</h3>
<div id="div.Evaluate"></div>
<h3>Optimize and evaluate a document</h3>
<div id="div.OptimizeEvaluate"></div>
<h3>Optimize a document</h3>
<div id="div.Optimize"></div>
<h3>Documents in progress on <span id="lPeerName1"></span></h3>
<div id="div.Progress"></div>
<div id="div.History"></div>
</body>
</html>
