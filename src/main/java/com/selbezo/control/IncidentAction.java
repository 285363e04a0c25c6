/*
 * Loads the incident list for the user stored in the session by an earlier login, through an
 * Incidents view object. A non-empty list is placed in the session as "IncTable" for the next page
 * and forwards to "success". A null or empty list forwards to "failure" and leaves the session
 * unchanged.
 */
package com.selbezo.control;

import com.selbezo.view.Incidents;
import com.selbezo.view.IncidentsFormBean;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class IncidentAction extends Action {
	public ActionForward execute(ActionMapping mapping, ActionForm form,
		HttpServletRequest request, HttpServletResponse response)
		throws Exception {
		//Extract attributes we will need
		HttpSession session = request.getSession();
		IncidentsFormBean IncForm = (IncidentsFormBean) form;
		String username = (String) session.getAttribute("username");
		ActionForward retValue;
		Incidents Incs = new Incidents();
		Incs.setUsername(username);
		Incs.setIncidentList(null);
		ArrayList Inc = Incs.getIncidentList();

		if (Inc != null) {
			if (Inc.isEmpty()) {
				retValue = mapping.findForward("failure");
			} else { 
				// The list goes into the session rather than the request, so it stays available
				// after the forward until it is replaced by the next call.
				session.setAttribute("IncTable",Inc);
				retValue = mapping.findForward("success");				
			}
		} else 	{
				retValue = mapping.findForward("failure");
		}
		
		return retValue;
	}
}
