/*
 * SQL statements that create two SQLite tables. One queues events with an autoincrement id, the
 * value text and the source column "form". The other stores per-source attributes keyed by "form":
 * upload time, url, interval, mode and version. These column names must match the ones queried in
 * StatisticsSdk.registerSource and the fields of StatisticsBean.
 */
package com.smart.system.statistics.schema;

public class StatisticsSchema {

	/**
	 * common event sql
	 */
	public static final String COMMON_TABLE_SQL = new StringBuilder("CREATE TABLE ")
			.append("Smart_System_Statistics_common").append(" (")
			.append("_id")
			.append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")
			.append("value").append(" TEXT, ")
			.append("form").append(" TEXT")
			.append(")").toString();

	/**
	 * Log status information table structure
	 */
	public static final String SOURCE_TABLE_SQL = new StringBuilder("CREATE TABLE ")
			.append("Smart_System_Statistics_source_attribute")
			.append("(")
			.append("form")
			.append(" TEXT PRIMARY KEY, ")
			.append("upload_time")
			.append(" INTEGER, ")
			.append("url").append(" TEXT, ")
			.append("interval")
			.append(" INTEGER, ")
			.append("mode")
			.append(" INTEGER, ")
			.append("version")
			.append(" TEXT")
			.append(")")
			.toString();
}
