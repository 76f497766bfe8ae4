// Stand-in for the NAS photo server that the app talks to: accounts, login encryption, sessions and trusted devices.
package com.zalvono.stubs.server;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;

/**
 * Accounts file: one account a line, `account:password` or `account:password:otpcode`, where
 * otpcode is the fixed one-time code the account must send; blank lines and lines starting with #
 * are skipped. Neither field may contain ':'.
 */
final class Auth {
    static final int ERR_ACC_PASS = 400;
    static final int ERR_OTP_REQUIRE = 403;
    static final int ERR_OTP_INVALID = 404;

    private static final class Account {
        final String password;
        final String otpCode;

        Account(String password, String otpCode) {
            this.password = password;
            this.otpCode = otpCode;
        }
    }

    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> accounts = new HashMap<>();
    private final KeyPair keyPair;
    private final String cipherKey = "__cipher_" + randomId(6);
    private final String cipherToken = "__token_" + randomId(6);
    /** sid -> account */
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    /** device id -> account that trusted it */
    private final Map<String, String> trustedDevices = new ConcurrentHashMap<>();

    Auth(Path accountsFile) throws IOException {
        List<String> lines = Files.readAllLines(accountsFile, StandardCharsets.UTF_8);
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i).trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split(":", -1);
            if (f.length < 2 || f.length > 3 || f[0].isEmpty()) {
                throw new IOException(accountsFile + ":" + (i + 1) + ": expected account:password[:otpcode]");
            }
            accounts.put(f[0], new Account(f[1], f.length == 3 && !f[2].isEmpty() ? f[2] : null));
        }
        try {
            KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
            gen.initialize(2048, random);
            keyPair = gen.generateKeyPair();
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    /** The names of all accounts (for sharing roles). */
    java.util.Set<String> accountNames() {
        return accounts.keySet();
    }

    /** SYNO.API.Encryption getinfo */
    JsonObject getInfo() {
        JsonObject data = new JsonObject();
        data.addProperty("cipherkey", cipherKey);
        data.addProperty("ciphertoken", cipherToken);
        data.addProperty("public_key", Base64.getEncoder().encodeToString(keyPair.getPublic().getEncoded()));
        data.addProperty("server_time", System.currentTimeMillis() / 1000L);
        return data;
    }

    /** SYNO.API.Auth login: the encrypted field, when sent, overrides plain form fields. */
    JsonObject login(PhotoServer.Call call) throws PhotoServer.ApiError {
        Map<String, String> fields = new HashMap<>(call.params);
        String sealed = call.param(cipherKey);
        if (sealed != null) {
            fields.putAll(decrypt(sealed));
        }
        String accountName = fields.get("account");
        if (accountName == null) {
            throw new PhotoServer.ApiError(PhotoServer.ERR_BAD_PARAM);
        }
        Account account = accounts.get(accountName);
        if (account == null || !account.password.equals(fields.get("passwd"))) {
            throw new PhotoServer.ApiError(ERR_ACC_PASS);
        }
        JsonObject data = new JsonObject();
        String deviceId = fields.get("device_id");
        boolean trusted = deviceId != null && accountName.equals(trustedDevices.get(deviceId));
        if (account.otpCode != null && !trusted) {
            String otp = fields.get("otp_code");
            if (otp == null || otp.isEmpty()) {
                throw new PhotoServer.ApiError(ERR_OTP_REQUIRE);
            }
            // The code is matched against one fixed string from the accounts file, so the same
            // code works on every login; the real server instead checks time-based codes that keep
            // changing.
            if (!otp.equals(account.otpCode)) {
                throw new PhotoServer.ApiError(ERR_OTP_INVALID);
            }
            if (call.version >= 6 && "yes".equals(fields.get("enable_device_token"))) {
                String did = randomId(24);
                trustedDevices.put(did, accountName);
                data.addProperty("did", did);
            }
        }
        String sid = randomId(24);
        sessions.put(sid, accountName);
        call.exchange.getResponseHeaders().add("Set-Cookie", "id=" + sid + "; path=/");
        data.addProperty("sid", sid);
        data.addProperty("is_portal_port", false);
        return data;
    }

    /** SYNO.API.Auth logout: ends the presented session, if any. */
    JsonObject logout(PhotoServer.Call call) {
        String sid = presentedSid(call);
        if (sid != null) {
            sessions.remove(sid);
        }
        return new JsonObject();
    }

    /** The account of the presented session, or null when there is none or it has ended. */
    String sessionAccount(PhotoServer.Call call) {
        String sid = presentedSid(call);
        return sid == null ? null : sessions.get(sid);
    }

    /** `_sid` (plain or JSON-quoted) wins over the `id` cookie. */
    String presentedSid(PhotoServer.Call call) {
        String sid = call.param("_sid");
        if (sid != null && !sid.isEmpty()) {
            return sid.length() >= 2 && sid.startsWith("\"") && sid.endsWith("\"") ? sid.substring(1, sid.length() - 1) : sid;
        }
        List<String> cookies = call.exchange.getRequestHeaders().get("Cookie");
        if (cookies != null) {
            for (String header : cookies) {
                for (String cookie : header.split(";")) {
                    cookie = cookie.trim();
                    if (cookie.startsWith("id=")) {
                        return cookie.substring(3);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Undoes what the app's CgiEncryption writes: base64(RSA/ECB/PKCS1(token=time&name=value...)).
     * Anything that does not decrypt, or lacks the token, is a bad parameter.
     */
    private Map<String, String> decrypt(String sealed) throws PhotoServer.ApiError {
        Map<String, String> fields = new HashMap<>();
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, keyPair.getPrivate());
            byte[] plain = cipher.doFinal(Base64.getMimeDecoder().decode(sealed));
            PhotoServer.parseForm(new String(plain, StandardCharsets.UTF_8), fields);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new PhotoServer.ApiError(PhotoServer.ERR_BAD_PARAM);
        }
        if (fields.remove(cipherToken) == null) {
            throw new PhotoServer.ApiError(PhotoServer.ERR_BAD_PARAM);
        }
        return fields;
    }

    private String randomId(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }
}
