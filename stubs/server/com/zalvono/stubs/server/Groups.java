// Stand-in for the NAS photo server that the app talks to: persons (with faces), concepts, places (geocoding) and general tags.
package com.zalvono.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import static com.zalvono.stubs.server.Library.*;

final class Groups {
    private final Library lib;
    private final String kind;

    private Groups(Library lib, String kind) {
        this.lib = lib;
        this.kind = kind;
    }

    static void register(PhotoServer s, Library lib) {
        String[][] apis = {{"Browse.Person", "person", "2"}, {"Browse.Concept", "concept", "1"},
                {"Browse.Geocoding", "geocoding", "2"}, {"Browse.GeneralTag", "general_tag", "1"}};
        for (String[] a : apis) {
            Groups h = new Groups(lib, a[1]);
            PhotoServer.Api api = s.api(PhotoServer.PREFIX + a[0], 1, Integer.parseInt(a[2]), true)
                    .on("list", lib.locked(h::list))
                    .on("get", lib.locked(h::get))
                    .on("count", lib.locked(h::count))
                    .on("set_cover", lib.locked(h::setCover))
                    .on("delete_item", lib.locked(h::deleteItem));
            if (a[1].equals("person")) {
                api.on("set", lib.locked(h::set))
                        .on("merge", lib.locked(h::merge))
                        .on("show", lib.locked(h::show))
                        .on("list_face", lib.locked(h::listFaces))
                        .on("separate", lib.locked(h::separate))
                        .on("delete_face", lib.locked(h::deleteFaces));
            }
            if (a[1].equals("general_tag")) {
                api.on("create", lib.locked(h::create));
            }
        }
    }

    static int count(Library lib, Group g) {
        return (int) lib.items.values().stream().filter(it -> lib.inGroup(it, g)).count();
    }

    /** The chosen cover while it still shows the group, else the newest item of the group (0 if none). */
    static int cover(Library lib, Group g) {
        Item chosen = lib.items.get(g.cover);
        if (chosen != null && lib.inGroup(chosen, g)) {
            return chosen.id;
        }
        return lib.itemsNewestFirst().stream().filter(it -> lib.inGroup(it, g)).map(it -> it.id).findFirst().orElse(0);
    }

    /** GeneralImageGroupVo */
    static JsonObject json(Library lib, Group g) {
        JsonObject o = new JsonObject();
        o.addProperty("id", g.id);
        o.addProperty("name", g.name);
        o.addProperty("item_count", count(lib, g));
        o.addProperty("show", g.show);
        int cover = cover(lib, g);
        o.addProperty("cover", cover);
        if (g.kind.equals("geocoding")) {
            o.addProperty("country", g.country);
            o.addProperty("country_id", g.country.length() < 2 ? g.country : g.country.substring(0, 2).toUpperCase(Locale.ROOT));
            o.addProperty("first_level", g.first);
            o.addProperty("second_level", g.second);
        }
        JsonObject add = new JsonObject();
        Item it = lib.items.get(cover);
        add.add("thumbnail", Library.thumbnail(cover, it == null ? "" : it.cacheKey(), it != null));
        o.add("additional", add);
        return o;
    }

    private Group group(int id) throws PhotoServer.ApiError {
        Group g = lib.groups.get(id);
        if (g == null || !g.kind.equals(kind)) {
            throw new PhotoServer.ApiError(ERR_NOT_FOUND);
        }
        return g;
    }

    private List<Group> visible(PhotoServer.Call c) {
        boolean hidden = bool(c, "show_hidden", false);
        List<Group> out = new ArrayList<>();
        for (Group g : lib.groups.values()) {
            if (g.kind.equals(kind) && (kind.equals("general_tag") || (count(lib, g) > 0 && (g.show || hidden)))) {
                out.add(g);
            }
        }
        Comparator<Group> order = switch (kind) {
            case "person" -> Comparator.comparingInt(g -> -count(lib, g));
            case "geocoding" -> Comparator.comparing((Group g) -> g.country).thenComparing(g -> g.name);
            default -> Comparator.comparing(g -> g.name);
        };
        out.sort(order);
        return out;
    }

    private JsonObject list(PhotoServer.Call c) throws PhotoServer.ApiError {
        JsonArray list = new JsonArray();
        page(c, visible(c)).forEach(g -> list.add(json(lib, g)));
        return Library.list(list);
    }

    private JsonObject get(PhotoServer.Call c) throws PhotoServer.ApiError {
        JsonArray list = new JsonArray();
        for (int id : ids(c, "id")) {
            list.add(json(lib, group(id)));
        }
        return Library.list(list);
    }

    private JsonObject count(PhotoServer.Call c) {
        JsonObject data = new JsonObject();
        data.addProperty("count", visible(c).size());
        return data;
    }

    private JsonObject setCover(PhotoServer.Call c) throws PhotoServer.ApiError {
        Group g = group(id(c, "id"));
        Item it = lib.item(id(c, "photo_id"));
        if (!lib.inGroup(it, g)) {
            throw new PhotoServer.ApiError(PhotoServer.ERR_BAD_PARAM);
        }
        g.cover = it.id;
        return json(lib, g);
    }

    /** delete_item: person_id / concept_id (or id) with photo_id=[..]: those photos leave the group. */
    private JsonObject deleteItem(PhotoServer.Call c) throws PhotoServer.ApiError {
        String key = c.param("person_id") != null ? "person_id" : c.param("concept_id") != null ? "concept_id" : "id";
        Group g = group(id(c, key));
        for (int id : ids(c, "photo_id")) {
            Item it = lib.item(id);
            switch (kind) {
                case "person" -> it.faces.values().removeIf(p -> p == g.id);
                case "concept" -> it.concepts.remove(g.id);
                case "geocoding" -> it.place = -1;
                default -> it.tags.remove(g.id);
            }
            lib.changed(it);
        }
        return json(lib, g);
    }

    private JsonObject set(PhotoServer.Call c) throws PhotoServer.ApiError {
        Group g = group(id(c, "id"));
        String name = str(c, "name");
        if (name == null) {
            throw new PhotoServer.ApiError(PhotoServer.ERR_BAD_PARAM);
        }
        g.name = name;
        return json(lib, g);
    }

    private JsonObject merge(PhotoServer.Call c) throws PhotoServer.ApiError {
        Group target = group(id(c, "target_id"));
        for (int id : ids(c, "merged_id")) {
            Group merged = group(id);
            if (merged == target) {
                continue;
            }
            for (Item it : lib.items.values()) {
                if (it.faces.containsValue(merged.id)) {
                    it.faces.replaceAll((f, p) -> p == merged.id ? target.id : p);
                    lib.changed(it);
                }
            }
            lib.groups.remove(merged.id);
        }
        return json(lib, target);
    }

    private JsonObject show(PhotoServer.Call c) throws PhotoServer.ApiError {
        boolean show = bool(c, "show", true);
        for (int id : ids(c, "id")) {
            group(id).show = show;
        }
        return new JsonObject();
    }

    /** list_face: the faces of person_id in the items item_id=[..]. */
    private JsonObject listFaces(PhotoServer.Call c) throws PhotoServer.ApiError {
        Group g = group(id(c, "person_id"));
        JsonArray list = new JsonArray();
        for (int id : ids(c, "item_id")) {
            Item it = lib.item(id);
            it.faces.forEach((face, person) -> {
                if (person == g.id) {
                    JsonObject thumb = new JsonObject();
                    thumb.addProperty("sm", "ready");
                    thumb.addProperty("cache_key", it.cacheKey());
                    thumb.addProperty("unit_id", it.id);
                    JsonObject add = new JsonObject();
                    add.add("thumbnail", thumb);
                    JsonObject o = new JsonObject();
                    o.addProperty("id", face);
                    o.add("additional", add);
                    list.add(o);
                }
            });
        }
        return Library.list(list);
    }

    /** separate: faces face_id=[..] go to target_id, or to a new person called `name` when target_id is no person. */
    private JsonObject separate(PhotoServer.Call c) throws PhotoServer.ApiError {
        List<Integer> faces = ids(c, "face_id");
        Group target = lib.groups.get(num(c, "target_id", 0));
        if (target == null || !target.kind.equals("person")) {
            String name = str(c, "name");
            target = lib.group("person", name == null || name.isEmpty() ? "" : name);
        } else if (str(c, "name") != null && !str(c, "name").isEmpty()) {
            target.name = str(c, "name");
        }
        for (Item it : lib.items.values()) {
            for (int face : faces) {
                if (it.faces.containsKey(face)) {
                    it.faces.put(face, target.id);
                    lib.changed(it);
                }
            }
        }
        return json(lib, target);
    }

    private JsonObject deleteFaces(PhotoServer.Call c) throws PhotoServer.ApiError {
        Group g = group(id(c, "person_id"));
        List<Integer> faces = ids(c, "face_id");
        for (Item it : lib.items.values()) {
            if (it.faces.entrySet().removeIf(e -> faces.contains(e.getKey()) && e.getValue() == g.id)) {
                lib.changed(it);
            }
        }
        return new JsonObject();
    }

    private JsonObject create(PhotoServer.Call c) throws PhotoServer.ApiError {
        String name = str(c, "name");
        if (name == null || name.isBlank()) {
            throw new PhotoServer.ApiError(PhotoServer.ERR_BAD_PARAM);
        }
        JsonObject data = new JsonObject();
        data.add("tag", Library.tag(lib.group("general_tag", name.trim())));
        return data;
    }
}
