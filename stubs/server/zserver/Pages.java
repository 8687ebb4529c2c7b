/*
 * What the Z backend replacement draws (see ZServer): a site's page as HTML from its document,
 * a snapshot PNG per site, portraits, and a short tone for seeded music.
 */
package zserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Locale;

import javax.imageio.ImageIO;

class Pages {

    static String mimeOf(String suffix) {
        String s = suffix == null ? "" : suffix.toLowerCase(Locale.ROOT);
        if (s.equals("jpg") || s.equals("jpeg")) {
            return "image/jpeg";
        } else if (s.equals("png")) {
            return "image/png";
        } else if (s.equals("wav")) {
            return "audio/wav";
        } else if (s.equals("mp3")) {
            return "audio/mpeg";
        }
        return "application/octet-stream";
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;");
    }

    private static String str(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    private static float num(JsonObject o, String key, float def) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsFloat() : def;
    }

    /** The site as one HTML page: each document page a section, each control placed on it. */
    static String html(JsonObject doc, boolean disableMusic) {
        float w = num(doc, "width", 640), h = num(doc, "height", 1008);
        StringBuilder sb = new StringBuilder();
        sb.append("<!DOCTYPE html><html><head><meta charset=\"utf-8\">")
                .append("<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\">")
                .append("<title>").append(esc(str(doc, "name"))).append("</title><style>")
                .append("body{margin:0}section{position:relative;width:100vw;height:").append(100 * h / w)
                .append("vw;overflow:hidden;background-size:cover}.c{position:absolute;margin:0}</style>")
                .append("<script>window.ywy={scroll:{autoplay:function(){var a=document.querySelector('audio');")
                .append("if(a)a.play();},autopause:function(){var a=document.querySelector('audio');")
                .append("if(a)a.pause();}}};</script></head><body>");
        JsonObject music = doc.has("music") && doc.get("music").isJsonObject() ? doc.getAsJsonObject("music") : null;
        if (!disableMusic && str(music, "src") != null) {
            sb.append("<audio src=\"").append(esc(str(music, "src"))).append("\" loop autoplay></audio>");
        }
        if (doc.has("pages")) {
            for (JsonElement p : doc.getAsJsonArray("pages")) {
                JsonObject page = p.getAsJsonObject();
                JsonObject bg = page.has("background") ? page.getAsJsonObject("background") : null;
                sb.append("<section style=\"background-color:").append(esc(orDefault(str(bg, "color"), "#ffffff")));
                JsonObject image = bg != null && bg.has("image") && bg.get("image").isJsonObject()
                        ? bg.getAsJsonObject("image") : null;
                if (str(image, "src") != null) {
                    sb.append(";background-image:url('").append(esc(str(image, "src"))).append("')");
                }
                sb.append("\">");
                if (page.has("controls")) {
                    for (JsonElement c : page.getAsJsonArray("controls")) {
                        control(sb, c.getAsJsonObject(), w, h);
                    }
                }
                sb.append("</section>");
            }
        }
        return sb.append("</body></html>").toString();
    }

    private static String orDefault(String s, String def) {
        return s == null || s.isEmpty() ? def : s;
    }

    private static void control(StringBuilder sb, JsonObject c, float w, float h) {
        JsonObject l = c.has("layout") ? c.getAsJsonObject("layout") : new JsonObject();
        float left = num(l, "left", 0), top = num(l, "top", 0);
        float width = num(l, "width", num(l, "right", w) - left);
        float height = num(l, "height", num(l, "bottom", h) - top);
        JsonObject data = c.has("data") && c.get("data").isJsonObject() ? c.getAsJsonObject("data") : new JsonObject();
        String type = str(c, "type");
        String style = String.format(Locale.ROOT, "left:%.2f%%;top:%.2f%%;width:%.2f%%;height:%.2f%%;z-index:%d",
                100 * left / w, 100 * top / h, 100 * width / w, 100 * height / h, (long) num(l, "z", 0));
        if ("image".equals(type)) {
            sb.append("<img class=\"c\" style=\"").append(style).append("\" src=\"")
                    .append(esc(str(data, "src"))).append("\">");
        } else if ("collect".equals(type)) {
            sb.append("<ul class=\"c\" style=\"").append(style).append("\">");
            if (data.has("message")) {
                for (JsonElement m : data.getAsJsonArray("message")) {
                    JsonObject item = m.getAsJsonObject();
                    if (!item.has("checked") || item.get("checked").getAsBoolean()) {
                        sb.append("<li>").append(esc(orDefault(str(item, "chinese"), str(item, "item"))))
                                .append(": ").append(esc(str(item, "value"))).append("</li>");
                    }
                }
            }
            sb.append("</ul>");
        } else {
            sb.append(String.format(Locale.ROOT, "<p class=\"c\" style=\"%s;color:%s;font-size:%.2fvw\">",
                    style, esc(orDefault(str(data, "color"), "#333333")), 100 * num(data, "fontSize", 24) / w))
                    .append(esc(str(data, "text")).replace("\n", "<br>")).append("</p>");
        }
    }

    /**
     * The first page drawn small: its background colour, with each control's box in a contrasting
     * shade (texts dark, images and contact blocks grey).
     */
    static byte[] snapshot(JsonObject doc) {
        int w = 320, h = 504;
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        JsonObject page = null;
        Color bg = Color.LIGHT_GRAY;
        try {
            page = doc.getAsJsonArray("pages").get(0).getAsJsonObject();
            bg = Color.decode(page.getAsJsonObject("background").get("color").getAsString());
        } catch (RuntimeException e) {
            // no first page or no colour: grey
        }
        g.setColor(bg);
        g.fillRect(0, 0, w, h);
        if (page != null && page.has("controls")) {
            float sx = w / num(doc, "width", 640), sy = h / num(doc, "height", 1008);
            for (JsonElement c : page.getAsJsonArray("controls")) {
                JsonObject l = c.getAsJsonObject().getAsJsonObject("layout");
                if (l == null) {
                    continue;
                }
                g.setColor("text".equals(str(c.getAsJsonObject(), "type")) ? Color.DARK_GRAY : Color.GRAY);
                g.fillRect((int) (num(l, "left", 0) * sx), (int) (num(l, "top", 0) * sy),
                        (int) (num(l, "width", 0) * sx), (int) (num(l, "height", 0) * sy));
            }
        }
        g.dispose();
        return png(image);
    }

    /** A disc in a colour of the name's own. */
    static byte[] avatar(String name) {
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(Color.getHSBColor((String.valueOf(name).hashCode() & 0xff) / 255f, 0.6f, 0.9f));
        g.fillOval(0, 0, 96, 96);
        g.dispose();
        return png(image);
    }

    private static byte[] png(BufferedImage image) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** One second of a sine tone as 8 kHz 8-bit mono WAV; the pitch follows the media id. */
    static byte[] tone(long id) {
        int rate = 8000;
        int n = rate;
        double freq = 220 + (id % 12) * 40;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeAscii(out, "RIFF");
        writeInt(out, 36 + n);
        writeAscii(out, "WAVEfmt ");
        writeInt(out, 16);
        writeShort(out, 1);
        writeShort(out, 1);
        writeInt(out, rate);
        writeInt(out, rate);
        writeShort(out, 1);
        writeShort(out, 8);
        writeAscii(out, "data");
        writeInt(out, n);
        for (int i = 0; i < n; i++) {
            out.write((int) (128 + 100 * Math.sin(2 * Math.PI * freq * i / rate)));
        }
        return out.toByteArray();
    }

    private static void writeAscii(ByteArrayOutputStream out, String s) {
        for (char ch : s.toCharArray()) {
            out.write(ch);
        }
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        writeShort(out, v & 0xffff);
        writeShort(out, (v >>> 16) & 0xffff);
    }

    private static void writeShort(ByteArrayOutputStream out, int v) {
        out.write(v & 0xff);
        out.write((v >>> 8) & 0xff);
    }
}
