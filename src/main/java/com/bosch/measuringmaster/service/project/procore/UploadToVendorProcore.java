/*
 * Uploads an exported file to a vendor document folder through the app's backend.
 * startActionUpload packs the file name, path, export type and target-folder JSON into an intent
 * and starts the service. On KitKat and later, onHandleIntent unpacks them on the worker thread
 * and hands them to handleActionUpload. That method parses the folder JSON, builds a multipart
 * form holding the folder ids, the names and the file bytes, and posts it with a bearer token read
 * from shared preferences. The answer arrives asynchronously in an OkHttp callback, and results
 * are reported as PROCORE_UPLOAD_RESULT broadcasts carrying a type and a message.
 */
package com.bosch.measuringmaster.service.project.procore;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.bosch.measuringmaster.utils.Procore.ProcoreOAuthUtil;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadToVendorProcore extends IntentService {

    /**
     * Appended to the URL returned by ProcoreOAuthUtil.getBackendUrl to form the upload endpoint.
     */
    private static final String upload_url = "/document/multipart/unversioned";
    private static final String ACTION_UPLOAD = "com.bosch.measuringmaster.service.procore.action.UPLOAD";

    private static final String FILE_NAME = "com.bosch.measuringmaster.service.procore.extra.FILE_NAME";
    private static final String FILE_PATH = "com.bosch.measuringmaster.service.procore.extra.FILE_PATH";
    private static final String FILE_RAW_CONTENT_PATH = "com.bosch.measuringmaster.service.procore.extra.FILE_RAW_CONTENT_PATH";
    private static final String FILE_EXPORT_TYPE = "com.bosch.measuringmaster.service.procore.extra.FILE_EXPORT_TYPE";
    private static final String FILE_TARGET_FOLDER = "com.bosch.measuringmaster.service.procore.extra.FILE_TARGET_FOLDER";

    public UploadToVendorProcore() {
        super("UploadToVendorProcore");
    }

    /**
     * targetFolder must be non-null, because its toString is called; it travels as a JSON string
     * since the intent carries it as a string extra.
     */
    public static void startActionUpload(Context context, String filename, String filePath, String rawContentPath, String exportType, JSONObject targetFolder) {
        Intent intent = new Intent(context, UploadToVendorProcore.class);
        intent.setAction(ACTION_UPLOAD);
        intent.putExtra(FILE_NAME, filename);
        intent.putExtra(FILE_PATH, filePath);
        intent.putExtra(FILE_RAW_CONTENT_PATH, rawContentPath);
        intent.putExtra(FILE_EXPORT_TYPE, exportType);
        intent.putExtra(FILE_TARGET_FOLDER, targetFolder.toString());
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            // Intents with any other action are ignored without a broadcast.
            if (ACTION_UPLOAD.equals(action)) {
                final String fileName = intent.getStringExtra(FILE_NAME);
                final String filePath = intent.getStringExtra(FILE_PATH);
                final String rawContentPath = intent.getStringExtra(FILE_RAW_CONTENT_PATH);
                final String exportType = intent.getStringExtra(FILE_EXPORT_TYPE);
                final String targetFolder = intent.getStringExtra(FILE_TARGET_FOLDER);
                // Below KitKat the upload is skipped and no result is broadcast.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    handleActionUpload(fileName, filePath, rawContentPath, exportType, targetFolder);
                }
            }
        }
    }

    private void handleActionUpload(String filename, String filePath, String rawContentPath, String exportType, String targetFolder) {

        // exportType must be non-null, because both helpers call equals on it.
        String fileContentType = getFileType(exportType);
        MediaType mediaType = getMediaType(exportType);
        File file = new File(filePath);

        getApplicationContext();

        // Timeouts are in seconds: 300 to connect and to write, 400 to read.
        OkHttpClient uploadClient = new OkHttpClient.Builder()
                .connectTimeout(300, TimeUnit.SECONDS)
                .writeTimeout(300, TimeUnit.SECONDS)
                .readTimeout(400, TimeUnit.SECONDS)
                .build();

        String companyName = null;
        String companyId = null;
        String projectName = null;
        String projectId = null;
        String parentFolderId = null;
        String parentFolderName = null;

        // A null folder is reported before parsing, because JSONObject would throw on it.
        if(targetFolder == null) {
            broadcastIntent("PROCORE_UPLOAD_RESULT", "Export to " + "Procore", " failed to upload (Empty target folder) ");
            return;
        }

        // acquire target folder info parsing JSON
        JSONObject jObj = null;
        try {
            // Keys are read in order, and getString throws on the first missing one, so that value
            // and all later ones stay null; e.g. JSON without projectName keeps companyId and
            // companyName but leaves projectId null, which the check below rejects.
            jObj = new JSONObject(targetFolder);
            companyId = jObj.getString("companyId");
            companyName = jObj.getString("companyName");
            projectId = jObj.getString("projectId");
            projectName = jObj.getString("projectName");
            parentFolderId = jObj.getString("folderId");
            parentFolderName = jObj.getString("folderName");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Only the three ids are required here; the names are not checked.
        if (companyId == null || projectId == null || parentFolderId == null) {
            broadcastIntent("PROCORE_UPLOAD_RESULT", "Export to " + "Procore", " failed to upload (Incorrect target folder)");
            return;
        }

        // Every form value is sent as text except fileContent, which streams the file from
        // filePath under the given filename with the media type for the export type.
        MultipartBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("vendor", "Procore")
                .addFormDataPart("companyId", companyId)
                .addFormDataPart("projectId", projectId)
                .addFormDataPart("parentFolderId", parentFolderId)
                .addFormDataPart("companyName", companyName)
                .addFormDataPart("projectName", projectName)
                .addFormDataPart("parentFolderName", parentFolderName)
                .addFormDataPart("fileName", filename)
                .addFormDataPart("fileContentType", fileContentType)
                .addFormDataPart("fileContent", filename, RequestBody.create(mediaType, file))
                .build();

        // create the upload request
        Request uploadRequest = new Request.Builder()
                .addHeader("Authorization", getAuthorizationHeader())
                .addHeader("Procore-Company-Id", companyId)
                .addHeader("Content-Type", "multipart/form-data")
                .url(ProcoreOAuthUtil.getBackendUrl(this) + upload_url)
                .post(requestBody)
                .build();

        Log.d("UploadToVendorProcore", "POST to Measureon backend at URL " + upload_url);
        // finally, execute the request
        uploadClient.newCall(uploadRequest).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("UploadToVendorProcore", "POST to Procore failure response: " + e.getMessage().toString());
                broadcastIntent("PROCORE_UPLOAD_RESULT", "Export to " + "Procore", " failed to upload");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Reading the body as a string consumes and closes it; the text itself is not
                // kept.
                response.body().string().toString();
                if (isResponseSuccessful(response)) {
                    try {
                        Log.d("UploadToVendorProcore", "POST to Procore successful (Response Code): " + response.code());
                        broadcastIntent("PROCORE_UPLOAD_RESULT", "Export to " + "Procore", " successfully uploaded");
                    } catch (Exception ex) {
                        broadcastIntent("PROCORE_UPLOAD_RESULT", "Export to " + "Procore", " failed to upload");
                        ex.printStackTrace();
                    }
                } else {
                    Log.d("UploadToVendorProcore", "POST to Procore failed (Response Code): " + response.code());
                    broadcastIntent("PROCORE_UPLOAD_RESULT", "Export to " + "Procore", " failed to upload");
                }
            }
        });
    }

    /**
     * Only 200 and 201 count as success, so other 2xx codes such as 204 are reported as failures.
     */
    private boolean isResponseSuccessful(Response response) {
        boolean result = false;
        if (response.isSuccessful()) {
            if (response.code() == 200 || response.code() == 201) {
                result = true;
            }
        }
        return result;
    }

    /**
     * The extras are added only when message is non-null; every call in this class passes a
     * message.
     */
    private void broadcastIntent(String action, String type, String message) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(action);
        if (message != null) {
            broadcastIntent.putExtra("PROCORE_UPLOAD_RESULT", type);
            broadcastIntent.putExtra("PROCORE_UPLOAD_RESULT_MESSAGE", message);
        }
        sendBroadcast(broadcastIntent);
    }

    /**
     * Returns the text after the last "/", e.g. "/a/b/plan.pdf" gives "plan.pdf", and logs each
     * segment on the way.
     */
    private String getFileNameFromFilePath(String filePath) {
        String[] tokens = filePath.split("/");
        for (int i = 0; i < tokens.length; i++) {
            Log.d("UploadToVendorProcore", tokens[i]);
        }
        return tokens[tokens.length - 1];
    }

    /**
     * The token is read from the private "procore_authtoken" preferences; if no token is stored,
     * the header is just "Bearer ".
     */
    public String getAuthorizationHeader() {
        SharedPreferences sharedpreferences = getApplicationContext().getSharedPreferences("procore_authtoken", Context.MODE_PRIVATE);
        return "Bearer " + sharedpreferences.getString("accessToken", "");
    }

    /**
     * PDF, JPEG and XLS map to the same string; any other value gives null.
     */
    private String getFileType(String exportType) {
        String fileType = null;
        if(exportType.equals("PDF")) {
            fileType = "PDF";
        } else if (exportType.equals("JPEG")) {
            fileType = "JPEG";
        } else if (exportType.equals("XLS")) {
            fileType = "XLS";
        }
        return fileType;
    }

    /**
     * Only PDF and JPEG have a media type; any other type, XLS included, gives null, which
     * RequestBody.create accepts as no content type.
     */
    private MediaType getMediaType(String exportType) {
        MediaType mediaType = null;
        if(exportType.equals("PDF")) {
            mediaType = MediaType.parse("application/pdf");
        } else if (exportType.equals("JPEG")) {
            mediaType = MediaType.parse("image/jpeg");
        }
        return mediaType;
    }
}
