/*
 * Struts ActionForm subclass that adds no fields or behaviour.
 */
package com.selbezo.view;

import org.apache.struts.action.ActionForm;

public class IncidentsFormBean extends ActionForm {
}
