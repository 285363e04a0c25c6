<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<html:html>
<head><title>Log in</title></head>
<body>
<html:errors/>
<html:form action="/login">
  User: <html:select property="username"><html:options name="userlist"/></html:select>
  Password: <html:password property="password"/>
  <html:submit value="Log in"/>
</html:form>
</body>
</html:html>
