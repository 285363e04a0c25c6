/*
 * Builds and runs the incident listing for one user. It reads that user's IncidentFilter row,
 * turns its flags into extra AND clauses on operational state and incident type, and can add count
 * columns for links to a given service or issue. Callers set username and the related ids, then
 * call getIncidentDisplayList, which rebuilds and re-runs both queries on every call. Both queries
 * run on the single DBQuery opened by the constructor.
 */
package com.selbezo.db;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.log4j.Logger;

public class DBIncidents {
	private DBQuery dbQuery;
	private ResultSet IncidentDisplayList;
	private String username;
	/**
	 * A value of zero or less means no count column is added for that link.
	 */
	private int relatedServiceId = 0;
	private int relatedIssueId = 0;
	private static final Logger DBILogger =
		Logger.getLogger("Database." + DBIncidents.class);
	

	/**
	 * If the connection cannot be opened, the failure is only logged and dbQuery stays null.
	 */
	public DBIncidents() {
		try {
			dbQuery = new DBQuery();
		} catch (Exception e) {
			DBILogger.fatal("exception from DBQuery",e);
		}
	}
	
	public ResultSet getIncidentDisplayList() {
		setIncidentDisplayList();
		return IncidentDisplayList;
	}

	private void setIncidentDisplayList() {
		// quotes are doubled so the user name cannot break out of the SQL literal
		String filterstmnt =
			"SELECT OnTitle on_title,TitlePattern title_pattern,"
			+ "OnType on_type,EveryType every_type,Communication t_communication,"
			+ "Control t_control,Electrification t_electrification,"
			+ "Intrusion t_intrusion,Maintenance t_maintenance,"
			+ "NearMiss t_near_miss,Passenger t_passenger,"
			+ "PublicIncident t_public,Signals t_signals,"
			+ "Staff t_staff,Structure t_structure,"
			+ "Track t_track,Train t_train,Weather t_weather,"
			+ "OnOpState on_op_state,OpStateOpen s_open,"
			+ "OpStateClosed s_closed "
			+ "FROM IncidentFilter "
			+ "WHERE Username=UPPER('"
			+ (username == null ? null : username.replace("'", "''")) + "')";
		String basestmnt = "SELECT "
			+ "inc.IncidentNumber incident_number,"
			+ "to_char(inc.created,'HH24:MI DD-MM-YY') raised,"
			+ "it.Description incident_type,inc.Title title,"
			+ "op.Description op_state,rg.Description reporting_group ";
		// Holds only " AND (...)" fragments, appended after the join conditions; when it stays
		// empty, every incident is listed.
		String filter = "";
		
		try {
			ResultSet fset = dbQuery.Execute(filterstmnt);
			// For example, relatedServiceId 7 adds a related_services column counting
			// Service_Incident rows with a_ServiceId = 7 for each incident, which is zero for
			// unlinked ones.
			if (relatedServiceId > 0) {
				basestmnt += ", "
					+ "(SELECT count(*) FROM Service_Incident si "
					+ "    WHERE inc.IncidentNumber = si.IncidentNumber "
					+ "     AND si.a_ServiceId = " + Integer.toString(relatedServiceId) + ") "
					+ "related_services ";
			}
			if (relatedIssueId > 0) { 
				basestmnt += ", (SELECT count(*) FROM Incident_Issue si "
					+ "    WHERE si.IncidentNumber = inc.IncidentNumber "
					+ "     AND si.IssueId = " + Integer.toString(relatedIssueId) + ") "
					+ "related_issues ";
			}
			// Each extra column starts with ", ", so the column list stays valid whichever counts
			// were added before FROM.
			basestmnt += "FROM Incident inc,"
				+ "IncidentType it, ReportingGroup rg, OpState op "
				+ "WHERE inc.IncidentTypeId = it.IncidentTypeId AND "
				+ "  inc.ReportingGroupId = rg.ReportingGroupId AND "
				+ "  inc.OpStateId = op.OpStateId ";
				
			// With no filter row for the user, no clauses are added and all incidents are
			// returned.
			if (fset.next()) {
				// For example, s_open true and s_closed 1 give " AND (op.Description='Open' OR
				// op.Description='Closed')"; with neither set, no state clause is added at all.
				if (fset.getBoolean("on_op_state")) {
					// create a where clause entry for the op state
					// filter on just open and closed
					String fltr = "";
					if (fset.getBoolean("s_open")) {
						fltr += "op.Description='Open'";
					}
					// s_closed is read as an integer, and any positive value counts as set.
					if (fset.getInt("s_closed") > 0) {
						if (fltr.length() > 0) fltr += " OR ";
						fltr += "op.Description='Closed'";
					}
					if (fltr.length() > 0) filter += " AND (" + fltr +")";
				}
				// Types are filtered only when type filtering is on and "every type" is off.
				if (fset.getBoolean("on_type") && !fset.getBoolean("every_type")) {
					String trfltr = "";
					if (fset.getBoolean("t_communication")) {
						if (trfltr.length() > 0) trfltr += " OR ";
						trfltr += "it.Description='Communication'";
					}
					if (fset.getBoolean("t_control")) {
						if (trfltr.length() > 0) trfltr += " OR ";
						trfltr += "it.Description='Control'";
					}
					if (fset.getBoolean("t_electrification")) {
						if (trfltr.length() > 0) trfltr += " OR ";
						trfltr += "it.Description='Electrification'";
					}
					if (fset.getBoolean("t_intrusion")) {
						if (trfltr.length() > 0) trfltr += " OR ";
						trfltr += "it.Description='Intrusion'";
					}
					if (fset.getBoolean("t_maintenance")) {
						if (trfltr.length() > 0) trfltr += " OR ";
						trfltr += "it.Description='Maintenance'";
					}
					if (fset.getBoolean("t_near_miss")) {
						if (trfltr.length() > 0) trfltr += " OR ";
						trfltr += "it.Description='NearMiss'";
					}
					if (fset.getBoolean("t_passenger")) {
						if (trfltr.length() > 0) trfltr += " OR ";
						trfltr += "it.Description='Passenger'";
					}
					if (fset.getBoolean("t_public")) {
						if (trfltr.length() > 0) trfltr += " OR ";
						trfltr += "it.Description='Public'";
					}
					if (fset.getBoolean("t_signals")) {
						if (trfltr.length() > 0) trfltr += " OR ";
						trfltr += "it.Description='Signals'";
					}
					if (fset.getBoolean("t_staff")) {
						if (trfltr.length() > 0) trfltr += " OR ";
						trfltr += "it.Description='Staff'";
					}
					if (fset.getBoolean("t_structure")) {
						if (trfltr.length() > 0) trfltr += " OR ";
						trfltr += "it.Description='Structure'";
					}
					if (fset.getBoolean("t_track")) {
						if (trfltr.length() > 0) trfltr += " OR ";
						trfltr += "it.Description='Track'";
					}
					if (fset.getBoolean("t_train")) {
						if (trfltr.length() > 0) trfltr += " OR ";
						trfltr += "it.Description='Train'";
					}
					if (fset.getBoolean("t_weather")) {
						if (trfltr.length() > 0) trfltr += " OR ";
						trfltr += "it.Description='Weather'";
					}
					// For example, only t_signals and t_track set give " AND
					// (it.Description='Signals' OR it.Description='Track')"; with no type flag
					// set, no clause is added.
					if (trfltr.length() > 0) filter += " AND (" + trfltr + ")";
				}
			}
			// Both queries share DBQuery's one statement, so the filter result set is closed
			// before the same statement runs the listing.
			fset.close();
			// On success the connection stays open, because the caller still has to read this
			// ResultSet.
			IncidentDisplayList = dbQuery.Execute(basestmnt + filter);
		}
		catch (SQLException e) {
			// Only SQLException is caught. On such an error the connection is closed and
			// IncidentDisplayList keeps its previous value, which is null on the first call.
			DBILogger.fatal("exception from incident queries",e);
			try {
				dbQuery.Close();
			} catch (Exception ce) {
				DBILogger.fatal("exception from DBQuery",ce);
			}
		}
	}

	public int getRelatedIssueId() {
		return relatedIssueId;
	}

	public void setRelatedIssueId(int relatedIssueId) {
		this.relatedIssueId = relatedIssueId;
	}

	public int getRelatedServiceId() {
		return relatedServiceId;
	}

	public void setRelatedServiceId(int relatedServiceId) {
		this.relatedServiceId = relatedServiceId;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}
}
