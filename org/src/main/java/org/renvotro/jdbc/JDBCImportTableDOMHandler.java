/*
 * Inserts rows from parsed XML into one existing table. The constructor reads the table's column
 * types from database metadata and prepares an INSERT with one placeholder per column. processDOM
 * then binds each row element's children to those placeholders by position and runs the statement
 * once per row. The prepared statement is held until close, so close must follow the last
 * processDOM call.
 */
package org.renvotro.jdbc;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.renvotro.collections.ColIntArrayList;
import org.renvotro.format.FmtIndentedStringBuffer;
import org.renvotro.xml.XMLTwoStageParseDOMHandler;
import org.renvotro.xml.XMLXML;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class JDBCImportTableDOMHandler implements XMLTwoStageParseDOMHandler {

    public Connection conn;
    public String szCatalog;
    public String szSchema;
    public String szTable;

    public FmtIndentedStringBuffer szb;

    public PreparedStatement pstmt;
    
    /**
     * Holds the java.sql.Types code of each column in metadata order, indexed from 0. processDOM
     * passes entry j to setNull for parameter j + 1.
     */
    public int[] aiTypes;
    
    public int iNumColumns;
    
    /**
     * Any failure, checked or not, leaves as a RuntimeException, so no half-built handler is
     * returned. For a three-column table app.T1 the statement becomes INSERT INTO app.T1 VALUES(
     * ?, ?, ? ).
     */
    public JDBCImportTableDOMHandler(Connection conn, String szCatalog, String szSchema, String szTable, FmtIndentedStringBuffer szb) {
        StringBuilder szbWork = new StringBuilder();
        ColIntArrayList ialTypes = new ColIntArrayList(64);
        this.conn = conn;
        this.szCatalog = szCatalog;
        this.szSchema = szSchema;
        this.szTable = szTable;
        this.szb = szb;
        try {
            DatabaseMetaData dbmd = conn.getMetaData();
            // Column 5 of each getColumns row is DATA_TYPE, a java.sql.Types code.
            ResultSet rsColumns = dbmd.getColumns(szCatalog, szSchema, szTable, null);
            while (rsColumns.next()) {
                ialTypes.add(rsColumns.getInt(5));
            }
            rsColumns.close();
            iNumColumns = ialTypes.size();
            aiTypes = ialTypes.toTrimmedArray();
            szbWork.append("INSERT INTO ");
            szbWork.append(JDBCJDBC.buildTableName(szCatalog, szSchema, szTable));
            szbWork.append(" VALUES(");
            for (int i = 0; i < iNumColumns; i++) {
                if (i == 0) {
                    szbWork.append(" ?");
                } else {
                    szbWork.append(", ?");
                }
            }
            szbWork.append(" )");
            pstmt = this.conn.prepareStatement(szbWork.toString());
        } catch (Exception eE) {
            RuntimeException rtE;
            if (eE instanceof RuntimeException) {
                rtE = (RuntimeException) eE;
            } else {
                rtE = new RuntimeException(eE);
            }
            throw rtE;
        }
    }
        
    /**
     * Each child of the root is one row and each child of a row is one column value. Element names
     * are ignored; only their order counts. A column marked null="yes" is bound as SQL NULL of its
     * column type, and any other as its text. Errors leave as a RuntimeException, and rows already
     * executed stay inserted.
     */
    public void processDOM(Document docGroup) {
        Element elemRoot = docGroup.getDocumentElement();
        try {
            Element[] aRowElements = XMLXML.obtainSubElements(elemRoot, "*");
            int iLimit = aRowElements.length;
            Element elem;
            for (int i = 0; i < iLimit; i++) {
                Element[] aColElements = XMLXML.obtainSubElements(aRowElements[i], "*");
                // A row takes no value from the row before it; a column it lacks is reported.
                pstmt.clearParameters();
                int jLimit = aColElements.length;
                for (int j = 0; j < jLimit; j++) {
                    elem = aColElements[j];
                    // JDBC parameter indexes start at 1
                    if (elem.hasAttribute("null") && elem.getAttribute("null").equals("yes")) {
                        pstmt.setNull(j + 1, aiTypes[j]);
                    } else {
                        pstmt.setString(j + 1, XMLXML.obtainElementText(elem));                    
                    }
                }
                pstmt.executeUpdate();
            }
        } catch (Exception eE) {
            RuntimeException rtE;
            if (eE instanceof RuntimeException) {
                rtE = (RuntimeException) eE;
            } else {
                rtE = new RuntimeException(eE);
            }
            throw rtE;
        }
    }

    /**
     * Errors while closing are ignored.
     */
    public void close() {
        if (pstmt != null) {
            try {
                pstmt.close();
            } catch (Exception eE) {
            }
        }
    }
    
}
