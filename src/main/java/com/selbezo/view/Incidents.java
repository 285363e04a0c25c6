/*
 * Keeps one user's incidents as rows read from the database and turns a chosen row into an
 * IncidentView. The username must be set before the list setter, which loads rows whenever it
 * receives a null or empty list. getCurrentIncident then reads that list by position and replaces
 * the stored current incident each time.
 */
package com.selbezo.view;

import com.selbezo.db.DBIncidents;

import java.sql.ResultSet;
import java.util.ArrayList;

import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.beanutils.RowSetDynaClass;
import org.apache.log4j.Logger;

public class Incidents {
    ArrayList IncidentList;
    IncidentView CurrentIncident;
    String username;
    private static final Logger IncidentsLogger = Logger.getLogger("View." + Incidents.class.getName());

   
    public ArrayList getIncidentList() {
        return IncidentList;
    }

    /**
     * A non-empty list is kept as given; a null or empty one triggers a load for the current
     * username, and on failure the list stays empty.
     */
    public void setIncidentList(ArrayList IncidentList) {
        this.IncidentList = IncidentList;
        if((this.IncidentList==null)||this.IncidentList.isEmpty()){
            if(this.IncidentList==null)
                this.IncidentList = new ArrayList();
            try{  
                DBIncidents DBI = new DBIncidents();
                DBI.setUsername(username);
                ResultSet rs = DBI.getIncidentDisplayList();
                RowSetDynaClass rsdc = new RowSetDynaClass(rs);
                // RowSetDynaClass has already copied the rows into memory, so closing the
                // connection here leaves them readable.
                rs.getStatement().getConnection().close();
                this.IncidentList = new ArrayList(rsdc.getRows());
                }
                catch(Exception e){
                    IncidentsLogger.fatal("Database error",e);
                }
            }
    }
    public IncidentView getCurrentIncident(int Index){
        // the list holds the rows of the incident query as dynamic beans
        DynaBean Row = (DynaBean)IncidentList.get(Index);
        // A bad index or an unloaded list throws IndexOutOfBoundsException; String.valueOf accepts
        // any column type for the number, while the other three columns must be strings.
        CurrentIncident = new IncidentView(String.valueOf(Row.get("incident_number")),
            (String)Row.get("raised"), (String)Row.get("incident_type"), (String)Row.get("title"));
        return CurrentIncident;
    }
    public void setCurrentIncident(IncidentView CurrentIncident){
        this.CurrentIncident=CurrentIncident;
     
    }


    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
