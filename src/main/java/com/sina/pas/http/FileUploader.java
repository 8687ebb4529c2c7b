/*
 * Uploads one local file at a time to a server as a multipart/form-data HTTP POST and reports its
 * progress on the Android main thread. Callers go through the singleton's uploadFile, which
 * reserves the single working slot, checks the file, picks the URL by resource type and offers an
 * UploadRequest to a one-slot queue. A WorkingThread, started on demand, takes each request and
 * runs processRequest, which streams a name field and the file bytes between parts built from one
 * shared boundary, then reads the response on status 200. Outcomes reach the listener through an
 * UploadProcessNotifier posted to a main-looper Handler, and the slot is released after processing
 * or when uploadFile fails early.
 */
package com.sina.pas.http;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.sina.pas.common.HttpUtils;
import com.sina.pas.common.SinaLog;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;

public class FileUploader {
    
    /**
     * Background thread whose run loops in doWorkInThread and leaves that loop when interrupted
     * while waiting for a request.
     */
    class WorkingThread extends Thread {
        private boolean mFinishing = false;
        
        @Override
        public void run() {
            FileUploader.this.doWorkInThread();
        }
        
        public void setFinishing() {
            mFinishing = true;
        }
        
        public boolean isFinishing() {
            return mFinishing;
        }
    }
    
    /**
     * Callbacks run on the main thread because they arrive through the main-looper Handler;
     * processCode is the per-upload sequence number that ties the init, progress and done calls of
     * one upload together, and initUpload receives the file's full path.
     */
    public interface OnUploadProcessListener {
        void initUpload(String fileName, long fileSize, int processCode);
        void onUploadProcess(int processCode, long uploadSize);
        void onUploadDone(int processCode, int result, String message);
    }
    
    /**
     * Passed to uploadFile as resourceType; IMAGE and null both select the default upload URL, and
     * other values go to ApiHelper as they stand.
     */
    public interface ResourceType {
        String IMAGE = "image";
        String MUSIC = "audio";
        String VIDEO = "video";
        String TEXT = "text";
    }
    
    /**
     * With a limit of 1, a second uploadFile call returns false until the current request has been
     * processed.
     */
    private final static int WORKING_LIMIT_NUM = 1;
    
    private final static int BUFFER_SIZE = 1024;
    
    private final static String CHARSET_UTF8 = "utf-8";
    
    private final static String PROP_CHARSET = "Charset";
    private final static String PROP_CONNECTION = "connection";
    private final static String PROP_USER_AGENT = "user-agent";
    private final static String PROP_CONTENT_TYPE = "Content-Type";
    private final static String CONNECTION_KEEP_ALIVE = "keep-alive";
    
    private final static String REQUEST_METHOD_POST = "POST";
    
    private final static String CONTENT_TYPE = "multipart/form-data;boundary=%s";
    private final static String DOUBLE_HYPHENS = "--";// 短横线
    private final static String BREAK_LINE = "\r\n";
    /**
     * Created once when the class loads, so the Content-Type header and every body part built in
     * this process carry the same boundary, which the server needs in order to split the parts.
     */
    private final static String BOUNDARY =  UUID.randomUUID().toString();// 边界标识
    
    private final static int CONNECT_TIMEOUT = 10 * 1000;
    private final static int READ_TIMEOUT = 10 * 1000;
    
    private WorkingThread mWorkingThread = null;
    /**
     * Handed to each built request as its process code; it is advanced even when queuing that
     * request then fails.
     */
    private int mProcessCount = 0;
    /**
     * Count of admitted uploads, guarded by mWorkingLock; raised by uploadFile and lowered either
     * on an early failure there or by the worker after processRequest returns.
     */
    private int mWorkingNum = 0;
    private Object mWorkingLock = new Object();
    
    private Handler mHandler = new Handler(Looper.getMainLooper());
    
    private static FileUploader sInstance = null;
    /**
     * Lazy singleton with double-checked locking; the inner null check stops two threads that both
     * saw null from creating two instances.
     */
    public static FileUploader getInstance() {
        if (sInstance == null) {
            synchronized(FileUploader.class) {
                if (sInstance == null) {
                    sInstance = new FileUploader();
                }
            }
        }
        return sInstance;
    }
    
    private FileUploader() {
        
    }
    
    /**
     * Claims a slot under the lock, returning false without changing the count when the limit is
     * reached; each true result must be matched by one decreaseWorkingNum call.
     */
    private boolean increaseWorkingNum() {
        synchronized(mWorkingLock) {
            if (mWorkingNum >= WORKING_LIMIT_NUM) {
                return false;
            } else {
                mWorkingNum++;
                return true;
            }            
        }
    }
    
    private void decreaseWorkingNum() {
        synchronized(mWorkingLock) {
            mWorkingNum--;
        }
    }
    
    /**
     * 上传图片文件
     * @param filePath
     * @param listener
     * @return true 文件上传流程启动成功；false 文件上传流程启动失败
     */
    public boolean uploadImageFile(String filePath, OnUploadProcessListener listener) {
        return uploadFile(filePath, ResourceType.IMAGE, listener);
    }
    
    /**
     * 上传文件
     * @param filePath
     * @param resourceType 资源（上传文件）类型
     * @param listener
     * @return
     */
    public boolean uploadFile(String filePath, String resourceType, OnUploadProcessListener listener) {
        // From here on, every failing return has to release the slot; on success the worker
        // releases it instead.
        if (!increaseWorkingNum()) {
            SinaLog.w("Uploader is busy.");
            return false;
        }
        
        boolean success = false;
        File file = getFile(filePath);
        if (file == null) {
            SinaLog.w("Invalid file: %s.", filePath);
            decreaseWorkingNum();
            return false;
        }
        
        String uploadUrl = getUploadUrl(resourceType);
        // The post-increment hands out the old value, so the first accepted call gets process code
        // 0 and the next gets 1.
        UploadRequest request = new UploadRequest(file, uploadUrl, listener, mProcessCount++);
        success = sendRequest(request);
        if (!success) {
            SinaLog.w("Failed to add new upload request.");
            decreaseWorkingNum();
            return false;
        }
        return true;
    }
    
    /**
     * Returns null for an empty or missing path, a directory or an unreadable file, so uploadFile
     * rejects them before anything is queued.
     */
    private File getFile(String filePath) {
        File file;
        if (TextUtils.isEmpty(filePath)) {
            file = null;
        } else {
            file = new File(filePath);
            if (!file.exists() || !file.isFile() || !file.canRead()) {
                file = null;
            }
        }
        return file;
    }
    
    private String getUploadUrl(String resourceType) {
        String uploadUrl;
        if (resourceType == null || resourceType.equals(ResourceType.IMAGE)) {
            uploadUrl = ApiHelper.getUploadUrl(null);
        } else {
            uploadUrl = ApiHelper.getUploadUrl(resourceType);
        }
        return uploadUrl;
    }
    
    class UploadRequest {
        private File mFile;
        private String mUploadUrl;
        private OnUploadProcessListener mListener;
        private int mProcessCode;
        
        public UploadRequest(File file, String uploadUrl, OnUploadProcessListener listener, int processCode) {
            mFile = file;
            mUploadUrl = uploadUrl;
            mListener = listener;
            mProcessCode = processCode;
        }
        
        public File getFile() {
            return mFile;
        }
        
        public String getUploadUrl() {
            return mUploadUrl;
        }
        
        public OnUploadProcessListener getListener() {
            return mListener;
        }
        
        public int getProcessCode() {
            return mProcessCode;
        }
    }
    
    /**
     * Capacity 1 matches the single working slot: offer never blocks and returns false when a
     * request is already waiting.
     */
    private final ArrayBlockingQueue<UploadRequest> mQueue = new ArrayBlockingQueue<UploadRequest>(1);
    
    private boolean sendRequest(UploadRequest request) {
        boolean ret = mQueue.offer(request);
        
        // A worker is started only when a request was queued and no live thread exists; otherwise
        // the thread already blocked in take picks the request up.
        if (ret && (mWorkingThread == null || !mWorkingThread.isAlive())) {
            // 创建新的工作线程
            mWorkingThread = new WorkingThread();
            mWorkingThread.start();
        }
        
        return ret;
    }
    
    private UploadRequest getRequest() throws InterruptedException{
        return mQueue.take();
    }
    
    /**
     * Requests are processed one after another, and the slot is released after each one whether it
     * succeeded, hit an IOException or returned early for a bad file or URL.
     */
    private void doWorkInThread() {
        try {
            while (true) {
                UploadRequest request = getRequest();
                if (request != null) {
                    processRequest(request);
                    decreaseWorkingNum();
                }  else {
                    SinaLog.w("Null request, get next.");
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
    
    private void processRequest(UploadRequest request) {
        SinaLog.d("start file uploading.");
        
        File file = request.getFile();
        String uploadUrl = request.getUploadUrl();
        
        // An empty URL ends the upload here with no listener callback at all, not even initUpload.
        if (file == null || TextUtils.isEmpty(uploadUrl)) {
            SinaLog.e("Invalidfile or upload  url.");
            return;
        }
        
        UploadProcessNotifier notifier = new UploadProcessNotifier(request.getListener(),
                file.getPath(), request.getProcessCode());
        // Posted before the connection opens, so the listener learns the size even when connecting
        // fails.
        notifier.notifyInit(file.length());
        
        FileInputStream fileInput = null;
        DataOutputStream dataOutput = null;
        
        HttpURLConnection conn = null;
        
        try {
            SinaLog.d("Upload url: %s, file: %s", uploadUrl, file.getPath());
            conn = createConnection(uploadUrl);
            
            // 继续写正文
            dataOutput = new DataOutputStream(conn.getOutputStream());
            
            String fileName = filterName(file.getName());
            String mimeType = getMimeType(file.getPath());
            
            // Body order: a plain "name" field carrying the trimmed file name, then the file part
            // header, the raw bytes, a CRLF closing that part, and the final boundary.
            dataOutput.write(buildParameter("name", fileName).getBytes(CHARSET_UTF8));
            
            dataOutput.write(buildDataStart(fileName, mimeType).getBytes(CHARSET_UTF8));
            
            // The file is copied in chunks of at most BUFFER_SIZE bytes; a short read writes only
            // the bytes actually read, and -1 marks end of file.
            int bytes = 0;
            byte[] buf = new byte[BUFFER_SIZE];
            fileInput = new FileInputStream(file);
            while ((bytes = fileInput.read(buf)) != -1) {
                dataOutput.write(buf, 0, bytes);
            }
            dataOutput.writeBytes(BREAK_LINE);
            
            dataOutput.writeBytes(buildDataEnd());
            dataOutput.flush();
            
            int resultCode;
            String resultMsg = null;
            
            // getResponseCode completes the request and waits for the status line, subject to
            // READ_TIMEOUT.
            resultCode = conn.getResponseCode();
            // Only a 200 body is read, decoded as UTF-8 one char at a time; any other status is
            // reported as the result with a null message.
            if (resultCode == HttpURLConnection.HTTP_OK) {
                StringBuilder sb = new StringBuilder();
                int ret;
                Reader input = new InputStreamReader(conn.getInputStream(), CHARSET_UTF8);
                while ((ret = input.read()) != -1) {
                    sb.append((char)ret);
                }
                input.close();
                resultMsg = sb.toString();
            } else {
                SinaLog.w("Server return: %d.", resultCode);
            }
            notifier.notifyDone(resultCode, resultMsg);
        } catch (IOException e) {
            // Result 0 marks an I/O failure because it cannot be an HTTP status; the message is
            // the exception class name, such as java.net.SocketTimeoutException, followed by the
            // exception message.
            notifier.notifyDone(0, e.getClass().getName() + ": " + e.getMessage() ); // 传送文件失败
        } finally {
            // Each resource is closed in its own try, so a failing close does not skip the others,
            // and disconnect runs last.
            if (fileInput != null) {
                try {
                    fileInput.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (dataOutput != null) {
                try {
                    dataOutput.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        
        SinaLog.d("end file uploading.");
    }
    
    /**
     * Keeps the last 50 characters so the extension survives; a 60-character name becomes
     * substring(10, 60), and an empty or null name gives "".
     */
    private String filterName(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return "";
        } else {
            int len = fileName.length();
            int limited = 50; // 所能接受的最长文件名（字符）
            if (len > limited) {
                return fileName.substring(len - limited, len);
            } else {
                return fileName;
            }
        }
    }
    
    /**
     * Sets up a POST that both sends a body and reads a response, with caching off, 10-second
     * timeouts and a multipart Content-Type carrying BOUNDARY; processRequest writes the body
     * afterwards.
     */
    private HttpURLConnection createConnection(String uploadUrl) throws IOException {
        URL url = new URL(uploadUrl);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setReadTimeout(READ_TIMEOUT);
        conn.setConnectTimeout(CONNECT_TIMEOUT);
        conn.setDoInput(true);//允许输入
        conn.setDoOutput(true);//允许输出
        conn.setUseCaches(false);
        conn.setRequestMethod(REQUEST_METHOD_POST);
        conn.setRequestProperty(PROP_CHARSET, CHARSET_UTF8);
        conn.setRequestProperty(PROP_CONNECTION, CONNECTION_KEEP_ALIVE);
        conn.setRequestProperty(PROP_USER_AGENT, HttpUtils.getUserAgent());
        conn.setRequestProperty(PROP_CONTENT_TYPE, getContentTypeProp());
        return conn;
    }
    
    private String getContentTypeProp() {
        return String.format(CONTENT_TYPE, BOUNDARY);
    }
    
    /**
     * Falls back to application/octet-stream when no type is known for the extension.
     */
    private String getMimeType(String filePath) {
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        String extension = MimeTypeMap.getFileExtensionFromUrl(filePath);
        // When getFileExtensionFromUrl gives nothing, the text after the last dot of the path is
        // used instead; with no dot, the extension stays empty.
        if (TextUtils.isEmpty(extension)) {
            // 找出文件的扩展名
            int lastDot = filePath.lastIndexOf('.');
            if (lastDot >= 0) {
                extension = filePath.substring(lastDot + 1);
            }
        }
        String mimeType = mime.getMimeTypeFromExtension(extension);
        return mimeType != null ? mimeType : "application/octet-stream";
    }
    
    /**
     * Builds one text field part; for key "name" and value "a.jpg" it gives "--" plus the
     * boundary, CRLF, the Content-Disposition line, an empty line, then "a.jpg" and CRLF.
     */
    private String buildParameter(String key, String value) {
        StringBuilder sb = new StringBuilder();
        sb.append(DOUBLE_HYPHENS).append(BOUNDARY);
        sb.append(BREAK_LINE);
        sb.append("Content-Disposition: form-data; ");
        sb.append("name=\"").append(key).append("\"");
        sb.append(BREAK_LINE);
        sb.append(BREAK_LINE);
        sb.append(value);
        sb.append(BREAK_LINE);
        return sb.toString();
    }
    
    /**
     * Header of the file part under field name "file"; the empty line at the end separates the
     * headers from the raw bytes that processRequest writes next.
     */
    private String buildDataStart(String fileName, String mimeType) {
        String fileKey = "file"; // 参数名
        
        StringBuilder sb = new StringBuilder();
        sb.append(DOUBLE_HYPHENS).append(BOUNDARY);
        sb.append(BREAK_LINE);
        sb.append("Content-Disposition: form-data; ");
        sb.append("name=\"").append(fileKey).append("\";");
        sb.append("filename=\"").append(fileName).append("\"");// 文件名
        sb.append(BREAK_LINE);
        sb.append("Content-Type: ").append(mimeType);
        sb.append(BREAK_LINE);
        sb.append(BREAK_LINE);
        return sb.toString();
    }
    
    /**
     * The boundary wrapped in "--" on both sides is the closing delimiter that tells the server no
     * more parts follow.
     */
    private String buildDataEnd() {
        StringBuilder sb = new StringBuilder();
        sb.append(DOUBLE_HYPHENS).append(BOUNDARY).append(DOUBLE_HYPHENS);// 最后一个数据的结尾
        sb.append(BREAK_LINE);
        return sb.toString();
    }
    
    /**
     * 用于在前台界面显示上传进度的Runnable
     */
    class UploadProcessNotifier implements Runnable {
        final private static int UPLOAD_INIT = 0;
        final private static int UPLOAD_PROCESSING = 1;
        final private static int UPLOAD_DONE = 2;
        
        /**
         * Holds only the latest state; each notify method overwrites these fields on the worker
         * thread, and run reads them on the main thread when the post executes.
         */
        private int mState = UPLOAD_INIT;
        private final OnUploadProcessListener mListener;
        private final int mProcessCode;
        
        private final String mFilePath;
        private long mFileSize;
        private long mUploadedSize;
        
        private int mResult;
        private String mMessage;
        
        public UploadProcessNotifier(OnUploadProcessListener listener, String filePath, int processCode) {
            mListener = listener;
            mFilePath = filePath;
            mProcessCode = processCode;
        }
        
        public void notifyInit(long fileSize) {
            mState = UPLOAD_INIT;
            mFileSize = fileSize;
            
            doNotify();
        }
        
        public void notifyProcessing(long uploadedSize) {
            mState = UPLOAD_PROCESSING;
            mUploadedSize = uploadedSize;
            
            doNotify();
        }
        
        public void notifyDone(int result, String message) {
            mState = UPLOAD_DONE;
            mResult = result;
            mMessage = message;
            
            doNotify();
        }
        
        /**
         * Removing a still-pending post of this same Runnable before reposting merges updates, so
         * if done is set before the init post has run, only onUploadDone is delivered.
         */
        private void doNotify() {
            mHandler.removeCallbacks(this);
            mHandler.post(this);
        }

        @Override
        public void run() {
            // A null listener is accepted; the notifier still posts but does nothing.
            if (mListener == null) {
                return;
            }
            switch (mState) {
            case UPLOAD_INIT:
                mListener.initUpload(mFilePath, mFileSize, mProcessCode);
                break;
            case UPLOAD_PROCESSING:
                mListener.onUploadProcess(mProcessCode, mUploadedSize);
                break;
            case UPLOAD_DONE:
                mListener.onUploadDone(mProcessCode, mResult, mMessage);
                break;
            }
        }
    }
}
