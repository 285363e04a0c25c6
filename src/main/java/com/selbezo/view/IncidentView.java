/*
 * Holds one incident row as four display strings, built by Incidents from query results and read
 * or changed through plain getters and setters; serializable, so instances can be written out with
 * whatever holds them.
 */
package com.selbezo.view;

import java.io.Serializable;

public class IncidentView implements Serializable {

     String incident_number;
     String raised;
     String title;
     String incident_type;
     
    /**
     * Arguments come as number, raised, type, title, which differs from the field order; callers
     * must pass the type third and the title fourth.
     */
    public IncidentView(String IncNo, String Rsd, String IncTyp, String Ttl) {
        super();
        this.incident_number=IncNo;
        this.raised=Rsd;
        this.title=Ttl;
        this.incident_type=IncTyp;
    }

    public String getIncident_number() {
        return incident_number;
    }

    public void setIncident_number(String incident_number) {
        this.incident_number = incident_number;
    }

    public String getIncident_type() {
        return incident_type;
    }

    public void setIncident_type(String incident_type) {
        this.incident_type = incident_type;
    }

    public String getRaised() {
        return raised;
    }

    public void setRaised(String raised) {
        this.raised = raised;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
