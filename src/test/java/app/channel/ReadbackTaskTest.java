package app.channel;

import static app.channel.ChannelFixtures.BASE;
import static app.channel.ChannelFixtures.json;
import static app.channel.ChannelFixtures.putData;
import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import org.junit.Test;

public class ReadbackTaskTest {

    private static final String URL = BASE + "readback";

    private final SeosSecureElement store = ChannelFixtures.newSecureElement(new ChannelFixtures.MemoryTransport());

    @Test
    public void readbackRoundSendsTheCardsAnswers() {
        store.executeScript(ApduList.fromHexStrings(Arrays.asList(putData(0x0101, "\u0000\u0005"))));
        ChannelFixtures.Server server = new ChannelFixtures.Server() {
            @Override
            HttpResponse answer(String url, String body, HttpMethod method) {
                JsonObject request = json(body);
                if (method == HttpMethod.POST) {
                    assertEquals(4711L, request.get("deviceId").getAsLong());
                    assertEquals("app", request.get("applicationId").getAsString());
                    return new HttpResponse(200, "{\"sessionId\":\"s1\",\"readbackApdus\":[\"00CA010100\"]}");
                }
                assertEquals("s1", request.get("sessionId").getAsString());
                assertEquals("[\"00059000\"]", request.get("readbackApdus").toString());
                return new HttpResponse(200, "{\"sessionId\":\"s1\",\"readbackApdus\":[]}");
            }
        };
        ReadbackTask task = new ReadbackTask(store, 4711L, "app", "secret");
        task.setHttpClient(server);

        task.runReadbackSession(URL);

        assertEquals(Arrays.asList("POST " + URL, "PUT " + URL), server.requests);
        // the reader session was closed: the secure element is free again
        store.openReaderSession(store.getAppletAid(), false).close();
    }

    @Test
    public void refusedApduEndsTheChunk() {
        ChannelFixtures.Server server = new ChannelFixtures.Server() {
            @Override
            HttpResponse answer(String url, String body, HttpMethod method) {
                if (method == HttpMethod.POST) {
                    return new HttpResponse(200, "{\"sessionId\":\"s2\",\"readbackApdus\":[\"00CA0F0F00\",\"00CA010100\"]}");
                }
                assertEquals("[\"6A82\"]", json(body).get("readbackApdus").toString());
                return new HttpResponse(200, "{\"sessionId\":\"s2\"}");
            }
        };
        ReadbackTask task = new ReadbackTask(store, 4711L, "app", "secret");
        task.setHttpClient(server);

        task.runReadbackSession(URL);

        assertEquals(2, server.requests.size());
    }

    @Test
    public void defaultClientSpeaksJsonOverHttp() throws Exception {
        List<String> seen = new ArrayList<>();
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/readback", exchange -> {
            String body = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next();
            seen.add(exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Content-Type")
                    + " " + json(body).keySet());
            byte[] answer = (exchange.getRequestMethod().equals("POST")
                    ? "{\"sessionId\":\"s3\",\"readbackApdus\":[\"00CA0F0F00\"]}" : "{}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        http.start();
        try {
            new ReadbackTask(store, 1L, "app", "secret")
                    .runReadbackSession("http://127.0.0.1:" + http.getAddress().getPort() + "/readback");
        } finally {
            http.stop(0);
        }
        assertEquals(Arrays.asList("POST application/json; charset=utf-8 [deviceId, applicationId, appSecret]",
                "PUT application/json; charset=utf-8 [sessionId, readbackApdus]"), seen);
    }
}
