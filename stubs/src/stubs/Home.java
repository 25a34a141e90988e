/*
 * Stand-in for the news (R.string.url_api_news), admission calendar (R.string.url_api_calendar) and documents
 * (R.string.url_api_documents) calls, and the news images. Seed: stubs/data/home.json. News are answered newest
 * first; calendar entries are dated in the current year's campaign ("Day" is month-day) and answered in date order;
 * each news image is a small solid placeholder PNG in the seed's colour.
 */
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.Year;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

final class Home {
    private Home() {
    }

    static void install() throws IOException {
        JsonObject seed = StubServer.data("home");
        StubServer.route("/api/news", r -> data(sorted(seed.getAsJsonArray("news"),
                Comparator.comparing((JsonObject n) -> n.get("PubDate").getAsString()).reversed())));
        StubServer.route("/api/calendar", r -> {
            JsonArray calendar = new JsonArray();
            String year = Year.now().toString();
            for (JsonElement e : seed.getAsJsonArray("calendar")) {
                JsonObject entry = e.getAsJsonObject().deepCopy();
                entry.addProperty("Date", year + "-" + entry.remove("Day").getAsString() + "T00:00:00");
                calendar.add(entry);
            }
            return data(sorted(calendar, Comparator.comparing((JsonObject c) -> c.get("Date").getAsString())));
        });
        StubServer.route("/api/documents", r -> data(seed.getAsJsonArray("documents")));
        for (Map.Entry<String, JsonElement> image : seed.getAsJsonObject("images").entrySet()) {
            int rgb = Integer.parseInt(image.getValue().getAsString(), 16);
            StubServer.route(image.getKey(), r -> png(rgb));
        }
    }

    private static JsonArray sorted(JsonArray items, Comparator<JsonObject> order) {
        List<JsonObject> list = new ArrayList<>();
        items.forEach(e -> list.add(e.getAsJsonObject()));
        list.sort(order);
        JsonArray out = new JsonArray();
        list.forEach(out::add);
        return out;
    }

    private static JsonObject data(JsonArray items) {
        JsonObject reply = new JsonObject();
        reply.add("Data", items);
        return reply;
    }

    private static byte[] png(int rgb) throws IOException {
        BufferedImage image = new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(new Color(rgb));
        g.fillRect(0, 0, 160, 90);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
