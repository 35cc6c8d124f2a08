package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Part of the chat SDK stand-in: its link to the chat service (groups, membership, sent messages),
 * which the backend stand-in (stubs/server) serves under /chat/. Replies use the backend's envelope.
 */
final class ChatService {
    static final String URL = "http://chat-service.example/chat/";

    private ChatService() {
    }

    static JSONObject call(String op, Map<String, String> form) throws EaseMobException {
        try {
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, String> e : form.entrySet()) {
                if (e.getValue() == null) {
                    continue;
                }
                if (body.length() > 0) {
                    body.append('&');
                }
                body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue(), "UTF-8"));
            }
            HttpURLConnection conn = (HttpURLConnection) new URL(URL + op).openConnection();
            try {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = conn.getOutputStream();
                out.write(body.toString().getBytes("UTF-8"));
                out.close();
                InputStream in = conn.getInputStream();
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                byte[] b = new byte[4096];
                int n;
                while ((n = in.read(b)) != -1) {
                    buf.write(b, 0, n);
                }
                in.close();
                JSONObject reply = new JSONObject(buf.toString("UTF-8"));
                if (!"0".equals(reply.optString("RESULT_CODE"))) {
                    throw new EaseMobException(reply.optString("RESULT_ERROR"));
                }
                return reply;
            } finally {
                conn.disconnect();
            }
        } catch (EaseMobException e) {
            throw e;
        } catch (Exception e) {
            throw new EaseMobException("chat service unreachable: " + e);
        }
    }
}
