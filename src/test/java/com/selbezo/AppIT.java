/*
 * Seeds the database over JDBC with operators, incidents and per-user filters, then drives the
 * running web app over HTTP and checks the returned HTML. insertRows runs once before all tests
 * and opens the static connection that update, incident and connections share, while send and
 * login wrap the HTTP client. Each test logs in as a user whose filter row, or lack of one,
 * decides which seeded incidents must appear. The last test checks that requests leave the
 * database's session count where it started.
 */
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
import java.sql.ResultSet;
import java.sql.Timestamp;

import org.junit.BeforeClass;
import org.junit.Test;

// Runs against the app that failsafe's pre-integration-test phase starts in Jetty, on the database it uses.
// It empties the tables that it fills: run it on a test database.
public class AppIT {
    /**
     * Paths given to send are appended to this base URL, so the empty path fetches the login page.
     */
    static final String APP = "http://localhost:8080/";
    static final HttpClient client = HttpClient.newHttpClient();
    static Connection db;

    @BeforeClass
    public static void insertRows() throws Exception {
        // URL, user and password come from system properties, falling back to a local tix
        // database.
        db = DriverManager.getConnection(System.getProperty("db.url", "jdbc:postgresql://localhost:5432/tix"),
            System.getProperty("db.user", "tix"), System.getProperty("db.password", "tix"));
        // Rows that name an operator, role or group are deleted before the operators, roles and
        // groups themselves.
        for (String table : new String[] {"IncidentFilter", "Incident", "Operator", "UserRole", "ReportingGroup"})
            update("DELETE FROM " + table);
        update("INSERT INTO UserRole (RoleId, Description) VALUES (?, ?)", 1, "Controller");
        // Every operator gets the password secret, hashed in SQL the way PasswordEncoder hashes
        // it, so logging in with secret matches.
        for (String user : new String[] {"ALICE", "BOB", "OPEN", "BOTH", "TYPES", "EVERY", "NONE"})
            update("INSERT INTO Operator (Username, ScreenName, Password, RoleId)"
                + " VALUES (?, ?, encode(sha256(convert_to(?, 'UTF8')), 'hex'), ?)", user, user, "secret", 1);
        update("INSERT INTO ReportingGroup (ReportingGroupId, Description) VALUES (?, ?)", 1, "North Control");
        // Three Open and one Closed, two Track, one Signals and one Staff: the filter tests count
        // on this mix.
        incident("Broken rail", "Track", "Open");
        incident("Rail bent", "Track", "Closed");
        incident("Signal failure", "Signals", "Open");
        incident("Staff assault", "Staff", "Open");
        // OnOpState or OnType switches a filter on and the flag columns choose what passes; BOB
        // has no row and sees everything.
        update("INSERT INTO IncidentFilter (Username, OnOpState, OpStateOpen) VALUES (?, ?, ?)", "OPEN", 1, 1);
        update("INSERT INTO IncidentFilter (Username, OnOpState, OpStateOpen, OpStateClosed) VALUES (?, ?, ?, ?)",
            "BOTH", 1, 1, 1);
        update("INSERT INTO IncidentFilter (Username, OnType, Track, Signals) VALUES (?, ?, ?, ?)", "TYPES", 1, 1, 1);
        update("INSERT INTO IncidentFilter (Username, OnType, EveryType, Track) VALUES (?, ?, ?, ?)", "EVERY", 1, 1, 1);
        update("INSERT INTO IncidentFilter (Username, OnType, Weather) VALUES (?, ?, ?)", "NONE", 1, 1);
    }

    /**
     * Type and state ids are looked up by description, so IncidentType and OpState must already
     * hold those rows, and they are never emptied here. The fixed time is the one the unfiltered
     * test expects on screen.
     */
    static void incident(String title, String type, String state) throws Exception {
        update("INSERT INTO Incident (created, Title, IncidentTypeId, OpStateId, ReportingGroupId)"
            + " VALUES (?, ?, (SELECT IncidentTypeId FROM IncidentType WHERE Description = ?),"
            + " (SELECT OpStateId FROM OpState WHERE Description = ?), ?)",
            Timestamp.valueOf("2026-03-04 05:06:00"), title, type, state, 1);
    }

    static void update(String sql, Object... values) throws Exception {
        try (PreparedStatement st = db.prepareStatement(sql)) {
            // JDBC parameters are 1-based, so values[0] binds to the first placeholder.
            for (int i = 0; i < values.length; i++)
                st.setObject(i + 1, values[i]);
            st.executeUpdate();
        }
    }

    static String send(String path, String form) throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(APP + path));
        // A null form sends a GET; otherwise the form is POSTed as URL-encoded text.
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
        // Values are not URL-encoded, so they must not contain characters such as & or =.
        return send("login.do", "username=" + user + "&password=" + password);
    }

    @Test
    public void loginChecksUserAndPassword() throws Exception {
        // Lower-case alice must still log in as ALICE, so the user lookup cannot be
        // case-sensitive.
        String incidents = login("alice", "secret");
        assertTrue(incidents, incidents.contains("<th>Title</th>") && incidents.contains("Broken rail"));
        String wrong = login("ALICE", "wrong");
        assertTrue(wrong, wrong.contains("Wrong password.") && wrong.contains("name=\"password\""));
        String unknown = login("NOBODY", "secret");
        assertTrue(unknown, unknown.contains("Unknown user name.") && unknown.contains("name=\"password\""));
    }

    static void assertShows(String page, boolean shown, String... titles) {
        for (String title : titles)
            assertEquals(title + " in " + page, shown, page.contains("<td>" + title + "</td>"));
    }

    @Test
    public void withoutFilterEveryIncidentShowsWithItsRaisedTime() throws Exception {
        String page = login("BOB", "secret");
        assertShows(page, true, "Broken rail", "Rail bent", "Signal failure", "Staff assault", "05:06 04-03-26");
    }

    @Test
    public void opStateFilterShowsOnlyFlaggedStates() throws Exception {
        String open = login("OPEN", "secret");
        // OPEN flags only the Open state, which hides the Closed Rail bent; BOTH flags both states
        // and hides nothing.
        assertShows(open, true, "Broken rail", "Signal failure", "Staff assault");
        assertShows(open, false, "Rail bent");
        assertShows(login("BOTH", "secret"), true, "Broken rail", "Rail bent", "Signal failure", "Staff assault");
    }

    @Test
    public void typeFilterShowsOnlyFlaggedTypes() throws Exception {
        String types = login("TYPES", "secret");
        // TYPES flags Track and Signals, which hides Staff assault; EVERY sets EveryType, which
        // lets Staff through even though only Track is flagged.
        assertShows(types, true, "Broken rail", "Rail bent", "Signal failure");
        assertShows(types, false, "Staff assault");
        assertShows(login("EVERY", "secret"), true, "Broken rail", "Rail bent", "Signal failure", "Staff assault");
    }

    @Test
    public void filterThatLetsNothingThroughGivesNoIncidentsPage() throws Exception {
        String page = login("NONE", "secret");
        // NONE flags only Weather, and no seeded incident has that type.
        assertTrue(page, page.contains("No incidents match your filter."));
    }

    static int connections() throws Exception {
        // The count includes the test's own connection, so only a change between two readings
        // matters.
        try (ResultSet rs = db.createStatement().executeQuery("SELECT count(*) FROM pg_stat_activity"
                + " WHERE datname = current_database()")) {
            rs.next();
            return rs.getInt(1);
        }
    }

    @Test
    public void loginAndIncidentListCloseTheirConnections() throws Exception {
        int before = connections();
        login("BOB", "wrong");
        login("BOB", "secret");
        // This post has no password field and must also give back any connection it takes.
        send("login.do", "username=BOB");
        // Polls at most 20 times, 100 ms apart (about 2 s), because connections may be released
        // after the response arrives.
        for (int wait = 0; wait < 20 && connections() > before; wait++)
            Thread.sleep(100);
        assertEquals(before, connections());
    }
}
