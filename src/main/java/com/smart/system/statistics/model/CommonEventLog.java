/*
 * Holds one event record: the source identifier, the serialised event value and its database row
 * id, which is -1 for an event not yet stored. The JSONObject constructor serialises the object at
 * once, so later changes to that object do not reach the log.
 */
package com.smart.system.statistics.model;

import org.json.JSONObject;

public class CommonEventLog {

    private int dbRowId;
    private String value;
    private String source;

    public CommonEventLog(String source, int dbRowId, String value) {
        this.dbRowId = dbRowId;
        this.value = value;
        this.source = source;
    }

    public CommonEventLog(String source, String value) {
        this(source, -1, value);
    }

    public CommonEventLog(String source, JSONObject value) {
        this(source, -1, value.toString());
    }

    public int getDbRowId() {
        return dbRowId;
    }

    public void setDbRowId(int dbRowId) {
        this.dbRowId = dbRowId;

    }

    public String getValue() {
        return value;
    }

    public String getSource() {
        return source;
    }

    @Override
    public String toString() {
        // The source is left out of this text; only the row id and the value appear.
        StringBuffer str = new StringBuffer(50);
        str.append("CommonEventLog [dbRowId=");
        str.append(dbRowId);
        str.append(", v=");
        str.append(value);
        str.append("]");
        return str.toString();
    }

}
