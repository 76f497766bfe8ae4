// Stand-in for the NAS photo server that the app talks to: multipart parsing and Upload.Item (upload, upload_check, copy_to).
package com.zalvono.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.zalvono.stubs.server.Library.*;

final class Upload {
    static final int ERR_FORMAT = 620;
    static final String FILE_ATTRIBUTE = "upload.file";

    /** The file part of a multipart body. */
    static final class FilePart {
        final String filename;
        final byte[] data;

        FilePart(String filename, byte[] data) {
            this.filename = filename;
            this.data = data;
        }
    }

    /** Puts the plain fields into `fields` and returns the (last) file part, or null. */
    static FilePart parseMultipart(byte[] body, String boundary, Map<String, String> fields) throws PhotoServer.ApiError {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        FilePart file = null;
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delim, start);
            if (headEnd < 0 || next < 0) {
                throw new PhotoServer.ApiError(PhotoServer.ERR_BAD_PARAM);
            }
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] value = java.util.Arrays.copyOfRange(body, headEnd + 4, next - 2); // part ends with CRLF
            String name = attribute(head, "name"), filename = attribute(head, "filename");
            if (filename != null) {
                file = new FilePart(filename, value);
            } else if (name != null) {
                fields.put(name, new String(value, StandardCharsets.UTF_8));
            }
            pos = next;
        }
        return file;
    }

    private static String attribute(String head, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = from; i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (data[i + j] != what[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private final Library lib;

    private Upload(Library lib) {
        this.lib = lib;
    }

    static void register(PhotoServer s, Library lib) {
        Upload h = new Upload(lib);
        s.api(PhotoServer.PREFIX + "Upload.Item", 1, 3, true)
                .on("upload", lib.locked(h::upload))
                .on("upload_check", lib.locked(h::check))
                .on("copy_to", lib.locked(h::copy));
    }

    /** Seconds, whether the app sent seconds or milliseconds. */
    private static long seconds(String raw, long def) {
        try {
            long v = Long.parseLong(raw.replace("\"", ""));
            return v > 100_000_000_000L ? v / 1000L : v;
        } catch (RuntimeException e) {
            return def;
        }
    }

    private static String folder(List<String> parts) {
        List<String> clean = new ArrayList<>();
        for (String p : parts) {
            p = p.replace('/', '_').replace('\\', '_').trim();
            if (!p.isEmpty() && !p.equals(".") && !p.equals("..")) {
                clean.add(p);
            }
        }
        return String.join("/", clean);
    }

    private Item find(String folder, String name) {
        return lib.items.values().stream().filter(it -> it.folder.equals(folder) && it.name.equals(name)).findFirst().orElse(null);
    }

    private JsonObject upload(PhotoServer.Call c) throws PhotoServer.ApiError {
        FilePart part = (FilePart) c.attachments.get(FILE_ATTRIBUTE);
        if (part == null) {
            throw new PhotoServer.ApiError(PhotoServer.ERR_BAD_PARAM);
        }
        String name = str(c, "name");
        name = Path.of(name == null || name.isBlank() ? part.filename : name).getFileName().toString();
        if (typeOf(name) == null) {
            throw new PhotoServer.ApiError(ERR_FORMAT);
        }
        long now = System.currentTimeMillis() / 1000L;
        long time = seconds(String.valueOf(c.param("date")), now);
        long mtime = seconds(String.valueOf(c.param("mtime")), time);
        String folder = folder(strings(c, "folder"));
        Album album = null;
        if (c.param("album") != null && num(c, "album", 0) > 0) {
            album = lib.albums.get(num(c, "album", 0));
            if (album == null || !album.owner.equals(c.account)) {
                throw new PhotoServer.ApiError(ERR_NOT_FOUND);
            }
        }
        Item same = find(folder, name);
        String duplicate = String.valueOf(str(c, "duplicate"));
        Item it;
        try {
            if (same != null && duplicate.equals("ignore")) {
                it = same;
            } else {
                if (same != null && duplicate.equals("rename")) {
                    String base = name.substring(0, name.lastIndexOf('.')), ext = name.substring(name.lastIndexOf('.'));
                    for (int n = 1; find(folder, name) != null || Files.exists(lib.dir.resolve(folder).resolve(name)); n++) {
                        name = base + "_" + n + ext;
                    }
                } else if (same != null) {
                    lib.items.remove(same.id);
                    lib.forget(same);
                }
                Path target = lib.dir.resolve(folder).resolve(name);
                Files.createDirectories(target.getParent());
                Files.write(target, part.data);
                Files.setLastModifiedTime(target, FileTime.fromMillis(mtime * 1000L));
                it = lib.add(target, time);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        if (album != null && !album.items.contains(it.id)) {
            album.items.add(it.id);
            lib.changed(album);
        }
        JsonObject data = new JsonObject();
        data.addProperty("id", it.id);
        data.addProperty("unit_id", it.id);
        return data;
    }

    /** upload_check: check=[{name,date,folder[],hash_code}]; not new when that folder holds that name with that MD5. */
    private JsonObject check(PhotoServer.Call c) throws PhotoServer.ApiError {
        JsonElement check = json(c, "check");
        if (check == null || !check.isJsonArray()) {
            throw new PhotoServer.ApiError(PhotoServer.ERR_BAD_PARAM);
        }
        JsonArray list = new JsonArray();
        for (JsonElement e : check.getAsJsonArray()) {
            JsonObject q = e.getAsJsonObject();
            List<String> parts = new ArrayList<>();
            if (q.has("folder") && q.get("folder").isJsonArray()) {
                q.getAsJsonArray("folder").forEach(f -> parts.add(f.isJsonNull() ? "" : f.getAsString()));
            }
            Item same = find(folder(parts), q.has("name") ? q.get("name").getAsString() : "");
            boolean found = same != null && q.has("hash_code") && same.md5.equalsIgnoreCase(q.get("hash_code").getAsString());
            JsonObject r = new JsonObject();
            r.addProperty("id_item", found ? same.id : -1);
            r.addProperty("new", !found);
            list.add(r);
        }
        return Library.list(list);
    }

    /** copy_to: there is no second library here, so each item is copied into the folder "Copied" of this one. */
    private JsonObject copy(PhotoServer.Call c) throws PhotoServer.ApiError {
        JsonArray ok = new JsonArray(), failed = new JsonArray();
        for (int id : ids(c, "id")) {
            Item src = lib.items.get(id);
            if (src == null) {
                failed.add(id);
                continue;
            }
            try {
                String name = src.name;
                for (int n = 1; Files.exists(lib.dir.resolve("Copied").resolve(name)); n++) {
                    name = src.name.replaceFirst("(\\.[^.]*)?$", "_" + n + "$1");
                }
                Path target = lib.dir.resolve("Copied").resolve(name);
                Files.createDirectories(target.getParent());
                Files.copy(src.file, target);
                Item copy = lib.add(target, src.time);
                copy.description = src.description;
                copy.tags.addAll(src.tags);
                copy.type = src.type;
                ok.add(id);
            } catch (IOException e) {
                failed.add(id);
            }
        }
        JsonObject data = new JsonObject();
        data.add("success_list", ok);
        data.add("error_list", failed);
        return data;
    }
}
