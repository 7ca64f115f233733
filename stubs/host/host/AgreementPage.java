// Stand-in for the user agreement page of the app's web site (agreement.example:28111, pointed at loopback by stubs/hosts): serves the agreement as an HTML page.
package host;

import java.nio.charset.StandardCharsets;

public final class AgreementPage {
    public static final int PORT = 28111;
    public static final String PATH = "/app/app.user.service.protocol.html";

    private static final String PAGE = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>用户服务协议</title></head>\n"
            + "<body><h1>用户服务协议</h1>\n"
            + "<p>欢迎使用本应用。使用本应用连接和控制音箱前，请阅读并同意本协议。</p>\n"
            + "<p>本应用仅在您使用语音助手时上传语音内容，用于识别和回答您的请求。</p>\n"
            + "</body></html>\n";

    private AgreementPage() {
    }

    /** Serves the page at PATH; any other path of the site is not found. */
    public static void start() {
        Loopback.serve(PORT, "/", exchange -> {
            boolean found = PATH.equals(exchange.getRequestURI().getPath());
            Loopback.reply(exchange, found ? 200 : 404, "text/html; charset=utf-8",
                    found ? PAGE.getBytes(StandardCharsets.UTF_8) : new byte[0]);
        });
    }
}
