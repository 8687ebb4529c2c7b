/*
 * Volley request that uploads one file as a multipart/form-data body and leaves parsing the
 * response into T to GsonRequest. getBody builds the whole body in memory, in three steps. First
 * comes a "name" part holding the file name, then a "file" part with a guessed Content-Type
 * followed by the raw file bytes, then the closing delimiter. getBodyContentType and every
 * delimiter use the same BOUNDARY, so the header matches the body. The string-body constructor
 * sets no file, so getBody returns null for such a request.
 */
package com.sina.pas.http.volley;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.UUID;

public class MultipartGsonRequest<T> extends GsonRequest<T> {

    private static final int BUFFER_SIZE = 1024;

    private static final String BREAK_LINE = "\r\n";

    private static final String DOUBLE_HYPHENS = "--";

    /**
     * Created once when the class loads, so every request in the process uses this same boundary
     * in both the header and the body.
     */
    private static final String BOUNDARY = UUID.randomUUID().toString();

    /**
     * The header carries the bare boundary, while the delimiters inside the body prefix it with
     * two hyphens.
     */
    private static final String CONTENT_TYPE = "multipart/form-data;boundary=%s";

    private File mFile;

    public MultipartGsonRequest(String url, File file,
                                Class<T> dataClass,
                                Response.Listener<T> listener,
                                Response.ErrorListener errorListener) {
        this(Method.POST, url, file, dataClass, listener, errorListener);
    }

    protected MultipartGsonRequest(int method, String url, File file,
                                   Class<T> dataClass,
                                   Response.Listener<T> listener,
                                   Response.ErrorListener errorListener) {
        super(method, url, dataClass, listener, errorListener);
        this.mFile = file;
    }

    /**
     * Leaves mFile null. getBody is overridden without calling super, so requestBody does not
     * become the body through this class.
     */
    protected MultipartGsonRequest(int method, String url, String requestBody,
                                   Class<T> dataClass,
                                   Response.Listener<T> listener,
                                   Response.ErrorListener errorListener) {
        super(method, url, requestBody, dataClass, listener, errorListener);
    }

    @Override
    public String getBodyContentType() {
        return String.format(CONTENT_TYPE, BOUNDARY);
    }

    /**
     * Return Multipart file content for form-data.
     */
    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream bos = null;
        FileInputStream fis = null;
        byte[] content = null;
        // The body is null when the file is missing, is not a regular file, or cannot be read. A
        // read that fails partway fails the request instead of sending a partial body.
        if (this.mFile != null && this.mFile.isFile() && this.mFile.canRead()) {
            try {
                bos = new ByteArrayOutputStream();

                // The file name fills both the value of the "name" field and the fileName
                // attribute of the file part.
                String fileName = this.mFile.getName();
                String contentType = getMimeType(this.mFile.getPath());

                /**
                 * Build key & value parameters
                 */
                bos.write(buildParameter("name", fileName).getBytes());

                /**
                 * Build file binary data
                 */
                bos.write(buildDataStart(fileName, contentType).getBytes());

                int len = 0;
                int size = 0;
                byte[] buffer = new byte[BUFFER_SIZE];
                fis = new FileInputStream(this.mFile);
                // Copies the file in chunks of up to 1024 bytes. read returns -1 at end of file,
                // and a short read writes only the len bytes it got.
                while ((len = fis.read(buffer)) != -1) {
                    size += len;
                    bos.write(buffer, 0, len);
                }

                /**
                 * Build end boundary
                 */
                bos.write(BREAK_LINE.getBytes());
                // The CRLF just written ends the file data, and the closing delimiter's trailing
                // hyphens mark it as the last part.
                bos.write(buildDataEnd().getBytes());

                bos.flush();
                content = bos.toByteArray();
            } catch (IOException e) {
                // getBody may throw only AuthFailureError as a checked exception, so the
                // IOException is wrapped in one.
                VolleyLog.wtf("IOException while trying to get content of file %s, msg: %s",
                        this.mFile == null ? "null" : this.mFile.getName(), e.getMessage());
                throw new AuthFailureError("Cannot read " + this.mFile.getName(), e);
            } finally {
                // Only the file stream is closed, because closing a ByteArrayOutputStream has no
                // effect.
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
        return content;
    }

    /**
     * Returns application/octet-stream when no type is known for the extension. If the platform
     * finds no extension, the fallback takes the text after the last dot, for example "jpg" from
     * "/x/a.jpg".
     */
    private String getMimeType(String filepath) {
        String mimeType = null;
        MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
        String extension = MimeTypeMap.getFileExtensionFromUrl(filepath);
        if (TextUtils.isEmpty(extension)) {
            // The search runs over the whole path. For "/a.b/file" it gives "b/file", which
            // matches no type and falls back to octet-stream.
            int last = filepath.lastIndexOf('.');
            if (last >= 0) {
                extension = filepath.substring(last + 1);
            }
        }
        mimeType = mimeTypeMap.getMimeTypeFromExtension(extension);
        return mimeType != null ? mimeType : "application/octet-stream";
    }

    /**
     * Builds a plain form field: delimiter line, Content-Disposition header, blank line, value,
     * CRLF. For key "name" and value "a.jpg" the value line is a.jpg followed by CRLF.
     */
    private String buildParameter(String key, String value) {
        StringBuilder builder = new StringBuilder();
        builder.append(DOUBLE_HYPHENS).append(BOUNDARY);
        builder.append(BREAK_LINE);
        builder.append("Content-Disposition: form-data; ");
        builder.append("name=\"").append(key).append("\"");
        builder.append(BREAK_LINE);
        builder.append(BREAK_LINE);
        builder.append(value);
        builder.append(BREAK_LINE);
        return builder.toString();
    }

    /**
     * Writes only the headers of the file part, ending with the blank line after which the raw
     * bytes follow. The part is always named "file".
     */
    private String buildDataStart(String fileName, String contentType) {
        String fileKey = "file";
        StringBuilder builder = new StringBuilder();
        builder.append(DOUBLE_HYPHENS).append(BOUNDARY);
        builder.append(BREAK_LINE);
        builder.append("Content-Disposition: form-data; ");
        builder.append("name=\"").append(fileKey).append("\";");
        builder.append("fileName=\"").append(fileName).append("\"");
        builder.append(BREAK_LINE);
        builder.append("Content-Type: ").append(contentType);
        builder.append(BREAK_LINE);
        builder.append(BREAK_LINE);
        return builder.toString();
    }

    /**
     * The delimiter with trailing hyphens, --BOUNDARY--, ends the multipart body.
     */
    private String buildDataEnd() {
        StringBuilder builder = new StringBuilder();
        builder.append(DOUBLE_HYPHENS).append(BOUNDARY).append(DOUBLE_HYPHENS);
        builder.append(BREAK_LINE);
        return builder.toString();
    }
}
