// Stand-in for Mob's SMSSDK (cn.smssdk is served by no registry): a verification service. The code
// is neither made nor checked here: getVerificationCode asks the SMS service to send one to the
// phone, submitVerificationCode asks it whether the code is right, and each answer goes to the
// registered EventHandlers from a background thread. The service is played by the stand-in vendor
// server (stubs/standin) at SERVICE_URL:
//   POST SERVICE_URL/sendmsg  appkey, zone, phone        -> {"status":200} (the code goes to its log)
//   POST SERVICE_URL/verify   appkey, zone, phone, code  -> {"status":200}, or {"status":468,"detail":...}
package cn.smssdk;

import com.mob.MobSDK;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public class SMSSDK {
    public static final int RESULT_ERROR = 0;
    public static final int RESULT_COMPLETE = -1;

    public static final int EVENT_GET_SUPPORTED_COUNTRIES = 1;
    public static final int EVENT_GET_VERIFICATION_CODE = 2;
    public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;

    /**
     * Where the SMS service answers; a test may point it elsewhere.
     */
    public static String SERVICE_URL = "https://webapi.sms.mob.example:16888/sms";

    private static final List<EventHandler> handlers = new CopyOnWriteArrayList<>();

    public static void registerEventHandler(EventHandler handler) {
        if (handler != null && !handlers.contains(handler)) {
            handlers.add(handler);
            handler.onRegister();
        }
    }

    public static void unregisterEventHandler(EventHandler handler) {
        if (handlers.remove(handler)) {
            handler.onUnregister();
        }
    }

    public static void unregisterAllEventHandler() {
        for (EventHandler handler : handlers) {
            unregisterEventHandler(handler);
        }
    }

    /**
     * Asks for a code to be sent to the phone (zone without "+"). Answers
     * EVENT_GET_VERIFICATION_CODE.
     */
    public static void getVerificationCode(String zone, String phone) {
        HashMap<String, String> params = new HashMap<>();
        params.put("zone", zone);
        params.put("phone", phone);
        request(EVENT_GET_VERIFICATION_CODE, "/sendmsg", params, Boolean.FALSE);
    }

    /**
     * Asks whether code is the one sent to the phone. Answers EVENT_SUBMIT_VERIFICATION_CODE, with
     * the phone and country on success.
     */
    public static void submitVerificationCode(String zone, String phone, String code) {
        HashMap<String, String> params = new HashMap<>();
        params.put("zone", zone);
        params.put("phone", phone);
        params.put("code", code);
        HashMap<String, Object> data = new HashMap<>();
        data.put("country", zone);
        data.put("phone", phone);
        request(EVENT_SUBMIT_VERIFICATION_CODE, "/verify", params, data);
    }

    private static void request(final int event, final String path, final HashMap<String, String> params, final Object completeData) {
        params.put("appkey", MobSDK.getAppkey() != null ? MobSDK.getAppkey() : "");
        for (EventHandler handler : handlers) {
            handler.beforeEvent(event, params);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                int status;
                String detail;
                try {
                    JSONObject answer = new JSONObject(post(SERVICE_URL + path, params));
                    status = answer.optInt("status");
                    detail = answer.optString("detail", answer.optString("error", ""));
                } catch (Exception e) {
                    status = 0;
                    detail = String.valueOf(e.getMessage());
                }
                for (EventHandler handler : handlers) {
                    if (status == 200) {
                        handler.afterEvent(event, RESULT_COMPLETE, completeData);
                    } else {
                        JSONObject error = new JSONObject();
                        try {
                            error.put("status", status);
                            error.put("detail", detail);
                        } catch (Exception ignored) {
                        }
                        handler.afterEvent(event, RESULT_ERROR, new Throwable(error.toString()));
                    }
                }
            }
        }, "SMSSDK").start();
    }

    private static String post(String url, HashMap<String, String> params) throws Exception {
        StringBuilder form = new StringBuilder();
        for (String key : params.keySet()) {
            if (form.length() > 0) {
                form.append('&');
            }
            String value = params.get(key);
            form.append(URLEncoder.encode(key, "UTF-8")).append('=').append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            out.close();
            InputStream in = connection.getResponseCode() >= 400 ? connection.getErrorStream() : connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    body.write(buffer, 0, n);
                }
                in.close();
            }
            return body.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
