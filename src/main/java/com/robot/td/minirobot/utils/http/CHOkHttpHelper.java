/*
 * Wraps one shared OkHttp client for the app's API calls and holds the endpoint URLs, whose hosts
 * depend on the app variant. buildRequestWithLang builds each request: it sets Accept-Language,
 * then puts the parameters in the query for GET or in a form body for POST. enqueueRequest then
 * sends it, and can answer first from a response kept in SpUtils and store the fresh one
 * afterwards. Request, upload and download results are posted to the main thread through
 * mainHandler, except download completion. httpClient is set only by the constructor, so
 * getInstance must run before any request goes out.
 */
package com.robot.td.minirobot.utils.http;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.mob.tools.utils.ResHelper;
import com.robot.td.minirobot.utils.Global;
import com.robot.td.minirobot.utils.LangUtils;
import com.robot.td.minirobot.utils.LogUtils;
import com.robot.td.minirobot.utils.ResUtils;
import com.robot.td.minirobot.utils.SpUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class CHOkHttpHelper {
    /**
     * Static but reassigned by every constructor call; each request, upload and download is sent
     * through it.
     */
    public static OkHttpClient httpClient = null;
    public static CHOkHttpHelper instance = null;

    /**
     * Handler on the main looper, built in the constructor; callbacks are posted here so callers
     * can touch the UI.
     */
    public Handler mainHandler;

    public static final MediaType imageJpegType = MediaType.parse("image/jpeg");

    static {
        MediaType.parse("image/jpg");
        MediaType.parse("image/png");
    }

    public enum HttpMethodType {
        GET,
        POST
    }

    /**
     * Variants 2 and 4 use the first host of each pair below; any other variant uses the second.
     */
    public static boolean useDevServer = Global.getAppVariant() == 2 || Global.getAppVariant() == 4;
    public static String apiBaseUrl = useDevServer ? "http://api.alpha-service.example:16321" : "http://api.beta-service.example:16321";

    public static String apiBackupUrl = useDevServer ? "http://api.alpha-service.example:16321" : "http://beta-service.example:16321";

    public static String crmBaseUrl = useDevServer ? "https://crm.alpha-service.example:16888" : "https://crm.beta-service.example:16888";

    /**
     * All endpoints are fixed when the class loads, so they follow the variant read at that
     * moment.
     */
    public static String productGroupUrl = apiBaseUrl + "/api/ProductGroupManager/";
    public static String productBranchUrl = apiBaseUrl + "/api/ProductBranchManager";
    public static String productUrl = crmBaseUrl + "/api/Product";
    public static String productActivationUrl = productUrl + "/Activation/";
    public static String clientUrl = apiBaseUrl + "/api/Client";
    public static String backupClientUrl = apiBackupUrl + "/api/Client";
    public static String applicationUrl = apiBaseUrl + "/api/ApplicationManager";
    public static String backupApplicationUrl = apiBackupUrl + "/api/ApplicationManager";
    public static String articleDetailsUrl = apiBaseUrl + "/Article/Details";
    public static String articleDetailUrl = apiBaseUrl + "/Article/Detail";
    public static String writePlayLogUrl = apiBaseUrl + "/Robot/WritePlayLog";
    public static String encodedKeyValue = "4Qfh0rM7m26f8wSVOYvN7CMEelPSheUA8gw9WBX1065J3LLPc4qubNgxqYWR";
    public static String registerUrl = crmBaseUrl + "/Account/Register";
    public static String authenticatePasswordUrl = crmBaseUrl + "/Account/AuthenticatePassword";
    public static String updatePrivacyUrl = crmBaseUrl + "/Account/UpdatePrivacy";
    public static String firstSplashUrl = crmBaseUrl + "/Questionnaire/FirstSplash";
    public static String thirdPartyCreateUrl = crmBaseUrl + "/Account/CreateByThirdParty";
    public static String retrieveAccountUrl = crmBaseUrl + "/Account/Retrieve";
    public static String bindAccountUrl = crmBaseUrl + "/Account/Bind";
    public static String updateAccountUrl = crmBaseUrl + "/Account/UpdateAccount";
    public static String updateProfileUrl = crmBaseUrl + "/Account/UpdateProfile";
    public static String updatePasswordUrl = crmBaseUrl + "/Account/UpdatePassword";
    public static String tariffDetailUrl = crmBaseUrl + "/Tariff/RetrieveTariffDetail";
    public static String assetRetrieveUrl = crmBaseUrl + "/Asset/Retrieve";
    public static String wechatUnifiedOrderUrl = crmBaseUrl + "/OrderWechatPay/UnifiedOrder";
    public static String defaultBundleTariffUrl = crmBaseUrl + "/Tariff/RetrieveTariffDetailOfDefaultBundle";
    public static String wechatOrderQueryUrl = crmBaseUrl + "/OrderWechatPay/OrderQuery";
    public static String redeemCouponUrl = crmBaseUrl + "/Coupon/RedeemByCoupon";
    public static String appShortcutUrl = crmBaseUrl + "/api/AppShortcut/GetByKey";

    // 发送邮件验证码
    public static String sendEmailCodeUrl = crmBaseUrl + "/Account/SendVerificationCodeByEmail";
    /**
     * Variant 4 gives the first name, variant 2 the second, and any other variant the third.
     */
    public static String appChannelName = Global.getAppVariant() == 4 ? "makerzoid" : Global.getAppVariant() == 2 ? "robotmake" : "easylearn";
    // 验证验证码
    public static String verifyEmailCodeUrl = crmBaseUrl + "/Account/VerifyCodeByEmail";
    // 邮件登录注册
    public static String authenticateEmailUrl = crmBaseUrl + "/Account/AuthenticateByEmail";
    // 短信登录注册
    public static String authenticateSmsUrl = crmBaseUrl + "/Account/AuthenticateBySms";

    // 人脸检测
    public static String detectFaceUrl = apiBaseUrl + "/api/Ai/DetectFace";
    // 人脸属性分析
    public static String detectFaceAttributesUrl = apiBaseUrl + "/api/Ai/DetectFaceAttributes";


    /**
     * Only a 15-second connect timeout is set; read and write timeouts keep OkHttp's defaults.
     */
    public CHOkHttpHelper() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(15L, TimeUnit.SECONDS);
        httpClient = builder.build();
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Lazily creates the single instance; the second null check inside the class lock means two
     * threads that both pass the first check still build only one instance.
     */
    public static CHOkHttpHelper getInstance() {
        if (instance == null) {
            synchronized (CHOkHttpHelper.class) {
                if (instance == null) {
                    instance = new CHOkHttpHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Looks up a string resource named from the code, for example 404 becomes "Error_404". A
     * resource id of 0 means no such string exists, and then the result is an empty text.
     */
    public String getErrorMessage(Context context, int errorCode) {
        String key = "Error_" + errorCode;
        int resourceId = ResHelper.getStringRes(context, key);
        if (resourceId == 0) {
            return "";
        } else {
            return ResUtils.getString(resourceId);
        }
    }

    /**
     * No language is passed, so LangUtils supplies Accept-Language, and the cache is not used.
     */
    public void getRequest(String url, Map<String, String> param, CHBaseCallback callback) {
        Request request = buildRequest(url, param, HttpMethodType.GET);
        enqueueRequest(request, callback, false, null);
    }

    public void postRequest(String url, Map<String, String> param, CHBaseCallback callback) {
        Request request = buildRequest(url, param, HttpMethodType.POST);
        enqueueRequest(request, callback, false, null);
    }

    /**
     * Serves a cached response first when one exists. The network is skipped only when updateTime
     * equals the time stored with that cached response.
     */
    public void getCachedRequest(String url, Map<String, String> param, CHBaseCallback callback, String updateTime, String lang) {
        Request request = buildRequestWithLang(url, param, HttpMethodType.GET, lang);
        enqueueRequest(request, callback, true, updateTime);
    }

    /**
     * With no update time, a cached answer is delivered and a network request still follows.
     */
    public void getRequestWithKey(String url, CHBaseCallback callback, String lang) {
        getCachedRequest(url, null, callback, null, lang);
    }

    public void getRequestWithUpdateTime(String url, String updateTime, CHBaseCallback callback, String lang) {
        getCachedRequest(url, null, callback, updateTime, lang);
    }

    /**
     * Passes a null language down the chain, so the header falls back to LangUtils.
     */
    public void getRequestWithParam(String url, String updateTime, CHBaseCallback callback) {
        getRequestWithUpdateTime(url, updateTime, callback, null);
    }

    /**
     * Sends the file as one multipart form part named paramsKey, with the file's own name as the
     * filename. Any HTTP status reaches callback.onResponse with the body text; only transport or
     * read errors reach onFailure.
     */
    public void uploadFile(String url, String paramsKey, MediaType type, File file, CHBaseCallback callback) {
        RequestBody fileBody = RequestBody.create(type, file);
        MultipartBody.Builder multiParts = new MultipartBody.Builder();
        multiParts.setType(MultipartBody.FORM);
        multiParts.addFormDataPart(paramsKey, file.getName(), fileBody);
        MultipartBody requestBody = multiParts.build();

        Request request = new Request.Builder().url(url).post(requestBody).build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull final IOException e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(e);
                    }
                });
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                String result = null;
                try {
                    // A failed body read is routed to onFailure, so the callback gets the error on
                    // the main thread instead of a result.
                    result = response.body().string();
                } catch (IOException e) {
                    e.printStackTrace();
                    onFailure(call, e);
                    return;
                }

                final String finalResult = result;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResponse(finalResult);
                    }
                });
            }
        });
    }

    /**
     * onProgress and onError are delivered on the main thread. onComplete runs on OkHttp's worker
     * thread and receives the main handler so the caller can switch threads itself.
     */
    public interface CHDownloadCallBack {
        void onProgress(int progress);

        void onComplete(File file, Handler handler);

        void onError(Exception e);
    }

    /**
     * Streams the response into the given file while reporting whole-percent progress. The
     * download fails unless the response is successful, has a body, and has a non-empty
     * Content-Length.
     */
    public void downloadFile(String url, final File file, final CHDownloadCallBack callback) {
        Request request = buildRequest(url, null, HttpMethodType.GET);
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull final IOException e) {
                notifyDownloadError(e, callback);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                // Needed as the total for the progress percentage.
                String contentLength = response.header("Content-Length");
                if (!response.isSuccessful() || response.body() == null || contentLength == null || contentLength.length() == 0) {
                    // Closes a rejected body so the connection is released. onError then gets
                    // null, because no exception exists.
                    if (response.body() != null) {
                        response.body().close();
                    }
                    notifyDownloadError(null, callback);
                    return;
                }
                try (BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(file), 8192);
                     InputStream is = response.body().byteStream()) {
                    byte[] buffer = new byte[8192];
                    int size = 0;
                    // A Content-Length that isn't a number makes parseLong throw, and the catch
                    // below reports it through onError.
                    long readSize = 0L, totalSize = Long.parseLong(contentLength);
                    int progress = -1, lastProgress = -1;

                    while ((size = is.read(buffer)) != -1) {
                        readSize += size;
                        os.write(buffer, 0, size);
                        // Uses long arithmetic before the division so large files don't overflow.
                        // Example: with a total of 1,000,000, the first 8192-byte chunk gives
                        // 819200 / 1000000 = 0. That differs from the starting -1, so 0 is
                        // reported. The next chunk gives 1. A total of 0 makes the division throw,
                        // which ends as an error.
                        progress = (int) (readSize * 100 / totalSize);
                        // Only a change in the whole percent is posted, which limits progress
                        // messages to about one per percent.
                        if (lastProgress == progress) {
                            continue;
                        }
                        lastProgress = progress;
                        notifyDownloadProgress(progress, callback);
                    }
                    // Flushed and closed before completion is signalled, so the whole file is on
                    // disk when onComplete reads it.
                    os.flush();
                    os.close();
                    is.close();
                    // Called directly on this worker thread, not through mainHandler.
                    notifyDownloadComplete(file, callback, mainHandler);
                } catch (Exception e) {
                    // Covers write, parse and arithmetic failures. The file may be left partly
                    // written.
                    notifyDownloadError(e, callback);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Runs on whatever thread calls it; a null callback is ignored.
     */
    public final void notifyDownloadComplete(File file, CHDownloadCallBack callback, Handler handler) {
        if (callback != null) {
            callback.onComplete(file, handler);
        }
    }

    /**
     * Posted to the main thread; the null check runs when the post executes.
     */
    public final void notifyDownloadProgress(final int progress, final CHDownloadCallBack callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onProgress(progress);
                }
            }
        });
    }

    /**
     * The exception may be null when the response itself was rejected.
     */
    public final void notifyDownloadError(final Exception e, final CHDownloadCallBack callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onError(e);
                }
            }
        });
    }

    public final void enqueueRequest(final Request request, final CHBaseCallback callback, final boolean useCache, final String updateTime) {

        // The language makes part of the cache key, so each language keeps its own copy. A missing
        // header adds nothing to the key.
        String lang = request.header("Accept-Language");
        if (lang == null) {
            lang = "";
        }
        if (useCache) {
            String key = request.url().toString();
            String value = SpUtils.getString(key + "_Response" + lang);
            if (value != null && value.length() > 0) {
                callback.onResponse(value);
                // Without an update time the fresh fetch always runs. With one, a match with the
                // stored time means the cached copy is current and the method stops here.
                if (updateTime != null && updateTime.length() > 0) {
                    key = key + "_UpdateTime" + lang;
                    String oldTime = SpUtils.getString(key, "");
                    if (oldTime.equals(updateTime)) {
                        return;
                    }
                }
            }
        }
        final String finalLang = lang;
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull final IOException e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(e);
                    }
                });
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                String result = null;
                try {
                    result = response.body().string();
                } catch (IOException e) {
                    e.printStackTrace();
                    onFailure(call, e);
                    return;
                }

                final String finalResult = result;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The fresh result is delivered before any cache write. Every status is
                        // passed through; only I/O errors go to onFailure.
                        callback.onResponse(finalResult);
                        if (useCache && finalResult != null && finalResult.length() > 0) {
                            // A reply holding that exact text is passed on but not stored, so it
                            // never replaces the last stored reply.
                            if (finalResult.contains("\"success\":false")) {
                                return;
                            }
                            String key = request.url().toString();
                            SpUtils.putString(key + "_Response" + finalLang, finalResult);

                            // The time is stored only next to a stored response, so a later call
                            // with the same time can skip the network.
                            if (updateTime != null && updateTime.length() > 0) {
                                key = key + "_UpdateTime" + finalLang;
                                SpUtils.putString(key, updateTime);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * A null language lets buildRequestWithLang use the current language from LangUtils.
     */
    public final Request buildRequest(String url, Map<String, String> param, HttpMethodType type) {
        return buildRequestWithLang(url, param, type, null);
    }

    /**
     * The URL is set first and, for GET, replaced with the same URL plus the encoded query. The
     * method type decides where the parameters go.
     */
    public final Request buildRequestWithLang(String url, Map<String, String> param, HttpMethodType type, String lang) {
        Request.Builder builder = new Request.Builder().url(url);
        builder.addHeader("Accept-Language", lang == null ? LangUtils.getLanguage() : lang);
        LogUtils.error("====lang: " + LangUtils.getLanguage());
        if (type == HttpMethodType.GET) {
            url = appendQuery(url, param);
            builder.url(url);
            builder.get();
        } else if (type == HttpMethodType.POST) {
            RequestBody body = buildFormBody(param);
            builder.post(body);
        }
        return builder.build();
    }

    public final String appendQuery(String baseUrl, Map<String, String> param) {
        if (param == null) {
            param = new HashMap<>(1);
        }
        StringBuffer query = new StringBuffer();
        Set<Map.Entry<String, String>> entrys = param.entrySet();
        for (Map.Entry<String, String> entry : entrys) {
            String value = entry.getValue() == null ? "" : entry.getValue().toString();
            query.append(Uri.encode(entry.getKey()) + "=" + Uri.encode(value));
            query.append("&");
        }
        String queryString = query.toString();
        // Drops the "&" left after the last pair.
        if (queryString.endsWith("&")) {
            queryString = queryString.substring(0, queryString.length() - 1);
        }
        return baseUrl.indexOf("?") > 0 ? baseUrl + "&" + queryString : baseUrl + "?" + queryString;
    }

    /**
     * Null parameters give an empty form body, so a POST still carries a body.
     */
    public final RequestBody buildFormBody(Map<String, String> param) {
        FormBody.Builder builder = new FormBody.Builder();
        if (param != null) {
            for (Map.Entry<String, String> entry : param.entrySet()) {
                builder.add(entry.getKey(), entry.getValue());
            }
        }
        return builder.build();
    }
}
