/*
 * Uploads one local file to S3 on a background thread. It first creates the bucket if it is
 * missing and writes an empty folder marker object. It then signs a one-hour PUT URL with a
 * public-read ACL and streams the file to that URL over HttpURLConnection, publishing percent
 * progress. The client and the completion listener come from the shared S3Manager, while progress
 * goes to the listener passed to the constructor. On success, the object's plain URL goes to
 * onComplete; a failure is logged and reported through onFailure.
 */
package mobi.quarador.music.standard.util;

import android.os.AsyncTask;
import android.util.Log;

import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.HttpMethod;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.amazonaws.services.s3.model.GeneratePresignedUrlRequest;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.PutObjectRequest;

import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class S3UploadTask extends AsyncTask {
    private String shareLink;
    final S3Manager manager;
    private UploadListener listener;

    @Override
    protected final Object doInBackground(Object[] objArr) {
        // execute(String...) on the raw type hands in an Object[], so each is cast on its own.
        return uploadFile((String) objArr[0], (String) objArr[1], (String) objArr[2], (String) objArr[3]);
    }

    /**
     * Runs on the main thread. Both outcomes go to manager.listener, so nothing is reported when
     * S3Manager has no listener set.
     */
    @Override
    protected final void onPostExecute(Object obj) {
        if (((Boolean) obj).booleanValue()) {
            if (this.manager.listener != null) {
                this.manager.listener.onComplete(this.shareLink);
            }
        } else if (this.manager.listener != null) {
            this.manager.listener.onFailure();
        }
    }

    /**
     * Progress goes to the constructor's listener, not to manager.listener.
     */
    @Override
    protected final void onProgressUpdate(Object[] objArr) {
        Integer[] progress = (Integer[]) objArr;
        if (this.listener != null) {
            this.listener.onProgress(progress[0]);
        }
    }

    public S3UploadTask(S3Manager s3Manager, UploadListener listener) {
        this.manager = s3Manager;
        this.listener = listener;
    }

    /**
     * Arguments arrive in execute order: bucket, folder prefix, category, local path. Returns true
     * only when the PUT gets a 2xx reply.
     */
    private boolean uploadFile(String bucketName, String folderPrefix, String category, String filePath) {
        File uploadFile = new File(filePath);
        String name = uploadFile.getName();
        int pos = name.lastIndexOf(".");
        // The extension keeps its dot: photo.jpg gives .jpg, and a name without a dot gives an
        // empty extension.
        String extension = pos == -1 ? "" : name.substring(pos);
        try {
            AmazonS3 s3 = this.manager.s3Client;
            if (!s3.doesBucketExist(bucketName)) {
                new StringBuilder("bucket[").append(bucketName).append("] not exist");
                s3.createBucket(bucketName);
            }
            new StringBuilder("bucket[").append(bucketName).append("] exist");
            s3 = this.manager.s3Client;
            ObjectMetadata metadata = new ObjectMetadata();
            metadata.setContentLength(0);
            // An empty object whose key ends with "/" serves as the folder entry.
            s3.putObject(new PutObjectRequest(bucketName, folderPrefix + "/" + category + "/", new ByteArrayInputStream(new byte[0]), metadata));
            // For example, prefix u and category img give u/img/ followed by the 14-digit local
            // timestamp and the extension. Two uploads to the same folder in the same second get
            // the same key.
            String s3key = folderPrefix + "/" + category + "/" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + extension;
            new StringBuilder("path: ").append(filePath).append(", key: ").append(s3key);
            GeneratePresignedUrlRequest presigned = new GeneratePresignedUrlRequest(bucketName, s3key);
            presigned.setMethod(HttpMethod.PUT);
            // The signed URL expires 3600000 ms, one hour, after signing.
            presigned.setExpiration(new Date(System.currentTimeMillis() + 3600000));
            // The content type is part of the signature, so the connection must send exactly the
            // same value.
            presigned.setContentType("image");
            // The ACL is signed as a request parameter, so the stored object becomes publicly
            // readable.
            presigned.addRequestParameter("x-amz-acl", CannedAccessControlList.PublicRead.toString());
            URL url = this.manager.s3Client.generatePresignedUrl(presigned);
            new StringBuilder("Generate URL: ").append(url);
            long contentLength = uploadFile.length();
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoOutput(true);
            connection.setRequestMethod("PUT");
            connection.setRequestProperty("Content-Type", "image");
            // Fixed-length mode sends the body as it is written instead of buffering it all first.
            connection.setFixedLengthStreamingMode((int) contentLength);
            DataOutputStream dos = new DataOutputStream(connection.getOutputStream());
            FileInputStream fis = new FileInputStream(uploadFile);
            byte[] buffer = new byte[1024];
            long totalBytesWritten = 0;
            while (true) {
                int bytesRead = fis.read(buffer);
                if (bytesRead == -1) {
                    break;
                }
                dos.write(buffer, 0, bytesRead);
                totalBytesWritten += (long) bytesRead;
                // Percent is bytes written divided by file size, times 100, truncated: 512 of 2048
                // bytes gives 25.
                publishProgress(new Integer[]{Integer.valueOf((int) ((((double) totalBytesWritten) / ((double) contentLength)) * 100.0d))});
            }
            fis.close();
            dos.flush();
            // The share link is the object's unsigned URL. It is set before the status check, but
            // onPostExecute reports it only on success.
            this.shareLink = this.manager.s3Client.getUrl(bucketName, s3key).toString();
            new StringBuilder("shareLink: ").append(this.shareLink);
            // Reading the response code sends the request and waits for the reply. True is
            // returned only for a 2xx status.
            int status = connection.getResponseCode();
            if (status < 200 || status >= 300) {
                return false;
            }
            // A final 100 is published only after a successful reply.
            publishProgress(new Integer[]{Integer.valueOf(100)});
            return true;
        } catch (AmazonServiceException e) {
            Log.e("AmazonS3", "doTask - AmazonServiceException: " + e);
            return false;
        } catch (AmazonClientException e2) {
            Log.e("AmazonS3", "doTask - AmazonClientException: " + e2);
            return false;
        } catch (ProtocolException e3) {
            Log.e("AmazonS3", "doTask - ProtocolException: " + e3);
            return false;
        } catch (IOException e4) {
            Log.e("AmazonS3", "doTask - IOException: " + e4);
            return false;
        } catch (Exception e5) {
            Log.e("AmazonS3", "doTask - Exception: " + e5);
            return false;
        }
    }
}
