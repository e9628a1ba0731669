package com.app.pokktsdk.tasks;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.PowerManager;

import com.app.pokktsdk.TellalinConfig;
import com.app.pokktsdk.TellalinState;
import com.app.pokktsdk.enums.DownloadType;
import com.app.pokktsdk.enums.TaskResultType;
import com.app.pokktsdk.listeners.TaskCallback;
import com.app.pokktsdk.model.DownloaderInfo;
import com.app.pokktsdk.model.TaskResult;
import com.app.pokktsdk.util.AndroidDeviceInfo;
import com.app.pokktsdk.util.DbManager;
import com.app.pokktsdk.util.FileUtils;
import com.app.pokktsdk.util.Logger;
import com.app.pokktsdk.util.TellalinUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * This async task class is used to download information from server and save the downloaded file in local storage.
 */
public class DownloadTask extends BaseAsyncTask<DownloaderInfo> {

    /**
     * Set only when the WAKE_LOCK permission is granted and null otherwise, so every release must
     * check for null first. It is released in the finally block of doInBackground.
     */
    private PowerManager.WakeLock mWakeLock;

    /**
     * Constructor for Download Task
     *
     * @param context      is Context Application context
     * @param tellalinConfig  is TellalinConfig object
     * @param taskCallback is TaskCallback for providing callbacks
     */
    public DownloadTask(Context context, TellalinConfig tellalinConfig, TaskCallback taskCallback) {
        super(context, tellalinConfig, taskCallback);
    }

    /**
     * Overridden Function for handling preexecute tasks into async task
     */
    @Override
    @SuppressLint("Wakelock")
    protected void onPreExecute() {
        super.onPreExecute();
        // Without the permission no wake lock is taken, and the download runs without keeping the
        // CPU awake.
        if (AndroidDeviceInfo.isPermissionAvailable(this.context, Manifest.permission.WAKE_LOCK)) {

            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            mWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
            // keep the CPU running while the download is in progress; released when the download finishes.
            mWakeLock.acquire();

        }

        // Cleared before every download, whatever its type. Only a successfully copied
        // VIDEO_DOWNLOAD sets it back to true.
        TellalinState.isVideoAvailable = false;

    }

    /**
     * This function is responsible for the download, run in the background thread.
     *
     * @param downloaderInfo Passed downloader info param
     * @return TaskResult of the asynchronous process
     */
    @Override
    protected TaskResult doInBackground(DownloaderInfo... downloaderInfo) {
        TaskResult taskResult = null;
        // to get the file path where to store the resource to be downloaded

        String resourceFolderName = "", resourceFolderPartName = "";
        // These stay empty for a download type the switch does not handle, and the file names are
        // then built from an empty folder name.
        String resourceFileName = "", resourceFilePartName = "";
        // This doubles as the error flag. Null after the read loop means success, and any text
        // means failure or cancellation.
        String downloadResult = null;
        double startTime = 0, endTime = 0;
        DownloaderInfo downloadInfo = downloaderInfo[0];
        switch (downloadInfo.getDownloadType()) {
            case VIDEO_DOWNLOAD:
                resourceFolderName = FileUtils.getVideoFolderName(tellalinConfig.getApplicationId());
                resourceFolderPartName = FileUtils.getVideoPartFolderName(tellalinConfig.getApplicationId());
                break;
            case IMAGE_DOWNLOAD:
                resourceFolderName = FileUtils.getImageFolderName(tellalinConfig.getApplicationId());
                resourceFolderPartName = FileUtils.getImagePartFolderName(tellalinConfig.getApplicationId());
                break;
            case NOTIFICATION_IMAGE_DOWNLOAD:
                resourceFolderName = FileUtils.getNotiImageFolderName(tellalinConfig.getApplicationId());
                resourceFolderPartName = FileUtils.getNotiImagePartFolderName(tellalinConfig.getApplicationId());
                break;
            default:
                break;
        }
        InputStream inputStream = null;
        OutputStream outputStream = null;
        HttpURLConnection httpURLConnection = null;
        try {
            URL url = new URL(downloadInfo.getUrl());
            httpURLConnection = (HttpURLConnection) url.openConnection();
            // Reads time out after 10 s and connects after 15 s. A timeout is thrown as an
            // IOException and becomes a failure result.
            httpURLConnection.setReadTimeout(10 * 1000);
            httpURLConnection.setConnectTimeout(15 * 1000);

            startTime = System.currentTimeMillis();
            Logger.e("downloading startTime :: " + startTime);

            httpURLConnection.connect();
            // expect HTTP 200 OK, so we don't mistakenly save error report instead of the file
            if (httpURLConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                downloadResult = "Server returned HTTP " + httpURLConnection.getResponseCode() + " " + httpURLConnection.getResponseMessage();
                Logger.e(downloadResult);
                // The finally block still runs on this return, so the connection is closed and the
                // wake lock released. The part-file cleanup further down is skipped because no
                // part file has been opened yet.
                return new TaskResult(TaskResultType.TASK_RESULT_FAILURE, new String[]{downloadResult});
            }

            //get the content length of the resource being downloaded
            int fileLength = httpURLConnection.getContentLength();
            int progress;
            // download the file
            inputStream = httpURLConnection.getInputStream();

            // Data goes to a separate part path and is copied to the final name only on success. A
            // failed or cancelled download therefore never leaves a truncated file at
            // resourceFileName.
            // A notification image belongs to no campaign, and none need be cached when it comes.
            String networkName = downloadInfo.getDownloadType() == DownloadType.NOTIFICATION_IMAGE_DOWNLOAD ? "NOTIFICATION" : TellalinUtils.currentVideoCampaign.getNetwork().getName();
            resourceFileName = FileUtils.getFileName(this.context, downloadInfo.getUrl(), resourceFolderName, true, networkName);
            resourceFilePartName = FileUtils.getFileName(this.context, downloadInfo.getUrl(), resourceFolderPartName, true, networkName);

            // Failing to delete a leftover part file is only logged, because FileOutputStream
            // truncates an existing file anyway.
            File deletePartialMedia = new File(resourceFilePartName);
            //Check if part file already present & delete it
            if (deletePartialMedia.exists() && !deletePartialMedia.delete()){
                Logger.e("With downloadType "+ downloadInfo.getDownloadType().getDescription()+" could not delete existing part file.");
            }


            outputStream = new FileOutputStream(resourceFilePartName);
            byte[] buffer = new byte[4096];
            long downloaded = 0;
            int bufferLength;
            while ((bufferLength = inputStream.read(buffer)) != -1) {
                // stop when the task is cancelled
                if (isCancelled()) {
                    inputStream.close();
                    downloadResult = "Cancelled";
                    break;
                }
                downloaded += bufferLength;
                if (fileLength > 0) // only if total length is known
                {
                    // downloaded is a long so that downloaded * 100 cannot overflow. For example,
                    // 2,500,000 of 10,000,000 bytes gives 25.
                    progress = (int) (downloaded * 100 / fileLength);
                    publishProgress(progress);
                    Logger.e("downloading progress :: " + progress + "% in " + System.currentTimeMillis() + " secs");
                }
                outputStream.write(buffer, 0, bufferLength);
            }

        } catch (FileNotFoundException fileNotFoundException) {
            Logger.printStackTrace(fileNotFoundException);
            downloadResult = "DownloadTask File not found !";
        } catch (IOException ioException) {
            Logger.printStackTrace(ioException);
            downloadResult = "DownloadTask IOException !";
        } catch (Exception exception) {
            Logger.printStackTrace(exception);
            downloadResult = "DownloadTask Exception !";
        } finally {
            // An IOException from the first close skips the second close, but the disconnect and
            // wake-lock release below still run.
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException ignored) {
            }
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
            // Releasing a wake lock that is not held throws a RuntimeException, so isHeld is
            // checked first.
            if (this.mWakeLock != null && this.mWakeLock.isHeld()) {
                this.mWakeLock.release();
            }
        }
        endTime = System.currentTimeMillis();
        Logger.e("downloading endTime :: " + endTime);
        // Converts milliseconds to seconds rounded to three decimals; for example, 12345 ms gives
        // 12.345.
        double downloadTime = (endTime - startTime) / 1000;
        downloadTime = Math.round(1000 * downloadTime) / 1000.0;
        Logger.e("downloading result :: " + downloadResult);

        if (downloadResult != null) {
            // Error occurred
            downloadResult = "cache error: " + downloadResult;
            // When a video fails, its TELLALIN offer or its mediation video file is removed, and the
            // video stays marked unavailable.
            if (downloadInfo.getDownloadType() == DownloadType.VIDEO_DOWNLOAD) {
                TellalinState.isVideoAvailable = false;
                if ("TELLALIN".equalsIgnoreCase(TellalinUtils.currentVideoCampaign.getNetwork().getName())) {
                    TellalinUtils.deleteVideoOffer(this.context, downloadInfo.getOfferId());
                } else {
                    try {
                        // Errors while resolving or deleting the mediation file are only logged,
                        // so the failure result is still returned.
                        String mediationFilePath = TellalinUtils.currentVideoCampaign.getVideoPath(this.context, resourceFolderName);
                        FileUtils.deleteFiles(new File(mediationFilePath));
                    } catch (Exception exception) {
                        Logger.printStackTrace(exception);
                    }
                }
            }

            //If download failed or interrupted, deleting the partial file.
            File deletePartialMedia = new File(resourceFilePartName);
            // delete() also returns false when the part file was never created, so this log line
            // does not always mean a leftover file.
            if (!deletePartialMedia.delete()){
                Logger.e("With downloadType "+ downloadInfo.getDownloadType().getDescription()+" could not delete downloaded part file for error.");
            }
            taskResult = new TaskResult(TaskResultType.TASK_RESULT_FAILURE, new String[]{downloadResult});
        } else {
            //No error hence copying the downloaded part file to the final file.
            boolean isFileCopied = FileUtils.copyFile(new File(resourceFilePartName), new File(resourceFileName));
            // The part file is removed whether or not the copy succeeded.
            File deletePartialMedia = new File(resourceFilePartName);
            if (!deletePartialMedia.delete()){
                Logger.e("With downloadType "+ downloadInfo.getDownloadType().getDescription()+" could not delete downloaded part file for error.");
            }
            if (isFileCopied) {
                // Downloading was successful
                if (downloadInfo.getDownloadType() == DownloadType.VIDEO_DOWNLOAD) {
                    TellalinState.isVideoAvailable = true;
                    if (TellalinUtils.currentVideoCampaign != null) {
                        TellalinUtils.setVideoVc(this.context, TellalinUtils.currentVideoCampaign.getVc());
                    }

                }
                // Notification images return the saved file path. All other types return the
                // download time in seconds as a string.
                if (downloadInfo.getDownloadType() == DownloadType.NOTIFICATION_IMAGE_DOWNLOAD) {
                    taskResult = new TaskResult(TaskResultType.TASK_RESULT_SUCCESS, new String[]{resourceFileName});
                } else {
                    // Only TELLALIN-network offers are recorded in the database. A database error
                    // turns the download into a failure even though the file stays at
                    // resourceFileName.
                    if (TellalinUtils.currentVideoCampaign != null && "TELLALIN".equalsIgnoreCase(TellalinUtils.currentVideoCampaign.getNetwork().getName())) {
                        try {
                            DbManager.addOrUpdateOffer(this.context, downloadInfo.getOfferId(), downloadInfo.getExpiryDays(), downloadInfo.getCampaignFormUrl(),
                                    resourceFileName, downloadInfo.getDownloadType());
                            taskResult = new TaskResult(TaskResultType.TASK_RESULT_SUCCESS, new String[]{Double.toString(downloadTime)});
                        } catch (Exception exception) {
                            Logger.printStackTrace(exception);
                            taskResult = new TaskResult(TaskResultType.TASK_RESULT_FAILURE, new String[]{exception.getMessage()});
                        }
                    } else {
                        taskResult = new TaskResult(TaskResultType.TASK_RESULT_SUCCESS, new String[]{Double.toString(downloadTime)});
                    }
                }
            } else {
                taskResult = new TaskResult(TaskResultType.TASK_RESULT_FAILURE, new String[]{"File Downloaded but copy failed!!"});
            }
        }
        return taskResult;
    }

}
