/*
 * Builds per-user, per-day CSV log file names under the DouYa/log folder on external storage, and
 * periodically uploads files from earlier days. getFilePath creates that folder and sets the
 * shared absolute path that getLogList and readFromFile put before bare file names. getFileName
 * and the Log2File instance both take their user part from the current JID through
 * initFileNameHead. startLogSender sets up a main-looper Handler that waits for login, then each
 * hour lists files not stamped with today's date and hands them to a background thread that zips,
 * uploads and deletes them.
 */
package com.mivaro.snmessenger.log;

import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.mivaro.snmessenger.SnApp;
import com.mivaro.snmessenger.http.Log2ServerByHttpTemplate;
import com.mivaro.snmessenger.tools.Compress;
import com.mivaro.snmessenger.util.FileUtil;
import com.mivaro.snmessenger.util.LogX;
import com.mivaro.snmessenger.util.SnCloudDiskUtil2;
import com.mivaro.snmessenger.util.UserUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * 日志文件工具：日志文件位于SD卡的 DouYa/log 目录下，文件命名为 Android-用户号-yyyyMMdda.csv，
 * 每条记录的格式由 {@link Log2File} 生成（逗号分隔）。
 * <p/>
 * 另外负责把今天以前的日志文件压缩后上传到服务器。
 */
public final class IMLog {

    private static final String TAG = "IMLog";

    private static final boolean LOG_TO_FILE = false;

    /**
     * 文件相对路径
     */
    private static final String FILE_RELATIVE_PATH = "/DouYa/log/";
    /**
     * Assigned only by getFilePath(), so readFromFile() depends on getFilePath() having run
     * first.
     */
    private static String FILE_ABSOLUTE_PATH;
    /**
     * 打印到日志其间日期的指定格式 yyyy-MM-dd'T'HH:mm:ss.SSSZ format
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat(
            "yyyy-MM-dd'T'HH:mm:ss.SSSZ");
    /**
     * 到日
     */
    private static SimpleDateFormat dayFormat = new SimpleDateFormat(
            "yyyyMMdda", Locale.ENGLISH);
    /**
     * 日志文件名前部分，前缀，由当前用户JID的第3到第10位构成
     */
    private static String fileNameHead = null;

    /**
     * 内部的Log2File的实例
     */
    private static Log2File fileLog = null;

    private static final int MSG_SEND_LOG_TO_SERVER = 0x2711;

    private IMLog() {
    }

    /**
     * 获取要写到的日志文件名 格式：文件名前缀 + "-" + yyyyMMdda + ".csv"
     *
     * @return
     */
    private static String getFileName() {
        // The name head is built lazily because it needs the logged-in user's JID; until that
        // succeeds, each call tries initFileNameHead again.
        if (fileNameHead == null) {
            initFileNameHead();
        }
        if (fileNameHead != null) {
            // dayFormat ends with an English AM/PM marker, so one day's log is split into two
            // files, e.g. "Android-12345678-<yyyyMMdd>PM.csv" in the afternoon.
            return fileNameHead + "-"
                    + dayFormat.format(new Date(System.currentTimeMillis()))
                    + ".csv";
        } else {
            // Reached when the JID has fewer than ten characters, so no per-user head could be
            // made.
            return "Android-00000000" + dayFormat.format(new Date(System.currentTimeMillis())) + ".csv";
        }
    }

    /**
     * 获取将要被写到的日志文件所在的路径
     *
     * @return
     */
    private static String getFilePath() {
        try {
            // Also stores the path in the shared field that getLogList and readFromFile read; if
            // getCanonicalPath throws, the field keeps its previous value, which is null before
            // the first success.
            FILE_ABSOLUTE_PATH = Environment.getExternalStorageDirectory()
                    .getCanonicalPath()
                    + FILE_RELATIVE_PATH;
            // mkdir creates one level only, so the DouYa parent has to exist before the log child
            // below is made.
            File file = new File(Environment.getExternalStorageDirectory()
                    .getCanonicalPath() + "/DouYa");
            if (!file.exists()) {
                file.mkdir();
            }
            File file2 = new File(Environment.getExternalStorageDirectory()
                    .getCanonicalPath() + "/DouYa/log");
            if (!file2.exists()) {
                file2.mkdir();
            }
        } catch (IOException e) {
            LogX.e(TAG, e.toString());
        }
        return FILE_ABSOLUTE_PATH;
    }

    /**
     * 获取今天以前所有的日志文件
     *
     * @throws NoSDCardException    无SD卡异常
     * @throws FileNotFoundException 文件未找到异常
     */
    public static ArrayList<String> getLogList() throws NoSDCardException, FileNotFoundException {
        // Checked before touching the path so that a missing card is reported as NoSDCardException
        // rather than as an empty listing.
        if (!FileUtil.isSDCARDMounted()) {
            throw new NoSDCardException();
        }
        File dir = new File(getFilePath());
        if (!dir.exists()) {
            throw new FileNotFoundException();
        }
        String[] filenames = dir.list();
        // An empty folder is reported the same way as a missing one, so callers treat both as
        // nothing to send.
        if (filenames == null || filenames.length == 0) {
            throw new FileNotFoundException();
        }
        // Uses the same pattern as getFileName, so today's stamp compares equal character for
        // character.
        String day = dayFormat.format(new Date(System.currentTimeMillis()));
        ArrayList<String> fileList = new ArrayList<>(filenames.length);
        for (String filename : filenames) {
            // After "Android-", the eight-character user part and "-", the stamp starts at index
            // 17, and yyyyMMdda is ten characters (eight digits plus AM or PM), so index 17 to 27
            // is exactly the stamp; files from today, in either half of the day, are skipped.
            if (filename.length() > 27 && TextUtils.equals(filename.substring(17, 27), day)) {
                continue;
            }
            // dir.list() gives bare names, so the folder path is put in front; the result can
            // still be empty if every file is from today.
            fileList.add(FILE_ABSOLUTE_PATH + filename);
        }
        return fileList;
    }

    /**
     * 初始化日志文件名头部，需要在登录后才能调用
     * <p/>
     * 日志文件名前部分，前缀，由当前用户JID的第3到第10位构成
     */
    private static void initFileNameHead() {
        String jid = UserUtils.currentUserJID();
        // A shorter JID leaves both fields null, so getFileName uses its fallback and the next
        // call tries again.
        if (jid.length() >= 10) {
            // Takes the eight characters at index 2 through 9; e.g. a JID starting "xx12345678"
            // gives the head "Android-12345678", and Log2File gets "12345678" as its user number.
            fileNameHead = "Android" + "-" + jid.substring(2, 10);
            fileLog = new Log2File(jid.substring(2, 10));
        }
    }

    /**
     * 读文本日志文件
     *
     * @param fileName 文件名
     * @return 返回读出来的日志
     */
    private static String readFromFile(String fileName) {
        if (FileUtil.isSDCARDMounted()) {
            LogX.d("read log from file:" + fileName);
            try {
                // Relies on FILE_ABSOLUTE_PATH having been set by an earlier getFilePath call.
                FileInputStream fis = new FileInputStream(FILE_ABSOLUTE_PATH
                        + fileName);
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(fis, "UTF-8"));
                StringBuilder strBuilder = new StringBuilder("");
                String str;
                while ((str = reader.readLine()) != null) {
                    // readLine strips line endings and none are added back, so all lines come back
                    // joined into one string.
                    strBuilder.append(str);
                }
                return strBuilder.toString();
            } catch (FileNotFoundException e) {
                LogX.e(TAG, e.toString());
            } catch (IOException e) {
                LogX.e(TAG, e.toString());
            }
        } else {
            LogX.d("error", "无SD卡，不能从SD卡读文件");
        }
        // An empty string stands for both "no card" and "read failed".
        return "";
    }

    static Handler logSendHandler = null;

    public static void startLogSender() {
        // Only the first call creates the handler and schedules the first run; later calls do
        // nothing.
        if (null == logSendHandler) {
            // Bound to the main looper, so the login check and the directory listing run on the
            // main thread, while compressing and uploading run in MyLogSenderThread.
            logSendHandler = new Handler(SnApp.getApplication().getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case MSG_SEND_LOG_TO_SERVER:
                            ArrayList<String> logList = null;
                            if (LogX.isLoggable()) {
                                LogX.d(TAG, "prepare to send log to server...");
                            }
                            // While login is not complete, the check is retried in five minutes
                            // (300000 ms) without listing any files.
                            if (!SnApp.getApplication().isLoginOK()) {
                                logSendHandler.sendEmptyMessageDelayed(MSG_SEND_LOG_TO_SERVER, 5 * 60 * 1000);
                                break;
                            }
                            try {
                                // A missing card or empty folder leaves logList null, so nothing
                                // is sent, but the hourly reschedule below still runs.
                                logList = IMLog.getLogList();
                            } catch (FileNotFoundException | NoSDCardException e) {
                                // 没有可发送的日志文件
                            }
                            if (logList != null && !logList.isEmpty()) {
                                // Each pass starts a new thread; a file whose upload failed stays
                                // on disk and is listed again on the next pass.
                                new MyLogSenderThread(logList).start();
                            }
                            // Posting the next message itself every 3600000 ms is what keeps the
                            // loop running.
                            logSendHandler.sendEmptyMessageDelayed(MSG_SEND_LOG_TO_SERVER, 60 * 60 * 1000);
                            break;
                    }
                }
            };
            // The first check runs five minutes after start.
            logSendHandler.sendEmptyMessageDelayed(MSG_SEND_LOG_TO_SERVER, 5 * 60 * 1000);
        }
    }

    public static void toFile(String eventType, String bizzContext) {
    }

    /**
     * 写文本日志到文件
     *
     * @param logStr   日志内容
     * @param fileName 日志文件名
     */
    private static void writeStringToFile(String logStr, String fileName) {
        File file = new File(fileName);
        // 新建日志文件，头部写标题行
        if (!file.exists()) {
            // The existence check must come before the record is written: once the record is
            // written the file exists, and the header row would never be added.
            FileUtil.writeStringToFile(Log2File.genTitle(), fileName);
        }
        FileUtil.writeStringToFile(logStr, fileName);
    }

    /**
     * 写对象类型日志到文件
     *
     * @param logObj   日志内容对象
     * @param fileName 日志文件名
     */
    private static void writeToFile(String logObj, String fileName) {
    }

    // ///////////////////////////////内部类：收集系统日志传给服务器///////////////////////////////////////////

    static class MyLogSenderThread extends Thread {

        /**
         * Full paths as built by getLogList.
         */
        final ArrayList<String> listLog;

        MyLogSenderThread(ArrayList<String> listFile) {
            listLog = listFile;
        }

        @Override
        public void run() {
            // Background priority lowers the competition between compressing or uploading and the
            // UI threads.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            String userJid = UserUtils.currentUserJID();
            String ul;
            for (String fileName : listLog) {
                // The zip goes next to the original with ".zip" appended, e.g. "...PM.csv" becomes
                // "...PM.csv.zip".
                String toFile = fileName + ".zip";
                Compress compress = new Compress(new String[]{fileName}, toFile);
                // If zipping fails nothing is uploaded, but the zip path is still deleted after
                // the attempt.
                if (compress.zip()) {
                    // Uploads the zip under the user's JID; a non-empty returned string is passed,
                    // along with the zip, to a second request made through
                    // Log2ServerByHttpTemplate.
                    ul = SnCloudDiskUtil2.doFileRestPut(SnApp.getAppContext(), toFile, userJid, null);
                    if (!TextUtils.isEmpty(ul)) {
                        // 上传zip文件
                        Log2ServerByHttpTemplate l2sbhtZip = new Log2ServerByHttpTemplate(ul, toFile);
                        // The original is deleted only when that second request reports success;
                        // any earlier failure keeps it for a later pass, while the zip is always
                        // removed.
                        if (l2sbhtZip.getResponseData()) {
                            // 删除原始文件
                            FileUtil.deleteFile(fileName);
                        }
                    }
                }
                // 删除临时文件
                FileUtil.deleteFile(toFile);
            }
        }
    }
}
