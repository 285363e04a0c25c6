package com.selbezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Timestamp;

import org.junit.BeforeClass;
import org.junit.Test;

// Runs against the app that failsafe's pre-integration-test phase starts in Jetty, on the database it uses.
// It empties the tables that it fills: run it on a test database.
public class AppIT {
    static final String APP = "http://localhost:8080/";
    static final HttpClient client = HttpClient.newHttpClient();
    static Connection db;

    @BeforeClass
    public static void insertRows() throws Exception {
        db = DriverManager.getConnection(System.getProperty("db.url", "jdbc:postgresql://localhost:5432/tix"),
            System.getProperty("db.user", "tix"), System.getProperty("db.password", "tix"));
        for (String table : new String[] {"IncidentFilter", "Incident", "Operator", "UserRole", "ReportingGroup"})
            update("DELETE FROM " + table);
        update("INSERT INTO UserRole (RoleId, Description) VALUES (?, ?)", 1, "Controller");
        for (String user : new String[] {"ALICE", "BOB"})
            update("INSERT INTO Operator (Username, ScreenName, Password, RoleId)"
                + " VALUES (?, ?, encode(sha256(convert_to(?, 'UTF8')), 'hex'), ?)", user, user, "secret", 1);
        update("INSERT INTO ReportingGroup (ReportingGroupId, Description) VALUES (?, ?)", 1, "North Control");
        incident("Broken rail", "Track", "Open");
    }

    static void incident(String title, String type, String state) throws Exception {
        update("INSERT INTO Incident (created, Title, IncidentTypeId, OpStateId, ReportingGroupId)"
            + " VALUES (?, ?, (SELECT IncidentTypeId FROM IncidentType WHERE Description = ?),"
            + " (SELECT OpStateId FROM OpState WHERE Description = ?), ?)",
            Timestamp.valueOf("2026-03-04 05:06:00"), title, type, state, 1);
    }

    static void update(String sql, Object... values) throws Exception {
        try (PreparedStatement st = db.prepareStatement(sql)) {
            for (int i = 0; i < values.length; i++)
                st.setObject(i + 1, values[i]);
            st.executeUpdate();
        }
    }

    static String send(String path, String form) throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(APP + path));
        if (form != null)
            request.header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString(form));
        HttpResponse<String> response = client.send(request.build(), HttpResponse.BodyHandlers.ofString());
        assertEquals(200, response.statusCode());
        return response.body();
    }

    @Test
    public void loginPageListsOperators() throws Exception {
        String page = send("", null);
        assertTrue(page, page.contains("<option value=\"ALICE\">ALICE</option>"));
        assertTrue(page, page.contains("<option value=\"BOB\">BOB</option>"));
        assertTrue(page, page.contains("name=\"password\""));
    }

    static String login(String user, String password) throws Exception {
        return send("login.do", "username=" + user + "&password=" + password);
    }

    @Test
    public void loginChecksUserAndPassword() throws Exception {
        String incidents = login("alice", "secret");
        assertTrue(incidents, incidents.contains("<th>Title</th>") && incidents.contains("Broken rail"));
        String wrong = login("ALICE", "wrong");
        assertTrue(wrong, wrong.contains("Wrong password.") && wrong.contains("name=\"password\""));
        String unknown = login("NOBODY", "secret");
        assertTrue(unknown, unknown.contains("Unknown user name.") && unknown.contains("name=\"password\""));
    }
}
