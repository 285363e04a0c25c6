/*
 * Wraps one JDBC connection taken from the JNDI data source "java:comp/env/jdbc/TiXdb". The
 * connection is opened by the field initializers during construction, which is why the empty
 * constructor declares their exceptions. Execute runs read-only scrollable queries: by default
 * they share one Statement, so each new query closes the previous ResultSet. With nesting on, each
 * query gets its own statement. Close ends the instance's use.
 */
package com.selbezo.db;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import org.apache.log4j.Logger;

public class DBQuery {
	InitialContext m_InitialContext = new InitialContext();
	DataSource m_DataSource = (DataSource) 
		m_InitialContext.lookup("java:comp/env/jdbc/TiXdb");
	Connection m_Connection = m_DataSource.getConnection();
	Statement m_Statement =
		m_Connection.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,
									 ResultSet.CONCUR_READ_ONLY);
	/**
	 * Nesting must be switched on before running a query while an earlier ResultSet is still being
	 * read.
	 */
	boolean m_AllowNesting = false;
	ArrayList m_Statements = new ArrayList();
	private static final Logger QueryLogger =
		Logger.getLogger("Database." + DBQuery.class);

	public DBQuery() throws SQLException, NamingException {
	}

	public ResultSet Execute(String stmnt) throws SQLException {
		QueryLogger.info("In DBQuery::Execute "
			+ (m_AllowNesting ? "NESTED" : ""));
		QueryLogger.debug(stmnt);
		Statement st;
		if (m_AllowNesting) {
			st =
				m_Connection.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,
											 ResultSet.CONCUR_READ_ONLY);
			// The extra statements are kept in this list; they are released when Close closes the
			// connection.
			m_Statements.add(st);
		} else {
			st = m_Statement;
		}
		ResultSet Reslt = st.executeQuery(stmnt);
		QueryLogger.info("Exiting DBQuery::Execute\n");
		return Reslt;
	}

	public void Close() throws SQLException, NamingException {
		// Closing the connection also closes its statements and any open result sets, so callers
		// must finish reading first.
		m_Connection.close();
		m_InitialContext.close();
	}

	public void setAllowNesting(boolean allow)
	{
		m_AllowNesting = allow;
	}

	public void Commit() throws SQLException {
		m_Connection.commit();
	}
}
