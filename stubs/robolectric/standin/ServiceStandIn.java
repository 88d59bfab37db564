/*
 * Stand-in for the liveness and OCR service, which can't be had here: an HTTP server on 127.0.0.1
 * (a free port) answering what the SDK sends. It knows the session tokens it issued (token()).
 *  - POST /clc/verify {token, verifyMsg}: checks that the token is one it issued and that the
 *    verifyMsg is signed and made for it, and answers code 0000 with a new recID;
 *  - POST /clc/log {businessId, appId, msg}: keeps the uploaded error logs (logs());
 *  - POST /clc/push req=<request>: the ESAND_CLOUD OCR request, whose bizContent holds the form;
 *  - POST /ocr/verification: the ALI_CLOUD OCR form, with the app code in Authorization;
 *  - anything under /error-page: an HTML error page with status 200, as a gateway in front of the
 *    service may answer.
 * OCR checks the form's token and reads its picture with Debian's tesseract (chi_sim+eng), and
 * answers the text in data, or an error when it reads no text.
 */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class ServiceStandIn implements AutoCloseable {
    private final HttpServer server;
    private final List<JSONObject> logs = Collections.synchronizedList(new ArrayList<>());
    private final Set<String> issued = Collections.synchronizedSet(new HashSet<>());

    public ServiceStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/clc/verify", exchange -> answer(exchange, verify(JSON.parseObject(body(exchange)))));
        server.createContext("/clc/log", exchange -> {
            logs.add(JSON.parseObject(body(exchange)));
            answer(exchange, result("0000", "ok"));
        });
        server.createContext("/clc/push", exchange -> {
            JSONObject request = JSON.parseObject(body(exchange).substring("req=".length()));
            JSONObject ocr = ocr(JSON.parseObject(request.getString("bizContent")));
            JSONObject response = result("0000", "ok");
            response.put("bizNo", request.getString("bizNo"));
            response.put("bizContent", ocr.toJSONString());
            answer(exchange, response);
        });
        server.createContext("/ocr/verification", exchange -> {
            String appCode = exchange.getRequestHeaders().getFirst("Authorization");
            if (appCode == null || !appCode.startsWith("APPCODE ")) {
                exchange.sendResponseHeaders(401, -1);
                exchange.close();
                return;
            }
            answer(exchange, ocr(new JSONObject(new HashMap<>(form(body(exchange))))));
        });
        server.createContext("/error-page", exchange -> {
            byte[] page = "<html><body>502 Bad Gateway</body></html>".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, page.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(page);
            }
        });
        server.start();
    }

    /**
     * The base URL that a token points at.
     */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * A token for startLivingDetect: Base64 of the session token and this service's URL.
     */
    public String token(String sessionToken) {
        issued.add(sessionToken);
        JSONObject token = new JSONObject(true);
        token.put("token", sessionToken);
        token.put("baseURL", url());
        return Base64.getEncoder().encodeToString(token.toJSONString().getBytes(StandardCharsets.UTF_8));
    }

    public List<JSONObject> logs() {
        return logs;
    }

    @Override
    public void close() {
        server.stop(0);
    }

    /**
     * The session token inside a token that this service issued, or null.
     */
    private String sessionToken(String token) {
        try {
            String sessionToken = JSON.parseObject(new String(Base64.getDecoder().decode(token), StandardCharsets.UTF_8)).getString("token");
            return issued.contains(sessionToken) ? sessionToken : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private JSONObject verify(JSONObject request) {
        String sessionToken = sessionToken(request.getString("token"));
        if (sessionToken == null) {
            return result("1001", "token 无效");
        }
        try {
            JSONObject verifyMsg = JSON.parseObject(new String(Base64.getDecoder().decode(request.getString("verifyMsg")), StandardCharsets.UTF_8));
            if (!NativeEngineStandIn.sign(verifyMsg).equals(verifyMsg.getString("sign"))) {
                return result("1002", "verifyMsg 签名无效");
            }
            if (!verifyMsg.getString("token").equals(sessionToken)) {
                return result("1003", "verifyMsg 与 token 不符");
            }
            JSONObject answer = result("0000", "认证成功");
            answer.put("recID", UUID.randomUUID().toString().replace("-", ""));
            return answer;
        } catch (RuntimeException e) {
            return result("1004", "verifyMsg 无法解析");
        }
    }

    private JSONObject ocr(JSONObject form) {
        if (sessionToken(form.getString("token")) == null || isBlank(form.getString("file"))) {
            return result("2001", "缺少有效的 token 或图片");
        }
        try {
            File picture = File.createTempFile("ocr", ".jpg");
            try {
                Files.write(picture.toPath(), Base64.getDecoder().decode(form.getString("file")));
                Process tesseract = new ProcessBuilder("tesseract", picture.getPath(), "stdout", "-l", "chi_sim+eng").redirectErrorStream(false).start();
                String text = new String(tesseract.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
                if (!tesseract.waitFor(60, TimeUnit.SECONDS) || tesseract.exitValue() != 0) {
                    return result("2002", "图片无法识别");
                }
                if (text.isEmpty()) {
                    return result("2003", "图片中没有文字");
                }
                JSONObject answer = result("0000", "识别成功");
                answer.put("data", text);
                return answer;
            } finally {
                picture.delete();
            }
        } catch (IOException | IllegalArgumentException | InterruptedException e) {
            return result("2002", "图片无法识别：" + e.getMessage());
        }
    }

    private static JSONObject result(String code, String msg) {
        JSONObject result = new JSONObject(true);
        result.put("code", code);
        result.put("msg", msg);
        return result;
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static Map<String, String> form(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static String body(HttpExchange exchange) throws IOException {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static void answer(HttpExchange exchange, JSONObject answer) throws IOException {
        byte[] bytes = answer.toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
