// Stand-in for the NAS photo server that the app talks to: the photo library state (items, groups, albums, changes) and its files.
package com.zalvono.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.RescaleOp;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/**
 * One library shared by all accounts: the image and video files under a folder (subfolders too),
 * plus what recognition would have found, read from `library.txt` in that folder. Data file format,
 * one photo a line, blank lines and lines starting with # skipped:
 *
 *   <path relative to the folder, '/'-separated> | key=value | key=value ...
 *
 * keys (all optional): person=Name,Name  concept=Name,Name  place=Country/First level/Second level
 * tag=Name,Name  description=text  exif=device:Name,iso:100 (camera details the file would carry)  gps=latitude,longitude  time=2024-07-01T18:30:00 (local) or epoch
 * seconds  type=photo360|video360|live|panorama|burst (overrides the type from the file extension)
 * incline=degrees (how far the horizon leans, clockwise; auto straighten turns the image back by it)
 * xl=converting (the large thumbnail not made yet)  live=clip.mp4 (a live photo's video: a file beside it, served as the
 * item's second unit and then no item of its own)  duration=milliseconds (a video's length; the files carry none).
 * Without a time the file's modification time is used. The data file itself is not an item.
 */
final class Library {
    static final String DATA_FILE = "library.txt";
    static final int ERR_NOT_FOUND = 101;
    static final Set<String> PHOTO_EXT = Set.of("jpg", "jpeg", "png", "gif", "bmp", "heic", "heif");
    static final Set<String> VIDEO_EXT = Set.of("mp4", "mov", "m4v", "3gp");

    static final class Item {
        int id, rev = 1, rotation, width, height;
        double incline;
        String name, folder = "", type, md5, description = "", xl = "ready";
        Path file, live;
        int liveUnit;
        long time, mtime, size, duration, indexed = System.currentTimeMillis();
        Double lat, lon;
        int place = -1;
        Map<Integer, Integer> faces = new LinkedHashMap<>(); // face id -> person id
        Set<Integer> concepts = new LinkedHashSet<>(), tags = new LinkedHashSet<>();
        boolean enhanced, styleApplied, styleDiscarded, thumbPrepared;
        JsonArray enhancements;
        Map<String, String> exif = new HashMap<>();

        boolean isVideo() {
            return type.startsWith("video");
        }

        String cacheKey() {
            return id + "_" + rev;
        }
    }

    /** A person, concept, place (geocoding) or general tag. */
    static final class Group {
        final int id;
        final String kind;
        String name, country = "", first = "", second = "";
        boolean show = true;
        int cover;

        Group(int id, String kind, String name) {
            this.id = id;
            this.kind = kind;
            this.name = name;
        }
    }

    static final class Album {
        int id, cover;
        String name, owner, passphrase = "", shareType = "private";
        final List<Integer> items = new ArrayList<>();
        boolean shared;
        List<String> operation = new ArrayList<>(List.of("view")), roles = new ArrayList<>();
    }

    final Path dir;
    final Map<Integer, Item> items = new TreeMap<>();
    final Map<Integer, Group> groups = new TreeMap<>();
    final Map<Integer, Album> albums = new TreeMap<>();
    private int nextItem = 1, nextGroup = 1, nextAlbum = 1, nextFace = 1;
    /** Change log for Browse.Diff: version -> "i<id>" or "a<id>". */
    private final TreeMap<Long, String> changes = new TreeMap<>();
    long version = 1;
    final long versionTime = System.currentTimeMillis() / 1000L;
    private final Map<String, byte[]> thumbCache = new HashMap<>();

    Library(Path dir) throws IOException {
        this.dir = dir;
        scan();
        Path data = dir.resolve(DATA_FILE);
        if (Files.exists(data)) {
            readData(data);
        }
    }

    /** Adds the files under the folder that are not items yet, and drops items whose file is gone. */
    synchronized void scan() throws IOException {
        items.values().removeIf(it -> {
            boolean gone = !Files.exists(it.file);
            if (gone) {
                forget(it);
            }
            return gone;
        });
        Set<Path> known = items.values().stream().flatMap(it -> Stream.of(it.file, it.live)).collect(Collectors.toSet());
        List<Path> files;
        try (Stream<Path> s = Files.walk(dir)) {
            files = s.filter(Files::isRegularFile).filter(p -> !known.contains(p)).sorted().collect(Collectors.toList());
        }
        for (Path p : files) {
            if (typeOf(p.getFileName().toString()) != null) {
                add(p, Files.getLastModifiedTime(p).toMillis() / 1000L);
            }
        }
    }

    static String extension(String name) {
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    static String typeOf(String name) {
        String ext = extension(name);
        return PHOTO_EXT.contains(ext) ? "photo" : VIDEO_EXT.contains(ext) ? "video" : null;
    }

    Item add(Path file, long time) throws IOException {
        Item it = new Item();
        it.id = nextItem++;
        it.file = file;
        it.name = file.getFileName().toString();
        Path parent = dir.relativize(file).getParent();
        it.folder = parent == null ? "" : parent.toString().replace('\\', '/');
        it.type = typeOf(it.name);
        it.time = time;
        it.mtime = Files.getLastModifiedTime(file).toMillis() / 1000L;
        it.size = Files.size(file);
        it.md5 = md5(Files.readAllBytes(file));
        // Every video, and every photo ImageIO cannot read, keeps this fixed 1280 by 720 size
        // here, whereas the real server reports the dimensions that the file itself holds.
        it.width = 1280;
        it.height = 720;
        if (!it.isVideo()) {
            try (ImageInputStream in = ImageIO.createImageInputStream(file.toFile())) {
                var readers = in == null ? null : ImageIO.getImageReaders(in);
                if (readers != null && readers.hasNext()) {
                    ImageReader r = readers.next();
                    r.setInput(in);
                    it.width = r.getWidth(0);
                    it.height = r.getHeight(0);
                    r.dispose();
                }
            } catch (IOException e) {
                // not decodable here (e.g. HEIC): keep the nominal size
            }
        }
        items.put(it.id, it);
        changed(it);
        return it;
    }

    static String md5(byte[] data) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(data));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private void readData(Path data) throws IOException {
        for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\\s*\\|\\s*");
            Path file = dir.resolve(f[0]).normalize();
            Item it = items.values().stream().filter(i -> i.file.equals(file)).findFirst().orElse(null);
            if (it == null) {
                continue;
            }
            for (int i = 1; i < f.length; i++) {
                int eq = f[i].indexOf('=');
                String key = eq < 0 ? f[i] : f[i].substring(0, eq).trim();
                String value = eq < 0 ? "" : f[i].substring(eq + 1).trim();
                switch (key) {
                    case "person" -> names(value).forEach(n -> it.faces.put(nextFace++, group("person", n).id));
                    case "concept" -> names(value).forEach(n -> it.concepts.add(group("concept", n).id));
                    case "tag" -> names(value).forEach(n -> it.tags.add(group("general_tag", n).id));
                    case "description" -> it.description = value;
                    case "exif" -> names(value).forEach(n -> it.exif.put(n.split(":")[0].trim(), n.split(":", 2)[1].trim()));
                    case "type" -> it.type = value;
                    case "incline" -> it.incline = Double.parseDouble(value);
                    case "xl" -> it.xl = value;
                    case "duration" -> it.duration = Long.parseLong(value);
                    case "live" -> {
                        it.live = it.file.resolveSibling(value);
                        it.liveUnit = nextItem++;
                        items.values().removeIf(other -> other.file.equals(it.live));
                    }
                    case "gps" -> {
                        String[] ll = value.split(",");
                        it.lat = Double.parseDouble(ll[0].trim());
                        it.lon = Double.parseDouble(ll[1].trim());
                    }
                    case "time" -> it.time = value.matches("\\d+") ? Long.parseLong(value)
                            : LocalDateTime.parse(value).atZone(ZoneId.systemDefault()).toEpochSecond();
                    case "place" -> {
                        String[] p = value.split("/");
                        Group g = group("geocoding", p[p.length - 1].trim());
                        g.country = p[0].trim();
                        g.first = p.length > 2 ? p[1].trim() : "";
                        g.second = p.length > 1 ? p[p.length - 1].trim() : "";
                        it.place = g.id;
                    }
                    default -> throw new IOException(data + ": unknown key " + key);
                }
            }
        }
    }

    private static List<String> names(String value) {
        List<String> out = new ArrayList<>();
        for (String n : value.split(",")) {
            if (!n.isBlank()) {
                out.add(n.trim());
            }
        }
        return out;
    }

    /** The group of that kind and name, made when missing. */
    Group group(String kind, String name) {
        for (Group g : groups.values()) {
            if (g.kind.equals(kind) && g.name.equals(name)) {
                return g;
            }
        }
        Group g = new Group(nextGroup++, kind, name);
        groups.put(g.id, g);
        return g;
    }

    Album newAlbum(String name, String owner) {
        Album a = new Album();
        a.id = nextAlbum++;
        a.name = name;
        a.owner = owner;
        albums.put(a.id, a);
        changed(a);
        return a;
    }

    int newFaceId() {
        return nextFace++;
    }

    void changed(Item it) {
        it.rev++;
        changes.put(++version, "i" + it.id);
    }

    void changed(Album a) {
        changes.put(++version, "a" + a.id);
    }

    /** Removes an item from every album and records its deletion. */
    void forget(Item it) {
        for (Album a : albums.values()) {
            if (a.items.remove((Integer) it.id)) {
                changed(a);
            }
        }
        changes.put(++version, "i" + it.id);
    }

    /** Ids changed since `since`, split by kind ('i' or 'a'). */
    Set<Integer> changedSince(long since, char kind) {
        Set<Integer> out = new LinkedHashSet<>();
        for (String c : changes.tailMap(since, false).values()) {
            if (c.charAt(0) == kind) {
                out.add(Integer.parseInt(c.substring(1)));
            }
        }
        return out;
    }

    /** The handler, run while holding the library. */
    PhotoServer.Method locked(PhotoServer.Method h) {
        return c -> {
            synchronized (this) {
                return h.handle(c);
            }
        };
    }

    Item item(int id) throws PhotoServer.ApiError {
        Item it = items.get(id);
        if (it == null) {
            throw new PhotoServer.ApiError(ERR_NOT_FOUND);
        }
        return it;
    }

    List<Item> itemsNewestFirst() {
        List<Item> list = new ArrayList<>(items.values());
        list.sort((a, b) -> a.time != b.time ? Long.compare(b.time, a.time) : Integer.compare(b.id, a.id));
        return list;
    }

    /** The For You suggestions: the photos whose style suggestion is not discarded (applied ones stay), newest first. */
    List<Item> suggestions() {
        List<Item> list = itemsNewestFirst();
        list.removeIf(it -> it.isVideo() || it.styleDiscarded);
        return list;
    }

    /** Whether the item shows the group (person, concept, place or tag). */
    boolean inGroup(Item it, Group g) {
        return switch (g.kind) {
            case "person" -> it.faces.containsValue(g.id);
            case "concept" -> it.concepts.contains(g.id);
            case "geocoding" -> it.place == g.id;
            default -> it.tags.contains(g.id);
        };
    }

    /** The album shared under that passphrase, or null. */
    Album byPassphrase(String passphrase) {
        if (passphrase == null || passphrase.isEmpty()) {
            return null;
        }
        return albums.values().stream().filter(a -> a.shared && passphrase.equals(a.passphrase)).findFirst().orElse(null);
    }

    /** A signed-in account sees the whole library; others only what a passphrase shares. */
    void checkAccess(PhotoServer.Call call, Item it) throws PhotoServer.ApiError {
        if (call.account == null) {
            Album a = byPassphrase(str(call, "passphrase"));
            if (a == null || !a.items.contains(it.id)) {
                throw PhotoServer.noSession(call);
            }
        }
    }

    // ---- parameters: raw numbers, JSON literals and JSON-quoted strings alike ----

    static JsonElement json(PhotoServer.Call call, String name) {
        String raw = call.param(name);
        if (raw == null) {
            return null;
        }
        try {
            return JsonParser.parseString(raw);
        } catch (RuntimeException e) {
            return new com.google.gson.JsonPrimitive(raw);
        }
    }

    static String str(PhotoServer.Call call, String name) {
        String raw = call.param(name);
        if (raw != null && raw.length() >= 2 && raw.startsWith("\"") && raw.endsWith("\"")) {
            JsonElement e = json(call, name);
            return e != null && e.isJsonPrimitive() ? e.getAsString() : raw;
        }
        return raw;
    }

    static List<Integer> ids(PhotoServer.Call call, String name) throws PhotoServer.ApiError {
        JsonElement e = json(call, name);
        List<Integer> out = new ArrayList<>();
        try {
            if (e == null || e.isJsonNull()) {
                throw new PhotoServer.ApiError(PhotoServer.ERR_BAD_PARAM);
            }
            if (e.isJsonArray()) {
                for (JsonElement x : e.getAsJsonArray()) {
                    out.add(x.getAsInt());
                }
            } else {
                out.add(e.getAsInt());
            }
        } catch (NumberFormatException | IllegalStateException | UnsupportedOperationException ex) {
            throw new PhotoServer.ApiError(PhotoServer.ERR_BAD_PARAM);
        }
        return out;
    }

    static int id(PhotoServer.Call call, String name) throws PhotoServer.ApiError {
        return ids(call, name).get(0);
    }

    static int num(PhotoServer.Call call, String name, int def) throws PhotoServer.ApiError {
        return call.param(name) == null ? def : id(call, name);
    }

    static boolean bool(PhotoServer.Call call, String name, boolean def) {
        String s = str(call, name);
        return s == null ? def : s.equals("true") || s.equals("1");
    }

    static List<String> strings(PhotoServer.Call call, String name) {
        JsonElement e = json(call, name);
        List<String> out = new ArrayList<>();
        if (e != null && e.isJsonArray()) {
            e.getAsJsonArray().forEach(x -> out.add(x.getAsString()));
        } else if (e != null && !e.isJsonNull()) {
            out.add(e.getAsString());
        }
        return out;
    }

    static <T> List<T> page(PhotoServer.Call call, List<T> all) throws PhotoServer.ApiError {
        int offset = Math.max(0, num(call, "offset", 0));
        int limit = num(call, "limit", all.size());
        return offset >= all.size() ? new ArrayList<>() : all.subList(offset, Math.min(all.size(), offset + Math.max(0, limit)));
    }

    static JsonObject list(JsonArray list) {
        JsonObject data = new JsonObject();
        data.add("list", list);
        return data;
    }

    // ---- JSON shapes ----

    static JsonObject thumbnail(int unitId, String cacheKey, boolean ready) {
        JsonObject t = new JsonObject();
        for (String size : new String[]{"xl", "m", "sm"}) {
            t.addProperty(size, ready ? "ready" : "broken");
        }
        t.addProperty("unit_id", unitId);
        t.addProperty("cache_key", cacheKey);
        return t;
    }

    /** ImageVo: thumbnail, resolution and orientation always, the rest as `additional` asks. */
    JsonObject itemJson(Item it, Set<String> add) {
        JsonObject o = new JsonObject();
        o.addProperty("id", it.id);
        o.addProperty("type", it.type);
        o.addProperty("time", it.time);
        o.addProperty("mtime", it.mtime);
        o.addProperty("filename", it.name);
        o.addProperty("filesize", it.size);
        o.addProperty("folder_id", 0);
        o.addProperty("place", "photo");
        o.addProperty("indexed_time", it.indexed);
        o.addProperty("enhancement_applied", it.enhanced);
        o.addProperty("discover_applied", it.styleApplied);
        o.addProperty("live_type", it.type.equals("live") ? "live" : it.isVideo() ? "video" : "photo");
        JsonObject a = new JsonObject();
        a.add("thumbnail", thumbnail(it.id, it.cacheKey(), true));
        a.getAsJsonObject("thumbnail").addProperty("xl", it.xl);
        JsonObject res = new JsonObject();
        res.addProperty("width", it.width);
        res.addProperty("height", it.height);
        a.add("resolution", res);
        a.addProperty("orientation", new int[]{1, 6, 3, 8}[it.rotation / 90]);
        a.addProperty("orientation_original", 1);
        if (add.contains("description")) {
            a.addProperty("description", it.description);
        }
        if (add.contains("exif")) {
            JsonObject exif = new JsonObject();
            for (String k : new String[]{"device", "focal_length", "iso", "exposure_time", "aperture", "lens"}) {
                exif.addProperty(k, it.exif.getOrDefault(k, ""));
            }
            a.add("exif", exif);
        }
        Group place = groups.get(it.place);
        if (add.contains("address")) {
            JsonObject addr = new JsonObject();
            for (String k : new String[]{"country", "state", "county", "city", "town", "district", "village", "route", "landmark"}) {
                addr.addProperty(k, "");
            }
            if (place != null) {
                addr.addProperty("country", place.country);
                addr.addProperty("state", place.first);
                addr.addProperty("county", place.second);
            }
            a.add("address", addr);
        }
        if (add.contains("gps") && it.lat != null) {
            JsonObject gps = new JsonObject();
            gps.addProperty("latitude", it.lat);
            gps.addProperty("longitude", it.lon);
            a.add("gps", gps);
        }
        if (add.contains("geocoding_id")) {
            a.addProperty("geocoding_id", it.place);
        }
        if (add.contains("tag")) {
            JsonArray tags = new JsonArray();
            it.tags.forEach(t -> tags.add(tag(groups.get(t))));
            a.add("tag", tags);
        }
        if (add.contains("person")) {
            JsonArray persons = new JsonArray();
            new LinkedHashSet<>(it.faces.values()).forEach(p -> persons.add(Groups.json(this, groups.get(p))));
            a.add("person", persons);
        }
        if (it.isVideo() && add.contains("video_meta")) {
            a.add("video_meta", videoMeta(it));
        }
        if (it.isVideo() && add.contains("video_convert")) {
            a.add("video_convert", videoConvert(it));
        }
        if (add.contains("mobile_cache_mtime")) {
            a.addProperty("mobile_cache_mtime", it.mtime);
        }
        o.add("additional", a);
        return o;
    }

    static JsonObject tag(Group g) {
        JsonObject t = new JsonObject();
        t.addProperty("id", g.id);
        t.addProperty("name", g.name);
        return t;
    }

    static JsonObject videoMeta(Item it) {
        JsonObject m = new JsonObject();
        m.addProperty("duration", it.duration);
        // Only the duration, the resolution and the container extension come from the item. The
        // bitrates, frame rate, codecs and orientation are fixed values here. video_bitrate is
        // just the file size times 8/10: a 10,000,000-byte file reports 8,000,000. It is not a
        // rate the real server would measure from the stream.
        m.addProperty("frame_bitrate", 0);
        m.addProperty("video_bitrate", it.size * 8 / 10);
        m.addProperty("audio_bitrate", 128000);
        m.addProperty("framerate", 30.0);
        m.addProperty("video_codec", "h264");
        m.addProperty("audio_codec", "aac");
        m.addProperty("container_type", Library.extension(it.name));
        m.addProperty("resolution_x", it.width);
        m.addProperty("resolution_y", it.height);
        m.addProperty("orientation", 1);
        return m;
    }

    static JsonArray videoConvert(Item it) {
        JsonObject c = new JsonObject();
        c.addProperty("quality", "original");
        c.add("metadata", videoMeta(it));
        JsonArray list = new JsonArray();
        list.add(c);
        return list;
    }

    static Set<String> additional(PhotoServer.Call call) {
        return new LinkedHashSet<>(strings(call, "additional"));
    }

    // ---- images ----

    /** The item scaled so its longer side is at most `edge` (sm 240, m 320, xl 1280), as JPEG. */
    byte[] thumbnail(Item it, String size, boolean filter, double straighten) throws IOException {
        int edge = switch (size) {
            case "sm" -> 240;
            case "m" -> 320;
            default -> 1280;
        };
        String key = it.cacheKey() + "/" + edge + (filter ? "/filter" : "") + "/" + straighten;
        byte[] cached = thumbCache.get(key);
        if (cached != null) {
            return cached;
        }
        BufferedImage src = it.isVideo() ? null : ImageIO.read(it.file.toFile());
        if (src == null) {
            // Videos, and photos ImageIO cannot decode, get a dark 640 by 360 placeholder drawn by
            // frame(). So their thumbnails here show none of the file's own picture, unlike the
            // real server's thumbnails.
            src = frame(it);
        }
        double scale = Math.min(1.0, (double) edge / Math.max(src.getWidth(), src.getHeight()));
        int w = Math.max(1, (int) Math.round(src.getWidth() * scale));
        int h = Math.max(1, (int) Math.round(src.getHeight() * scale));
        boolean turn = it.rotation % 180 != 0;
        BufferedImage out = new BufferedImage(turn ? h : w, turn ? w : h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = out.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.translate(out.getWidth() / 2.0, out.getHeight() / 2.0);
        g.rotate(Math.toRadians(it.rotation - straighten));
        g.drawImage(src, -w / 2, -h / 2, w, h, null);
        g.dispose();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(adjusted(out, filter), "jpg", bytes);
        thumbCache.put(key, bytes.toByteArray());
        return bytes.toByteArray();
    }

    /** Whether the item shows with the auto-enhance filter: an applied style or filter enhancement. */
    static boolean filtered(Item it) {
        if (it.styleApplied) {
            return true;
        }
        if (it.enhancements != null) {
            for (JsonElement e : it.enhancements) {
                JsonObject o = e.getAsJsonObject();
                if (o.get("type").getAsString().equals("filter") && o.get("applied").getAsBoolean()) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The angle an applied inclination enhancement turns the item back by, else 0. */
    static double straightened(Item it) {
        if (it.enhancements != null) {
            for (JsonElement e : it.enhancements) {
                JsonObject o = e.getAsJsonObject();
                if (o.get("type").getAsString().equals("inclination") && o.get("applied").getAsBoolean()) {
                    return o.getAsJsonObject("param").get("angle").getAsDouble();
                }
            }
        }
        return 0;
    }

    /** The image turned clockwise by the angle around its centre, same size. */
    static BufferedImage turned(BufferedImage src, double degrees) {
        BufferedImage out = new BufferedImage(src.getWidth(), src.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = out.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.rotate(Math.toRadians(degrees), src.getWidth() / 2.0, src.getHeight() / 2.0);
        g.drawImage(src, 0, 0, null);
        g.dispose();
        return out;
    }

    /** The image as RGB; with the filter, brighter (+24) and with more contrast (x1.2 around the middle grey). */
    static BufferedImage adjusted(BufferedImage src, boolean filter) {
        BufferedImage rgb = new BufferedImage(src.getWidth(), src.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = rgb.createGraphics();
        g.drawImage(src, 0, 0, null);
        g.dispose();
        return filter ? new RescaleOp(1.2f, 128 * (1 - 1.2f) + 24, null).filter(rgb, null) : rgb;
    }

    /** A plain frame for items that can't be decoded here: dark, with a play mark for videos. */
    private static BufferedImage frame(Item it) {
        BufferedImage img = new BufferedImage(640, 360, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(40, 44, 52));
        g.fillRect(0, 0, 640, 360);
        g.setColor(Color.WHITE);
        if (it.isVideo()) {
            g.fillPolygon(new int[]{290, 290, 360}, new int[]{140, 220, 180}, 3);
        } else {
            g.drawString(it.name, 20, 180);
        }
        g.dispose();
        return img;
    }

    /** Writes a few solid-colour JPEGs and a data file into an empty folder (the start command's sample). */
    static void writeSample(Path dir) throws IOException {
        Object[][] photos = {
                {"beach.jpg", new Color(70, 150, 220), "person=Alice | concept=Beach,Sea | place=Taiwan/Taiwan Province/Hualien County | tag=holiday | description=Sunset at the beach | gps=23.98,121.61 | time=2024-07-01T18:30:00"},
                {"forest.jpg", new Color(40, 130, 60), "person=Alice,Bob | concept=Tree | place=Japan/Kyoto/Arashiyama | tag=holiday,hike | time=2024-05-12T10:00:00"},
                {"sunset.jpg", new Color(240, 120, 40), "concept=Sky | place=Taiwan/Taiwan Province/Hualien County | time=2024-07-02T19:05:00"},
                {"cat.png", new Color(200, 190, 170), "concept=Cat | description=The neighbour's cat | time=2024-09-20T08:15:00"},
                {"party.jpg", new Color(150, 60, 160), "person=Bob | tag=friends | time=2024-12-24T21:00:00"},
        };
        StringBuilder data = new StringBuilder("# Sample library of the server stand-in (see Library.java for the format)\n");
        for (Object[] p : photos) {
            BufferedImage img = new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor((Color) p[1]);
            g.fillRect(0, 0, 800, 600);
            g.dispose();
            String name = (String) p[0];
            ImageIO.write(img, extension(name).equals("png") ? "png" : "jpg", dir.resolve(name).toFile());
            data.append(name).append(" | ").append(p[2]).append('\n');
        }
        Files.writeString(dir.resolve(DATA_FILE), data, StandardCharsets.UTF_8);
    }
}
