/*
 * Reply carrying encryption parameters: a cipher key, a cipher token, a public key string and the
 * server time as an int. The fields have no SerializedName, so under default Gson naming the JSON
 * keys are the field names as written, such as public_key.
 */
package com.zalvono.moments.network.vo;

public class EncryptVo extends BaseDataVo<EncryptVo.CipherData> {
    public class CipherData {
        private String cipherkey;
        private String ciphertoken;
        private String public_key;
        private int server_time;

        public String getCipherKey() {
            return cipherkey;
        }

        public String getCipherToken() {
            return ciphertoken;
        }

        public String getPublicKey() {
            return public_key;
        }

        public int getServerTime() {
            return server_time;
        }
    }
}
