<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<html>
<head><title>Incidents</title></head>
<body>
<table border="1">
  <tr><th>Number</th><th>Raised</th><th>Type</th><th>Title</th><th>State</th><th>Reporting group</th></tr>
  <logic:iterate id="inc" name="IncTable">
  <tr>
    <td><bean:write name="inc" property="incident_number"/></td>
    <td><bean:write name="inc" property="raised"/></td>
    <td><bean:write name="inc" property="incident_type"/></td>
    <td><bean:write name="inc" property="title"/></td>
    <td><bean:write name="inc" property="op_state"/></td>
    <td><bean:write name="inc" property="reporting_group"/></td>
  </tr>
  </logic:iterate>
</table>
</body>
</html>
