// Stand-in for the NAS photo server that the app talks to: per-user settings, profile and discover state.
package com.zalvono.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.stream.Collectors;

final class UserData {
    /** Form fields that belong to the call itself, not to a setting. */
    private static final Set<String> CALL_FIELDS = Set.of("api", "method", "version", "_sid");

    /** account -> settings; made with the defaults of a new user on first use. */
    private final Map<String, JsonObject> settings = new HashMap<>();
    /** account -> the For You suggestions (item ids) there were when the account last cleared its unread mark */
    private final Map<String, Set<Integer>> cleared = new HashMap<>();

    private static JsonObject newUserSettings() {
        JsonObject s = new JsonObject();
        s.addProperty("enable_concept", true);
        s.addProperty("enable_geocoding", true);
        s.addProperty("enable_person", true);
        s.addProperty("show_drive_item", false);
        s.addProperty("show_geo_in_timeline", true);
        s.addProperty("show_item_info_in_lightbox", true);
        s.addProperty("time_format", "HH:mm");
        s.addProperty("date_format", "yyyy/MM/dd");
        s.addProperty("album_default_sort", "start_time");
        s.addProperty("normal_album_sort_by", "start_time");
        s.addProperty("normal_album_sort_direction", "desc");
        s.addProperty("first_time_login", true);
        s.addProperty("has_browse_team_library_permission", false);
        JsonArray wizards = new JsonArray();
        for (String name : new String[]{"live", "auto_suggest"}) {
            JsonObject w = new JsonObject();
            w.addProperty("name", name);
            w.addProperty("show", true);
            wizards.add(w);
        }
        s.add("wizard_list", wizards);
        s.addProperty("display_for_you", true);
        s.addProperty("enable_assessment", false);
        s.addProperty("enable_enhancement", true);
        s.addProperty("discovered_max_id_unit", 0);
        return s;
    }

    private JsonObject settingsOf(String account) {
        return settings.computeIfAbsent(account, a -> newUserSettings());
    }

    /** SYNO.Photo.Setting.User get */
    synchronized JsonObject getSettings(PhotoServer.Call call) {
        return settingsOf(call.account).deepCopy();
    }

    /**
     * SYNO.Photo.Setting.User set: each field is `<setting>=<json>`. wizard_list entries replace the
     * stored entry of the same name; enable_for_you switches enable_assessment. Unknown settings or
     * values that are not JSON are bad parameters, and then nothing is changed.
     */
    synchronized JsonObject setSettings(PhotoServer.Call call) throws PhotoServer.ApiError {
        JsonObject next = settingsOf(call.account).deepCopy();
        try {
            for (Map.Entry<String, String> field : call.params.entrySet()) {
                String key = field.getKey();
                if (CALL_FIELDS.contains(key)) {
                    continue;
                }
                JsonElement value = JsonParser.parseString(field.getValue());
                if (key.equals("enable_for_you")) {
                    next.addProperty("enable_assessment", value.getAsBoolean());
                } else if (key.equals("wizard_list")) {
                    for (JsonElement w : value.getAsJsonArray()) {
                        mergeWizard(next.getAsJsonArray("wizard_list"), w.getAsJsonObject());
                    }
                } else if (next.has(key) && next.get(key).isJsonPrimitive() && value.isJsonPrimitive()) {
                    next.add(key, value);
                } else {
                    throw new PhotoServer.ApiError(PhotoServer.ERR_BAD_PARAM);
                }
            }
        } catch (JsonParseException | IllegalStateException | UnsupportedOperationException | ClassCastException e) {
            throw new PhotoServer.ApiError(PhotoServer.ERR_BAD_PARAM);
        }
        settings.put(call.account, next);
        return new JsonObject();
    }

    private static void mergeWizard(JsonArray list, JsonObject wizard) {
        String name = wizard.get("name").getAsString();
        boolean show = wizard.get("show").getAsBoolean();
        for (JsonElement e : list) {
            if (e.getAsJsonObject().get("name").getAsString().equals(name)) {
                e.getAsJsonObject().addProperty("show", show);
                return;
            }
        }
        JsonObject added = new JsonObject();
        added.addProperty("name", name);
        added.addProperty("show", show);
        list.add(added);
    }

    /** SYNO.Photo.Discover.Status get_unread: whether a suggestion has appeared since the account last cleared. */
    synchronized JsonObject getUnread(PhotoServer.Call call, List<Library.Item> suggestions) {
        Set<Integer> seen = cleared.getOrDefault(call.account, Set.of());
        JsonObject data = new JsonObject();
        data.addProperty("unread", suggestions.stream().anyMatch(it -> !seen.contains(it.id)));
        return data;
    }

    /** SYNO.Photo.Discover.Status clear_unread */
    synchronized JsonObject clearUnread(PhotoServer.Call call, List<Library.Item> suggestions) {
        cleared.put(call.account, suggestions.stream().map(it -> it.id).collect(Collectors.toSet()));
        return new JsonObject();
    }

    /** SYNO.Personal.Profile get: what the server knows of the account. */
    JsonObject profile(PhotoServer.Call call) {
        JsonObject data = new JsonObject();
        data.addProperty("userName", call.account);
        data.addProperty("nickName", call.account);
        data.addProperty("email", "");
        data.addProperty("photo", "");
        data.addProperty("title", "");
        data.addProperty("timezone", TimeZone.getDefault().getID());
        data.addProperty("preferredLanguage", "");
        return data;
    }
}
