/*
 * Struts form for the login page. reset reads every operator name into the request attribute
 * "userlist", and validate checks the entered name and password against the OPERATOR table.
 * Failures become global errors keyed bad.username, bad.password or unverifiable.username, so an
 * empty error set means the credentials matched. Each method opens its own DBQuery and closes it
 * on both the normal and the failing path.
 */
package com.selbezo.view;

import com.selbezo.db.DBQuery;
import com.selbezo.util.PasswordEncoder;

import java.sql.ResultSet;
import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

public class LoginForm extends ActionForm {

    String username;
    String password;
    ArrayList userlist;
    private static final Logger loginformLogger = Logger.getLogger("View." + LoginForm.class.getName());
    
    public String getPassword() {
        return password;
    }

    
    public void setPassword(String password) {
        this.password = password;
    }

    
    public String getUsername() {
        return username;
    }

    
    public void setUsername(String username) {
        this.username = username;
    }

    
    public ActionErrors validate(ActionMapping actionMapping, HttpServletRequest httpServletRequest) {
        ActionErrors retValue = new ActionErrors();
        DBQuery dbq = null;
        try{
            dbq = new DBQuery(); 
            String PasswordValidationQuery = "SELECT USERNAME \"user_name\", PASSWORD \"password\" FROM OPERATOR";
            ResultSet rs = dbq.Execute(PasswordValidationQuery);
            boolean found = false;
            // Stops at the first name that matches ignoring case, leaving the cursor on that row
            // so its password can be read below; a null entered username never matches.
            while(!found && rs.next())
                found = rs.getString("user_name").equalsIgnoreCase(username);
            if(!found)
                retValue.add(ActionErrors.GLOBAL_ERROR, new ActionError("bad.username"));
            else{
                String DBPassword = rs.getString("password");
                // The entered password is encoded and compared with the stored value; a missing
                // stored value counts as a mismatch.
                if(DBPassword == null || !PasswordEncoder.encrypt(password).equals(DBPassword))    
                    retValue.add(ActionErrors.GLOBAL_ERROR, new ActionError("bad.password"));
             }
            dbq.Close();
            }
          catch(Exception e){
              loginformLogger.fatal("DB Error:"+e.toString());
              // A database failure still adds an error, so the login is rejected instead of
              // passing with no errors.
              retValue.add(ActionErrors.GLOBAL_ERROR, new ActionError("unverifiable.username"));          
              close(dbq);
          }
          return retValue;
    }

    
    /**
     * Rebuilds the name list on every reset; if the query fails, the request attribute is not set
     * and userlist may hold a previous or partly built list.
     */
    public void reset(ActionMapping actionMapping, HttpServletRequest httpServletRequest) 
    {
        DBQuery dbq = null;
        try{
        dbq = new DBQuery(); 
        String GetUsersQuery = "SELECT USERNAME \"user_name\" FROM OPERATOR";
        ResultSet rs = dbq.Execute(GetUsersQuery);
        userlist = new ArrayList();
        while(rs.next())
            userlist.add(rs.getString("user_name"));
        httpServletRequest.setAttribute("userlist", userlist);
        dbq.Close();
        
        }
        catch(Exception e){
            loginformLogger.fatal("DB Error:"+e.toString());
            close(dbq);
        }
    }

    // releases the connection of a query that failed part way
    private static void close(DBQuery dbq) {
        try{
            if(dbq != null)
                dbq.Close();
        }
        catch(Exception e){
            loginformLogger.fatal("DB Error:"+e.toString());
        }
    }


    public ArrayList getUserlist() {
        return userlist;
    }

    public void setUserlist(ArrayList userlist) {
        this.userlist = userlist;
    }

}
