/*
 * Handles a login by looking up the submitted user name, ignoring case, in Operator joined with
 * UserRole. A match stores the user name, screen name and role description in the session and
 * forwards to "success". A missing row, a database error or a null user name all forward to
 * "failure", because the three values stay null.
 */
package com.selbezo.control;

import com.selbezo.db.DBQuery;
import com.selbezo.view.LoginForm;

import java.sql.ResultSet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class LoginAction extends Action {
	private static final Logger LoginLogger = Logger.getLogger("Control." + LoginAction.class.getName());

    public ActionForward execute(ActionMapping mapping, ActionForm form,
        HttpServletRequest request, HttpServletResponse response)
        throws Exception {
		//Extract attributes we will need
		String session_username = null;
		String session_screenname = null;
		String session_role = null;
		HttpSession session = request.getSession();
		LoginForm LoginForm = (LoginForm) form;
		ActionForward retValue;
		String UserName = LoginForm.getUsername();
		DBQuery dbq = null;
		try {
			dbq = new DBQuery();
			// quotes are doubled so the user name cannot break out of the SQL literal
			String UserIdQuery = "SELECT USERNAME \"user_name\", "
				+ "ScreenName \"fname\", "
				+ "Description \"role\" "
				+ "FROM Operator, UserRole "
				+ "WHERE UPPER(Username) = UPPER('"
				+ (UserName == null ? null : UserName.replace("'", "''")) + "')"
				+ " AND UserRole.RoleId = Operator.RoleId";
			// Only the first row is read, so if several operators share a name that differs only
			// in case, one of them is taken.
			ResultSet ResSet = dbq.Execute(UserIdQuery);
				if (ResSet.next()) {
					session_username = ResSet.getString("user_name");
					session_screenname = ResSet.getString("fname");
					session_role = ResSet.getString("role");
				}
		} catch(Exception e) {   
			// The error is logged and swallowed, so the request falls through to the role check
			// below as a failed login.
			LoginLogger.fatal("DB Error:" + e.toString());
		} finally {
			// dbq is null when the DBQuery constructor itself threw, so there is nothing to close;
			// otherwise the connection is closed even after a query error.
			if (dbq != null) dbq.Close();
		}
		
		// Role is the deciding value: a matched operator whose role description is null is also
		// rejected.
		if (session_role == null) {	    	
			retValue = mapping.findForward("failure");
		} else { 
			retValue = mapping.findForward("success");
			// "username" is the attribute IncidentAction reads later to find the user's incidents.
			session.setAttribute("username",session_username);
			session.setAttribute("fullName",session_screenname);
			session.setAttribute("role",session_role);
		}

		return retValue;
	}
}
