/*
 * Mirrors download tasks into rows reached through the content resolver and keeps them in step
 * with the system DownloadManager. insertTask writes a new row from a DownloadRequest via
 * toContentValues. The update methods then change status, progress, control, request id or
 * extra_status on rows found by URL or request id. The query methods turn a row back into a
 * DownloadInfo2 through buildDownloadInfo. refreshDownloadStatus walks unfinished rows on a
 * background thread, copies the system's progress into them, and sets extra_status to -1 on rows
 * the system no longer has, which drops them out of every later URL and id selection here.
 */
package com.smart.system.download.db;

import android.app.DownloadManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import com.smart.system.download.DownloadInfo2;
import com.smart.system.download.DownloadRequest;
import com.smart.system.download.internal.DownloadHelper;

/**
 * The methods that touch the resolver are static and synchronized on DownloadDao.class, so callers
 * in this process run them one at a time. Each catches and prints any exception from its resolver
 * work instead of throwing it.
 */
public class DownloadDao {

    /**
     * Overwrites the status and both byte counts on every live row with this URL. It returns the
     * number of rows changed, which is 0 when none match or the update throws.
     */
    public synchronized static int updateProgressByUrl(String url, int downloadStatus, long downloadSize, long totalSize) {
        int updated = 0;
        try {
            String[] selectValues = new String[]{url};
            // The URL is bound as an argument, and rows whose extra_status is -1 are never
            // touched.
            String selection = "url=? and extra_status!=-1";
            ContentResolver resolver = DownloadHelper.getContext().getContentResolver();
            ContentValues values = new ContentValues();
            values.put("download_status", downloadStatus);
            values.put("downloaded_size", downloadSize);
            values.put("total_size", totalSize);
            // The empty suffix targets the base content URI, the same one that queryInfoByUrl and
            // the refresh scan query.
            updated = resolver.update(DownloadHelper.getContentUri(""), values, selection, selectValues);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return updated;
    }

    /**
     * Passing -1 here hides the matching rows from every later URL and id selection in this class,
     * just as the refresh scan does by id.
     */
    public synchronized static int updateExtraStatusByUrl(String url, int extraStatus) {
        int updated = 0;
        try {
            String[] selectValues = new String[]{url};
            String selection = "url=? and extra_status!=-1";
            ContentResolver resolver = DownloadHelper.getContext().getContentResolver();
            ContentValues values = new ContentValues();
            values.put("extra_status", extraStatus);
            // Each single-column update passes the name of its column as the suffix given to
            // getContentUri.
            updated = resolver.update(DownloadHelper.getContentUri("/extra_status"), values, selection, selectValues);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return updated;
    }

    public synchronized static int updateDownloadControlByUrl(String url, int downloadControl) {
        int updated = 0;
        try {
            String[] selectValues = new String[]{url};
            String selection = "url=? and extra_status!=-1";
            ContentResolver resolver = DownloadHelper.getContext().getContentResolver();
            ContentValues values = new ContentValues();
            values.put("download_control", downloadControl);
            updated = resolver.update(DownloadHelper.getContentUri("/download_control"), values, selection, selectValues);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return updated;
    }

    /**
     * Stores the DownloadManager id for the task. The refresh scan and updateExtraStatusById find
     * rows by this value, so it must be written before either can reach the row.
     */
    public synchronized static int updateRequestIdByUrl(String url, long requestId) {
        int updated = 0;
        try {
            String[] selectValues = new String[]{url};
            String selection = "url=? and extra_status!=-1";
            ContentResolver resolver = DownloadHelper.getContext().getContentResolver();
            ContentValues values = new ContentValues();
            values.put("request_id", requestId);
            updated = resolver.update(DownloadHelper.getContentUri("/request_id"), values, selection, selectValues);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return updated;
    }

    /**
     * This is the id-keyed counterpart of updateExtraStatusByUrl; the refresh scan calls it when
     * the system has no entry for the id.
     */
    public synchronized static int updateExtraStatusById(long requestId, int extraStatus) {
        int updated = 0;
        try {
            // The long id is concatenated into the selection text, so no selection arguments are
            // passed.
            String selection = "request_id=" + requestId + " and extra_status!=-1";
            ContentResolver resolver = DownloadHelper.getContext().getContentResolver();
            ContentValues values = new ContentValues();
            values.put("extra_status", extraStatus);
            updated = resolver.update(DownloadHelper.getContentUri("/extra_status"), values, selection, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return updated;
    }

    /**
     * Success means the resolver returned a non-null Uri; a null result or any exception gives
     * false. Request id, sizes and statuses are not supplied here and are left to the update
     * methods.
     */
    public synchronized static boolean insertTask(DownloadRequest request) {
        Uri uri = null;
        try {
            ContentResolver resolver = DownloadHelper.getContext().getContentResolver();
            ContentValues values = toContentValues(request);
            uri = resolver.insert(DownloadHelper.getContentUri("/new_task"), values);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uri != null;
    }

    /**
     * There is no selection, so unlike the URL lookup this also returns rows whose extra_status is
     * -1. It reads only the first row and gives null when the cursor is null or empty, or when the
     * query throws.
     */
    public synchronized static DownloadInfo2 queryInfoByUri(Uri uri) {
        DownloadInfo2 info = null;
        Cursor cursor = null;
        try {
            ContentResolver resolver = DownloadHelper.getContext().getContentResolver();
            cursor = resolver.query(uri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                info = buildDownloadInfo(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
        return info;
    }

    /**
     * No sort order is given, so if several live rows share the URL, which one comes first is up
     * to the resolver.
     */
    public synchronized static DownloadInfo2 queryInfoByUrl(String url) {
        DownloadInfo2 info = null;
        Cursor cursor = null;
        try {
            String[] selectValues = new String[]{url};
            String selection = "url=? and extra_status!=-1";
            ContentResolver resolver = DownloadHelper.getContext().getContentResolver();
            cursor = resolver.query(DownloadHelper.getContentUri(""), null, selection, selectValues, null);
            if (cursor != null && cursor.moveToFirst()) {
                info = buildDownloadInfo(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
        return info;
    }

    /**
     * Accepts null, so the finally blocks can call it even when the query threw or returned null.
     */
    private static void closeCursor(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Returns at once because each call starts a new thread to do the scan. The synchronized
     * modifier covers only starting that thread, and the updates inside take the class lock one
     * call at a time.
     */
    public synchronized static void refreshDownloadStatus() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Cursor cursor = null;
                try {
                    String[] selectValues = new String[]{};
                    // In DownloadManager's status values, 1, 2, 4 and 16 are pending, running,
                    // paused and failed, so rows already stored as successful (8) are not
                    // rechecked.
                    String selection = "download_status in (1,2,4,16) and extra_status!=-1";
                    ContentResolver resolver = DownloadHelper.getContext().getContentResolver();
                    cursor = resolver.query(DownloadHelper.getContentUri(""), null, selection, selectValues, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        do {
                            DownloadInfo2 info = buildDownloadInfo(cursor);
                            DownloadManager.Query query = new DownloadManager.Query();
                            // The stored request_id is used as the DownloadManager id.
                            DownloadManager.Query filterQuery = query.setFilterById(info.getRequestId());
                            boolean isSuccess = false;
                            Cursor systemCursor = DownloadHelper.getDownloadManager().query(filterQuery);
                            if (systemCursor != null) {
                                if (systemCursor.moveToFirst()) {
                                    // The update below is keyed by the URI that DownloadManager
                                    // reports, not by this row's url column, so every live row
                                    // with that URI receives the same progress.
                                    String url = systemCursor.getString(systemCursor.getColumnIndex(DownloadManager.COLUMN_URI));
                                    long downloadSize = systemCursor.getLong(systemCursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                                    long totalSize = systemCursor.getLong(systemCursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                                    int downloadStatus = systemCursor.getInt(systemCursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                                    // For example, if the system reports status 2 with 500 of 1000
                                    // bytes, each matching row gets download_status 2,
                                    // downloaded_size 500 and total_size 1000.
                                    updateProgressByUrl(url, downloadStatus, downloadSize, totalSize);
                                    isSuccess = true;
                                }
                                systemCursor.close();
                            }
                            // A null system cursor or one with no rows leaves isSuccess false. The
                            // row is then marked -1 by request id, which removes it from later
                            // scans and lookups.
                            if (!isSuccess) {
                                updateExtraStatusById(info.getRequestId(), -1);
                            }
                        } while (cursor.moveToNext());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    closeCursor(cursor);
                }
            }
        }).start();
    }

    /**
     * Maps each request field onto its column. Booleans go in as Boolean values, and
     * buildDownloadInfo reads them back as true only when the stored integer is 1. _id,
     * request_id, sizes, download_status and extra_status are not set here.
     */
    public static ContentValues toContentValues(DownloadRequest downloadRequest) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("url", downloadRequest.getUrl());
        contentValues.put("path", downloadRequest.getPath());
        contentValues.put("file_name", downloadRequest.getFileName());
        contentValues.put("allow_scanning", downloadRequest.isAllowScanning());
        contentValues.put("visible_in_download_ui", downloadRequest.isVisibleInDownloadUi());
        contentValues.put("allowed_over_metered", downloadRequest.isAllowedOverMetered());
        contentValues.put("notification_visibility", downloadRequest.getNotificationVisibility());
        contentValues.put("title", downloadRequest.getTitle());
        contentValues.put("mime_type", downloadRequest.getMimeType());
        contentValues.put("download_control", downloadRequest.getDownloadControl());
        contentValues.put("is_need_check_md5", downloadRequest.isNeedCheckMd5());
        contentValues.put("md5", downloadRequest.getMd5());
        contentValues.put("apk_package_name", downloadRequest.getApkPackageName());
        contentValues.put("is_need_silent_install", downloadRequest.isNeedSilentInstall());
        contentValues.put("is_need_normal_install", downloadRequest.isNeedNormalInstall());
        contentValues.put("delete_after_install", downloadRequest.isDeleteAfterInstall());
        contentValues.put("is_need_toast", downloadRequest.isNeedToast());
        contentValues.put("is_need_stats", downloadRequest.isNeedStats());
        contentValues.put("is_need_monitor", downloadRequest.isNeedMonitor());
        contentValues.put("is_need_callback", downloadRequest.isNeedCallback());
        contentValues.put("caller_params_1", downloadRequest.getCallerParams1());
        contentValues.put("caller_params_2", downloadRequest.getCallerParams2());
        contentValues.put("caller_params_3", downloadRequest.getCallerParams3());
        contentValues.put("caller_params_4", downloadRequest.getCallerParams4());
        contentValues.put("download_start_monitors", downloadRequest.getDownloadStartMonitors());
        contentValues.put("download_success_monitors", downloadRequest.getDownloadSuccessMonitors());
        contentValues.put("install_start_monitors", downloadRequest.getInstallStartMonitors());
        contentValues.put("install_success_monitors", downloadRequest.getInstallSuccessMonitors());
        return contentValues;
    }

    /**
     * Reads only the cursor's current row, so the caller must first move the cursor onto a row,
     * and the cursor must expose every column named here. This method neither moves nor closes the
     * cursor.
     */
    public static DownloadInfo2 buildDownloadInfo(Cursor cursor) {
        DownloadInfo2 downloadInfo = new DownloadInfo2();
        downloadInfo.setUrl(cursor.getString(cursor.getColumnIndex("url")));
        downloadInfo.setPath(cursor.getString(cursor.getColumnIndex("path")));
        downloadInfo.setFileName(cursor.getString(cursor.getColumnIndex("file_name")));
        // Any stored value other than 1 gives false.
        downloadInfo.setAllowScanning(1 == cursor.getInt(cursor.getColumnIndex("allow_scanning")));
        downloadInfo.setVisibleInDownloadUi(1 == cursor.getInt(cursor.getColumnIndex("visible_in_download_ui")));
        downloadInfo.setAllowedOverMetered(1 == cursor.getInt(cursor.getColumnIndex("allowed_over_metered")));
        downloadInfo.setNotificationVisibility(cursor.getInt(cursor.getColumnIndex("notification_visibility")));
        downloadInfo.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        downloadInfo.setMimeType(cursor.getString(cursor.getColumnIndex("mime_type")));
        downloadInfo.setDownloadControl(cursor.getInt(cursor.getColumnIndex("download_control")));
        downloadInfo.setNeedCheckMd5(1 == cursor.getInt(cursor.getColumnIndex("is_need_check_md5")));
        downloadInfo.setMd5(cursor.getString(cursor.getColumnIndex("md5")));
        downloadInfo.setApkPackageName(cursor.getString(cursor.getColumnIndex("apk_package_name")));
        downloadInfo.setNeedSilentInstall(1 == cursor.getInt(cursor.getColumnIndex("is_need_silent_install")));
        downloadInfo.setNeedNormalInstall(1 == cursor.getInt(cursor.getColumnIndex("is_need_normal_install")));
        downloadInfo.setDeleteAfterInstall(1 == cursor.getInt(cursor.getColumnIndex("delete_after_install")));
        downloadInfo.setNeedToast(1 == cursor.getInt(cursor.getColumnIndex("is_need_toast")));
        downloadInfo.setNeedStats(1 == cursor.getInt(cursor.getColumnIndex("is_need_stats")));
        downloadInfo.setNeedMonitor(1 == cursor.getInt(cursor.getColumnIndex("is_need_monitor")));
        downloadInfo.setNeedCallback(1 == cursor.getInt(cursor.getColumnIndex("is_need_callback")));
        downloadInfo.setCallerParams1(cursor.getString(cursor.getColumnIndex("caller_params_1")));
        downloadInfo.setCallerParams2(cursor.getString(cursor.getColumnIndex("caller_params_2")));
        downloadInfo.setCallerParams3(cursor.getString(cursor.getColumnIndex("caller_params_3")));
        downloadInfo.setCallerParams4(cursor.getString(cursor.getColumnIndex("caller_params_4")));
        downloadInfo.setDownloadStartMonitors(cursor.getString(cursor.getColumnIndex("download_start_monitors")));
        downloadInfo.setDownloadSuccessMonitors(cursor.getString(cursor.getColumnIndex("download_success_monitors")));
        downloadInfo.setInstallStartMonitors(cursor.getString(cursor.getColumnIndex("install_start_monitors")));
        downloadInfo.setInstallSuccessMonitors(cursor.getString(cursor.getColumnIndex("install_success_monitors")));
        // These columns do not come from the request; they are filled in through the resolver and
        // the update methods.
        downloadInfo.setId(cursor.getLong(cursor.getColumnIndex("_id")));
        downloadInfo.setRequestId(cursor.getLong(cursor.getColumnIndex("request_id")));
        downloadInfo.setTotalSize(cursor.getLong(cursor.getColumnIndex("total_size")));
        downloadInfo.setDownloadedSize(cursor.getLong(cursor.getColumnIndex("downloaded_size")));
        downloadInfo.setDownloadStatus(cursor.getInt(cursor.getColumnIndex("download_status")));
        downloadInfo.setExtraStatus(cursor.getInt(cursor.getColumnIndex("extra_status")));
        return downloadInfo;
    }
}
