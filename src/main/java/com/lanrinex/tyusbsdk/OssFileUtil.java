/*
 * Uploads local files to an OSS bucket through one shared OSSClient. The client is built on the
 * first upload call from string resources of the context passed then. Later calls reuse that
 * client and its bucket, even when given another context. Each upload is a single asynchronous put
 * whose progress and completion go to the caller's callbacks.
 */
package com.lanrinex.tyusbsdk;

import android.content.Context;
import android.net.Uri;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

/**
 * OSS 文件上传。endpoint、bucket 和密钥来自字符串资源 oss_*。endpoint 为 IP 时 SDK 请求 endpoint/key，
 * bucket 由 Host 头(ipWithHeader，即 bucket.host)指明。
 */
public class OssFileUtil {

    /**
     * Set from resources on the first upload; null until then.
     */
    public static String endPoint;

    private static OssFileUtil instance;
    private OSS oss;
    private String bucket;

    public static OssFileUtil getInstance() {
        if (instance == null) {
            instance = new OssFileUtil();
        }
        return instance;
    }

    /**
     * 异步上传本地文件到 bucket 下的 objectKey，回调在 SDK 的线程执行
     */
    public void upload(Context context, String objectKey, String filePath,
                       OSSProgressCallback<PutObjectRequest> progressCallback,
                       OSSCompletedCallback<PutObjectRequest, PutObjectResult> completedCallback) throws ClientException, ServiceException {
        if (oss == null) {
            endPoint = context.getString(R.string.oss_endpoint);
            bucket = context.getString(R.string.oss_bucket);
            ClientConfiguration conf = new ClientConfiguration();
            Uri uri = Uri.parse(endPoint);
            // The Host value is bucket.host, with the port appended only when the endpoint has
            // one, since getPort returns -1 otherwise; an endpoint with host H on port 9000 and
            // bucket b gives b.H:9000.
            conf.setIpWithHeader(bucket + "." + uri.getHost() + (uri.getPort() > 0 ? ":" + uri.getPort() : ""));
            oss = new OSSClient(context, endPoint, new OSSPlainTextAKSKCredentialProvider(
                    context.getString(R.string.oss_access_key), context.getString(R.string.oss_secret_key)), conf);
        }
        PutObjectRequest request = new PutObjectRequest(bucket, objectKey, filePath);
        request.setProgressCallback(progressCallback);
        oss.asyncPutObject(request, completedCallback);
    }
}
