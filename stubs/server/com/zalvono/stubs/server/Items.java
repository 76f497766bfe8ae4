// Stand-in for the NAS photo server that the app talks to: items, thumbnails, downloads, streaming, units, diff, enhancement and style suggestions.
package com.zalvono.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.imageio.ImageIO;

import static com.zalvono.stubs.server.Library.*;

final class Items {
    private static final String[] CATEGORIES = {"person", "concept", "geocoding", "general_tag", "shared", "video", "recently_added"};
    private final Library lib;

    Items(Library lib) {
        this.lib = lib;
    }

    static void register(PhotoServer s, Library lib) {
        Items h = new Items(lib);
        String p = PhotoServer.PREFIX;
        s.api(p + "Browse.Item", 1, 3, false)
                .on("list", lib.locked(h::list))
                .on("get", lib.locked(h::get))
                .on("delete", lib.locked(h::delete))
                .on("set", lib.locked(h::set))
                .on("count", lib.locked(h::count))
                .on("get_tag", lib.locked(h::getTag))
                .on("add_tag", lib.locked(c -> h.tag(c, true)))
                .on("remove_tag", lib.locked(c -> h.tag(c, false)))
                .on("download", lib.locked(h::download));
        s.api(p + "Thumbnail", 1, 1, false).on("get", lib.locked(h::thumbnail));
        s.api(p + "Download", 1, 1, false).on("download", lib.locked(h::download));
        s.api(p + "Streaming", 1, 1, false).on("streaming", lib.locked(h::stream));
        s.api(p + "Browse.Unit", 1, 1, false).on("get", lib.locked(h::units));
        s.api(p + "Browse.Diff", 1, 3, true)
                .on("get", lib.locked(h::diff))
                .on("get_version", lib.locked(h::diffVersion));
        s.api(p + "Browse.Category", 1, 1, true).on("get", c -> {
            JsonArray list = new JsonArray();
            for (String id : CATEGORIES) {
                JsonObject o = new JsonObject();
                o.addProperty("id", id);
                list.add(o);
            }
            return Library.list(list);
        });
        s.api(p + "Index", 1, 2, true).on("reindex", lib.locked(c -> {
            try {
                lib.scan();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            return new JsonObject();
        }));
        s.api(p + "Enhancement", 1, 1, true)
                .on("get", lib.locked(c -> h.enhancement(h.target(c))))
                .on("prepare", lib.locked(h::prepare))
                .on("apply", lib.locked(h::applyEnhancement))
                .on("undo", lib.locked(h::undo))
                .on("save", lib.locked(h::save));
        s.api(p + "Discover.Style", 1, 1, true)
                .on("list", lib.locked(h::styleList))
                .on("discard", lib.locked(c -> h.style(c, "discard")))
                .on("undo_discard", lib.locked(c -> h.style(c, "undo")))
                .on("apply", lib.locked(c -> h.style(c, "apply")));
    }

    /** The items a Browse.Item list (or search) may show, newest first, after its filters. */
    List<Item> visible(PhotoServer.Call c) throws PhotoServer.ApiError {
        Album shared = lib.byPassphrase(str(c, "passphrase"));
        if (c.account == null && shared == null) {
            throw PhotoServer.noSession(c);
        }
        List<Item> out = lib.itemsNewestFirst();
        if (shared != null) {
            out.removeIf(it -> !shared.items.contains(it.id));
        }
        if (c.param("album_id") != null) {
            Album a = lib.albums.get(id(c, "album_id"));
            if (a == null) {
                throw new PhotoServer.ApiError(ERR_NOT_FOUND);
            }
            out.removeIf(it -> !a.items.contains(it.id));
        }
        for (String key : new String[]{"person_id", "concept_id", "geocoding_id", "general_tag_id"}) {
            if (c.param(key) != null) {
                Group g = lib.groups.get(id(c, key));
                if (g == null) {
                    throw new PhotoServer.ApiError(ERR_NOT_FOUND);
                }
                out.removeIf(it -> !lib.inGroup(it, g));
            }
        }
        String type = str(c, "type");
        if (type != null) {
            out.removeIf(it -> !ofType(it, type));
        }
        return out;
    }

    static boolean ofType(Item it, String type) {
        return switch (type) {
            case "video" -> it.isVideo();
            case "photo" -> !it.isVideo();
            case "360" -> it.type.endsWith("360");
            default -> it.type.equals(type);
        };
    }

    JsonArray json(List<Item> list, Set<String> add) {
        JsonArray out = new JsonArray();
        list.forEach(it -> out.add(lib.itemJson(it, add)));
        return out;
    }

    private JsonObject list(PhotoServer.Call c) throws PhotoServer.ApiError {
        return Library.list(json(page(c, visible(c)), additional(c)));
    }

    private List<Item> targets(PhotoServer.Call c, String key) throws PhotoServer.ApiError {
        List<Item> out = new ArrayList<>();
        for (int id : ids(c, key)) {
            Item it = lib.item(id);
            lib.checkAccess(c, it);
            out.add(it);
        }
        return out;
    }

    private JsonObject get(PhotoServer.Call c) throws PhotoServer.ApiError {
        return Library.list(json(targets(c, "id"), additional(c)));
    }

    private JsonObject delete(PhotoServer.Call c) throws PhotoServer.ApiError {
        for (Item it : targets(c, "id")) {
            try {
                Files.deleteIfExists(it.file);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            lib.items.remove(it.id);
            lib.forget(it);
        }
        return new JsonObject();
    }

    /** set: rotate_action clockwise / 180 / counter_clockwise; description when sent. */
    private JsonObject set(PhotoServer.Call c) throws PhotoServer.ApiError {
        String action = str(c, "rotate_action");
        String description = str(c, "description");
        for (Item it : targets(c, "id")) {
            if (action != null) {
                int turn = switch (action) {
                    case "clockwise" -> 90;
                    case "180" -> 180;
                    case "counter_clockwise" -> 270;
                    default -> throw new PhotoServer.ApiError(PhotoServer.ERR_BAD_PARAM);
                };
                it.rotation = (it.rotation + turn) % 360;
            }
            if (description != null) {
                it.description = description;
            }
            lib.changed(it);
        }
        return new JsonObject();
    }

    private JsonObject count(PhotoServer.Call c) throws PhotoServer.ApiError {
        JsonObject data = new JsonObject();
        data.addProperty("count", visible(c).size());
        return data;
    }

    private JsonObject getTag(PhotoServer.Call c) throws PhotoServer.ApiError {
        List<Item> list = targets(c, "id");
        Set<Integer> union = new LinkedHashSet<>(), common = null;
        for (Item it : list) {
            union.addAll(it.tags);
            if (common == null) {
                common = new LinkedHashSet<>(it.tags);
            } else {
                common.retainAll(it.tags);
            }
        }
        JsonObject data = new JsonObject();
        data.add("intersection", tags(common == null ? Set.of() : common));
        data.add("union", tags(union));
        return data;
    }

    private JsonArray tags(Set<Integer> ids) {
        JsonArray out = new JsonArray();
        ids.forEach(t -> out.add(Library.tag(lib.groups.get(t))));
        return out;
    }

    private JsonObject tag(PhotoServer.Call c, boolean add) throws PhotoServer.ApiError {
        List<Integer> tagIds = ids(c, "tag");
        for (int t : tagIds) {
            Group g = lib.groups.get(t);
            if (g == null || !g.kind.equals("general_tag")) {
                throw new PhotoServer.ApiError(ERR_NOT_FOUND);
            }
        }
        for (Item it : targets(c, "id")) {
            if (add ? it.tags.addAll(tagIds) : it.tags.removeAll(tagIds)) {
                lib.changed(it);
            }
        }
        return new JsonObject();
    }

    /** Thumbnail get: id of an item/unit, or of a person/concept/geocoding/general_tag (its cover). */
    private JsonObject thumbnail(PhotoServer.Call c) throws PhotoServer.ApiError {
        String type = str(c, "type");
        int id = id(c, "id");
        Item it;
        if (type == null || type.equals("item") || type.equals("unit")) {
            it = lib.item(id);
        } else {
            Group g = lib.groups.get(id);
            if (g == null || !g.kind.equals(type)) {
                throw new PhotoServer.ApiError(ERR_NOT_FOUND);
            }
            it = lib.item(Groups.cover(lib, g));
        }
        lib.checkAccess(c, it);
        try {
            String enhancement = str(c, "enhancement");
            boolean filter = enhancement == null ? Library.filtered(it) : enhancement.contains("filter");
            double straighten = enhancement == null ? Library.straightened(it) : enhancement.contains("inclination") ? it.incline : 0;
            PhotoServer.binary(c, lib.thumbnail(it, String.valueOf(str(c, "size")), filter, straighten), "image/jpeg", null);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return null;
    }

    private JsonObject download(PhotoServer.Call c) throws PhotoServer.ApiError {
        Item owner = "unit".equals(str(c, "type")) ? liveOwner(id(c, "id")) : null;
        if (owner != null) {
            // the video unit of a live photo
            lib.checkAccess(c, owner);
            try {
                PhotoServer.binary(c, Files.readAllBytes(owner.live), "video/" + extension(owner.live.toString()), owner.live.getFileName().toString());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            return null;
        }
        List<Item> list = targets(c, "id");
        Item it = list.get(0);
        try {
            PhotoServer.binary(c, Files.readAllBytes(it.file), it.isVideo() ? "video/" + extension(it.name) : "image/" + extension(it.name), it.name);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return null;
    }

    private JsonObject stream(PhotoServer.Call c) throws PhotoServer.ApiError {
        Item it = lib.item(id(c, "id"));
        lib.checkAccess(c, it);
        try {
            PhotoServer.binary(c, Files.readAllBytes(it.file), it.name.toLowerCase().endsWith(".mov") ? "video/quicktime" : "video/mp4", null);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return null;
    }

    /** The live photo whose video unit has that id, or null. */
    private Item liveOwner(int unitId) {
        return lib.items.values().stream().filter(it -> it.live != null && it.liveUnit == unitId).findFirst().orElse(null);
    }

    /** Browse.Unit get: every item is one unit with the item's id; a live photo's video is a second unit. */
    private JsonObject units(PhotoServer.Call c) throws PhotoServer.ApiError {
        JsonArray list = new JsonArray();
        for (Item it : targets(c, "id_item")) {
            JsonObject unit = new JsonObject();
            unit.addProperty("id", it.id);
            unit.addProperty("live_type", it.isVideo() ? "video" : "photo");
            unit.addProperty("time", it.time);
            unit.addProperty("major", true);
            unit.addProperty("version", it.rev);
            unit.addProperty("filename", it.name);
            unit.addProperty("filesize", it.size);
            unit.addProperty("place", "photo");
            unit.addProperty("indexed_time", it.indexed);
            JsonObject add = new JsonObject();
            if (it.isVideo() && additional(c).contains("video_convert")) {
                add.add("video_convert", videoConvert(it));
            }
            unit.add("additional", add);
            JsonArray units = new JsonArray();
            units.add(unit);
            if (it.live != null) {
                JsonObject video = unit.deepCopy();
                video.addProperty("id", it.liveUnit);
                video.addProperty("live_type", "video");
                video.addProperty("major", false);
                video.addProperty("filename", it.live.getFileName().toString());
                video.addProperty("filesize", it.live.toFile().length());
                units.add(video);
            }
            JsonObject entry = new JsonObject();
            entry.addProperty("id_item", it.id);
            entry.addProperty("type", it.type);
            entry.add("unit", units);
            list.add(entry);
        }
        return Library.list(list);
    }

    private JsonObject diffVersion(PhotoServer.Call c) {
        JsonObject data = new JsonObject();
        data.addProperty("diff_version", lib.version);
        data.addProperty("version_time", lib.versionTime);
        return data;
    }

    /** Browse.Diff get: what changed after diff_version; 700 when that version is not from this run. */
    private JsonObject diff(PhotoServer.Call c) throws PhotoServer.ApiError {
        long since = Long.parseLong(String.valueOf(num(c, "diff_version", 0)));
        long time = Long.parseLong(c.param("version_time") == null ? "0" : c.param("version_time"));
        if ((time != 0 && time != lib.versionTime) || since > lib.version) {
            throw new PhotoServer.ApiError(700);
        }
        Set<String> add = additional(c);
        JsonObject items = new JsonObject(), albums = new JsonObject();
        JsonArray modified = new JsonArray(), deleted = new JsonArray();
        for (int id : lib.changedSince(since, 'i')) {
            Item it = lib.items.get(id);
            if (it == null) {
                deleted.add(id);
            } else {
                modified.add(lib.itemJson(it, add));
            }
        }
        items.add("modify", modified);
        items.add("delete", deleted);
        JsonArray amod = new JsonArray(), adel = new JsonArray();
        for (int id : lib.changedSince(since, 'a')) {
            Album a = lib.albums.get(id);
            if (a == null) {
                adel.add(id);
            } else if (Albums.canSee(a, c.account)) {
                amod.add(Albums.json(lib, a, Set.of("thumbnail", "sharing_info"), c));
            }
        }
        albums.add("modify", amod);
        albums.add("delete", adel);
        JsonObject data = diffVersion(c);
        data.add("item", items);
        data.add("album", albums);
        return data;
    }

    // ---- Enhancement: the list of enhancements is kept per item; the filter brightens and lifts the contrast of the image; save stores a new photo ----

    private Item target(PhotoServer.Call c) throws PhotoServer.ApiError {
        return lib.item(id(c, "id"));
    }

    private JsonObject enhancement(Item it) {
        if (it.enhancements == null) {
            it.enhancements = new JsonArray();
            for (String type : new String[]{"filter", "inclination"}) {
                JsonObject e = new JsonObject();
                e.addProperty("type", type);
                JsonObject param = new JsonObject();
                if (type.equals("inclination")) {
                    param.addProperty("angle", it.incline);
                }
                e.add("param", param);
                e.addProperty("applied", false);
                it.enhancements.add(e);
            }
        }
        JsonObject data = new JsonObject();
        data.add("enhancement_list", it.enhancements);
        data.addProperty("thumb_ready", it.thumbPrepared);
        return data;
    }

    private JsonObject prepare(PhotoServer.Call c) throws PhotoServer.ApiError {
        Item it = target(c);
        it.thumbPrepared = true;
        return enhancement(it);
    }

    private JsonObject applyEnhancement(PhotoServer.Call c) throws PhotoServer.ApiError {
        Item it = target(c);
        Set<String> types = applying(c);
        enhancement(it);
        for (JsonElement e : it.enhancements) {
            String type = e.getAsJsonObject().get("type").getAsString();
            e.getAsJsonObject().addProperty("applied", types.contains(type));
            JsonObject sent = sent(c, type);
            if (sent != null) {
                e.getAsJsonObject().add("param", sent.get("param")); // the angle the app applies
            }
        }
        it.enhanced = !types.isEmpty();
        lib.changed(it);
        return enhancement(it);
    }

    /** The entry of the given type in enhancement_list, or null. */
    private static JsonObject sent(PhotoServer.Call c, String type) {
        for (JsonElement e : Library.json(c, "enhancement_list").getAsJsonArray()) {
            if (e.getAsJsonObject().get("type").getAsString().equals(type)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The types in enhancement_list: the app sends the enhancements it applies. */
    private static Set<String> applying(PhotoServer.Call c) throws PhotoServer.ApiError {
        JsonElement list = Library.json(c, "enhancement_list");
        if (list == null || !list.isJsonArray()) {
            throw new PhotoServer.ApiError(PhotoServer.ERR_BAD_PARAM);
        }
        Set<String> types = new LinkedHashSet<>();
        list.getAsJsonArray().forEach(e -> types.add(e.getAsJsonObject().get("type").getAsString()));
        return types;
    }

    private JsonObject undo(PhotoServer.Call c) throws PhotoServer.ApiError {
        Item it = target(c);
        it.enhancements = null;
        it.thumbPrepared = false;
        it.enhanced = false;
        lib.changed(it);
        return enhancement(it);
    }

    private JsonObject save(PhotoServer.Call c) throws PhotoServer.ApiError {
        Item it = target(c);
        boolean filter = applying(c).contains("filter");
        Item copy;
        try {
            BufferedImage img = it.isVideo() ? null : ImageIO.read(it.file.toFile());
            if (img == null) {
                throw new PhotoServer.ApiError(PhotoServer.ERR_BAD_PARAM);
            }
            String base = it.name.substring(0, it.name.length() - extension(it.name).length() - 1);
            Path file = it.file.resolveSibling(base + "_edited.jpg");
            for (int n = 2; Files.exists(file); n++) {
                file = it.file.resolveSibling(base + "_edited" + n + ".jpg");
            }
            JsonObject incline = sent(c, "inclination");
            if (incline != null) {
                img = Library.turned(img, -incline.getAsJsonObject("param").get("angle").getAsDouble());
            }
            ImageIO.write(Library.adjusted(img, filter), "jpg", file.toFile());
            copy = lib.add(file, it.time);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        JsonObject data = new JsonObject();
        data.addProperty("id", copy.id);
        data.addProperty("unit_id", copy.id);
        return data;
    }

    // ---- Discover.Style: photos not discarded are suggested (applied ones stay, marked discover_applied) ----

    private JsonObject styleList(PhotoServer.Call c) throws PhotoServer.ApiError {
        return Library.list(json(page(c, lib.suggestions()), additional(c)));
    }

    private JsonObject style(PhotoServer.Call c, String what) throws PhotoServer.ApiError {
        for (Item it : targets(c, "id")) {
            switch (what) {
                case "discard" -> it.styleDiscarded = true;
                case "undo" -> it.styleDiscarded = false;
                default -> {
                    it.styleApplied = true;
                    lib.changed(it);
                }
            }
        }
        return new JsonObject();
    }
}
