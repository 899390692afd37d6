/*
 * Runs JDBCJDBC against in-memory Derby databases: connect() opens one shared connection before
 * all tests, and the table tests create, fill, export, import and drop tables through it.
 * Connection tests check that %USER% and %PASSWORD% are replaced in the URL or the connect
 * properties, that a descriptor with an encoded password still connects, and that a failed
 * connection returns null with an indented report. Table and XML operations report errors into an
 * FmtIndentedStringBuffer using the given indent string and level, and return false.
 */
package org.renvotro.jdbc;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;
import java.util.TreeMap;

import org.junit.BeforeClass;
import org.junit.Test;
import org.renvotro.format.FmtCnv;
import org.renvotro.format.FmtIndentedStringBuffer;

/**
 * JDBC tables on an embedded Derby database in memory.
 */
public class JDBCTest {

  /**
   * Shared by every test, so tables created in one test stay in the jdbctest database for the
   * others.
   */
  private static Connection conn;

  private static JDBCDBDescriptor descriptor(String szURL) {
    // Only the URL is set; every other descriptor field keeps its default.
    JDBCDBDescriptor oDesc = new JDBCDBDescriptor();
    oDesc.szURL = szURL;
    return oDesc;
  }

  @BeforeClass
  public static void connect() {
    JDBCDBDescriptor oDesc = descriptor("jdbc:derby:memory:jdbctest;create=true");
    oDesc.szDriverClass = "org.apache.derby.jdbc.EmbeddedDriver";
    // Null buffer, empty indent and level 0: nothing is reported.
    conn = JDBCJDBC.obtainConnection(oDesc, null, null, 0);
    assertNotNull(conn);
  }

  @Test
  public void connectWithUserAndPasswordSubstituted() throws Exception {
    // Both placeholders are replaced in the URL.
    JDBCDBDescriptor oDesc = descriptor("jdbc:derby:memory:jdbctest;user=%USER%;password=%PASSWORD%");
    oDesc.szUser = "alice";
    oDesc.szPassword = "secret";
    Connection conn2 = JDBCJDBC.obtainConnection(oDesc, null, null, 0);
    assertEquals("alice", conn2.getMetaData().getUserName());
    conn2.close();

    oDesc = descriptor("jdbc:derby:memory:jdbctest");
    oDesc.szUser = "bob";
    // Base64 of the UTF-8 bytes, flagged as encoded; here the placeholders sit in the connect
    // properties, not the URL.
    oDesc.szPassword = FmtCnv.toBase64("pässword".getBytes("UTF-8"));
    oDesc.bPasswordEncoded = true;
    oDesc.propConnect = new Properties();
    oDesc.propConnect.setProperty("user", "%USER%");
    oDesc.propConnect.setProperty("password", "%PASSWORD%");
    conn2 = JDBCJDBC.obtainConnection(oDesc, null, null, 0);
    assertEquals("bob", conn2.getMetaData().getUserName());
    conn2.close();

    // a database that checks passwords gets a backslash in the properties' password as itself
    conn2 = DriverManager.getConnection("jdbc:derby:memory:authtest;create=true");
    // Turns on built-in authentication with one user whose password contains a backslash.
    CallableStatement cs = conn2.prepareCall("CALL SYSCS_UTIL.SYSCS_SET_DATABASE_PROPERTY(?, ?)");
    for (String[] aszProp : new String[][] {{"derby.authentication.provider", "BUILTIN"},
         {"derby.user.carol", "a\\b"}, {"derby.connection.requireAuthentication", "true"}}) {
      cs.setString(1, aszProp[0]);
      cs.setString(2, aszProp[1]);
      cs.execute();
    }
    conn2.close();
    try {
      DriverManager.getConnection("jdbc:derby:memory:authtest;shutdown=true;user=carol;password=a\\b");
    } catch (SQLException sqlE) {
      // shut down: the properties hold from the next boot
    }
    oDesc.szURL = "jdbc:derby:memory:authtest";
    oDesc.szUser = "carol";
    // The Java literal is three characters: a, backslash, b.
    oDesc.szPassword = "a\\b";
    // The descriptor is reused from the encoded case, so the flag must be cleared for the plain
    // password.
    oDesc.bPasswordEncoded = false;
    conn2 = JDBCJDBC.obtainConnection(oDesc, null, null, 0);
    assertNotNull(conn2);
    conn2.close();
  }

  @Test
  public void failingConnectionIsReported() {
    FmtIndentedStringBuffer szb = new FmtIndentedStringBuffer();
    // A null result plus a report that begins with the indent and a line of asterisks, has blank
    // lines, then the exception.
    assertNull(JDBCJDBC.obtainConnection(descriptor("jdbc:nosuch:db"), szb, ">", 1));
    String szText = szb.toString();
    assertTrue(szText, szText.startsWith(">**********\n"));
    assertTrue(szText, szText.contains("\n\n\n>java.sql.SQLException: No suitable driver"));
    // The report's indent is undone before returning.
    assertEquals(0, szb.getIndentStrings().size());
  }

  @Test
  public void keyValueTables() {
    // With a null catalog only schema and table are joined; an empty schema is skipped, giving
    // "C.T".
    String szTable = JDBCJDBC.buildTableName(null, "APP", "KV");
    assertEquals("APP.KV", szTable);
    assertEquals("C.T", JDBCJDBC.buildTableName("C", "", "T"));
    TreeMap<String, String> map = new TreeMap<String, String>();
    map.put("one", "1");
    map.put("two", "zwei");
    FmtIndentedStringBuffer szb = new FmtIndentedStringBuffer();
    assertTrue(JDBCJDBC.createKeyValueTable(conn, szTable, 20, 40, map, szb, "  ", 1));
    // The table already exists, so creation fails; indent "  " at level 1 puts two spaces before
    // the reported exception.
    assertFalse(JDBCJDBC.createKeyValueTable(conn, szTable, 20, 40, map, szb, "  ", 1));
    assertTrue(szb.toString(), szb.toString().startsWith("  java.sql.SQLException: Table/View 'KV' already exists"));

    TreeMap<String, String> mapBack = new TreeMap<String, String>();
    mapBack.put("three", "3");
    // Reading merges into the given map and keeps its existing "three" entry.
    assertTrue(JDBCJDBC.readKeyValueTable(conn, szTable, mapBack, null, null, 0));
    assertEquals("{one=1, three=3, two=zwei}", mapBack.toString());

    assertTrue(JDBCJDBC.dropTable(conn, szTable, null, null, 0));
    szb.clear();
    // Dropping a missing table returns false and reports Derby's message.
    assertFalse(JDBCJDBC.dropTable(conn, szTable, szb, "  ", 1));
    assertTrue(szb.toString(), szb.toString().contains("'DROP TABLE' cannot be performed on 'APP.KV' because it does not exist"));
    assertFalse(JDBCJDBC.readKeyValueTable(conn, szTable, mapBack, szb, "  ", 1));
  }

  private static String rows(String szTable) throws Exception {
    StringBuilder szb = new StringBuilder();
    Statement stmt = conn.createStatement();
    ResultSet rs = stmt.executeQuery("SELECT * FROM " + szTable + " ORDER BY ID");
    while (rs.next()) {
      // Four columns per row in ID order; a null NAME prints as "null".
      szb.append(rs.getInt(1)).append('|').append(rs.getString(2)).append('|')
         .append(rs.getString(3)).append('|').append(rs.getString(4)).append('\n');
    }
    stmt.close();
    return szb.toString();
  }

  @Test
  public void exportThenImportTable() throws Exception {
    Statement stmt = conn.createStatement();
    for (String szTable : new String[] {"SRC", "DST1", "DST2"}) {
      stmt.executeUpdate("CREATE TABLE " + szTable + " (ID INTEGER, NAME VARCHAR(40), AMOUNT DOUBLE, WHEN TIMESTAMP)");
    }
    stmt.close();
    PreparedStatement pstmt = conn.prepareStatement("INSERT INTO SRC VALUES (?, ?, ?, ?)");
    // Row 1 has a null NAME, row 2 a NAME with surrounding spaces and XML special characters.
    for (int i = 0; i < 1205; i++) {
      pstmt.setInt(1, i);
      pstmt.setString(2, i == 1 ? null : (i == 2 ? " A & <B> " : "name" + i));
      pstmt.setDouble(3, i + 0.5);
      // Timestamps one second apart.
      pstmt.setTimestamp(4, new java.sql.Timestamp(1700000000000L + i * 1000L));
      pstmt.executeUpdate();
    }
    pstmt.close();

    File file = File.createTempFile("table", ".xml");
    file.deleteOnExit();
    PrintWriter pWtr = new PrintWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8"));
    assertTrue(JDBCJDBC.exportTableToXML(conn, null, "APP", "SRC", pWtr, null, null, 0));
    String szXML = new String(java.nio.file.Files.readAllBytes(file.toPath()), "UTF-8");
    // A null value becomes an empty element with null="yes"; &, < and > are escaped and spaces
    // kept.
    assertTrue(szXML.contains("<NAME null=\"yes\"/>"));
    assertTrue(szXML.contains("<NAME> A &amp; &lt;B&gt; </NAME>"));

    assertTrue(JDBCJDBC.importTableFromXML(conn, null, "APP", "DST1", file, null, null, 0));
    // Import reads from a File or from a Reader.
    assertTrue(JDBCJDBC.importTableFromXML(conn, null, "APP", "DST2", new StringReader(szXML), null, null, 0));
    String szRows = rows("SRC");
    assertTrue(szRows.startsWith("0|name0|0.5|"));
    assertTrue(szRows.contains("\n1|null|1.5|"));
    assertTrue(szRows.contains("\n2| A & <B> |2.5|"));
    // Rows compared as text, including the DOUBLE and TIMESTAMP columns.
    assertEquals(szRows, rows("DST1"));
    assertEquals(szRows, rows("DST2"));
  }

  @Test
  public void malformedXMLIsReported() throws Exception {
    FmtIndentedStringBuffer szb = new FmtIndentedStringBuffer();
    StringWriter sWtr = new StringWriter();
    assertFalse(JDBCJDBC.exportTableToXML(conn, null, "APP", "NOSUCH", new PrintWriter(sWtr), szb, "  ", 1));
    // Export of a missing table writes nothing to the writer.
    assertEquals("", sWtr.toString());
    assertTrue(szb.toString(), szb.toString().startsWith("  java.sql.SQLSyntaxErrorException: Table/View 'APP.NOSUCH' does not exist"));
    szb.clear();
    assertFalse(JDBCJDBC.importTableFromXML(conn, null, "APP", "NOSUCH",
        new StringReader("<table><row><A>1</A></row></table>"), szb, "  ", 1));
    // The SQL error surfaces wrapped in a RuntimeException.
    assertTrue(szb.toString(), szb.toString().startsWith("  java.lang.RuntimeException: java.sql.SQLSyntaxErrorException: Syntax error"));
    szb.clear();
    assertFalse(JDBCJDBC.importTableFromXML(conn, null, "APP", "SRC",
        new StringReader("<table><row><ID>1</ID></row"), szb, "  ", 1));
    // Malformed XML is reported with the parser's line and column.
    assertTrue(szb.toString(), szb.toString().startsWith("  Fatal error at line 1, column 28: XML document structures must start and end"));

    // a row that lacks a column takes nothing from the row before it, and is reported
    Statement stmt = conn.createStatement();
    stmt.executeUpdate("CREATE TABLE SHORTROW (A VARCHAR(9), B VARCHAR(9))");
    stmt.close();
    szb.clear();
    assertFalse(JDBCJDBC.importTableFromXML(conn, null, "APP", "SHORTROW",
        new StringReader("<table><row><A>1</A><B>x</B></row><row><A>2</A></row></table>"), szb, "  ", 1));
    assertTrue(szb.toString(), szb.toString().contains("At least one parameter to the current statement is uninitialized"));
  }
}
