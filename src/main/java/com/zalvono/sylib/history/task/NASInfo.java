/*
 * Holds what one networked storage device reports about itself, decoded from a binary reply
 * packet. readData fills the package-private fields from an 8-byte header followed by a run of
 * id/length/value entries, and the public getters turn a few of those fields into strings, numbers
 * or flags. The fields are the only state shared between the parser and the getters, so readData
 * must run first; until then the getters see zeros and zero-filled buffers. The static constants
 * size the string buffers and list the numeric status codes that needInstall checks.
 */
package com.zalvono.sylib.history.task;

public class NASInfo {

    public static final int FHOST_VERSION_MAJOR = 0x01000000;
    public static final int FHOST_VERSION = android.R.id.background;

    /**
     * Maximum lengths used to size the byte buffers below; most buffers add 4 spare bytes, and a
     * few add 1 or 3, so a buffer holds slightly more than its named length.
     */
    public static final int FHOST_UNIQUE_LEN = 64;
    public static final int FHOST_USERNAME_LEN = 492;
    public static final int FHOST_NASNAME_LEN = 32;
    public static final int FHOST_STATUS_LEN = 64;
    public static final int FHOST_DOMAIN_LEN = 256;
    public static final int FHOST_PASSWD_LEN_OLD = 12;
    public static final int FHOST_PASSWORD_LEN = 1536;

    public static final int SYNO_USERNAME_UTF8_MAX = 492;

    public static final int FHOST_TIMEZONE_LEN = 128;
    public static final int FHOST_NTP_PERIOD_LEN = 9;
    public static final int FHOST_DATATIME_LEN = 19;
    public static final int FHOST_LANGDISP_LEN = 32;
    public static final int FHOST_LANGMAIL_LEN = 32;
    public static final int FHOST_PASSWD_MATRIX_MAX = 1536;
    public static final int FHOST_PASSWD_UTF8_MAX = 762;
    public static final int FHOST_PASSWD_UTF32_MAX = 127;
    public static final int FHOST_DEVICE_NAME_LEN = 16;
    public static final int FHOST_MODEL_NAME_LEN = 256;
    public static final int FHOST_MAILADDR_LEN = 128;
    public static final int FHOST_SERIAL_LEN = 11;
    public static final int FHOST_DSM_VERSION_LEN = 7;
    public static final int FHOST_DSM_MODEL_LEN = 47;
    public static final int FHOST_FILER_STATUS_LEN = 0x40;
    public static final int FHOST_MAX_OS_NAME_LEN = 8;
    public static final int FHOST_MAX_SERIAL_LEN = 32;

    public static final int SYNO_USER_PLAIN_PWD_UTF8_MAX = 768;

    public static final int SYNO_USERNAME_UTF32_MAX = 64;

    public static final int FHOST_PKT_MAX_OUTPUT_LEN = 8192;

    public static final int NASINFO_TIMEOUT = 120;
    public static final String OS_NAME_DSM = "DSM";
    public static final String OS_NAME_SRM = "SRM";
    public static final int FHOST_PORT_SEND = 1234;
    public static final int FHOST_PORT_RECV = 9999;

    public static final int FHOST_STRUCTURE_SIZE = 6936;

    /**
     * Status codes run from 0 to 14, and FHOSTQC_NUM (15) is their count; needInstall treats four
     * of them as needing a new install.
     */
    public static final int FHOSTQC_FALSE = 0;
    public static final int FHOSTQC_DONE = 1;
    public static final int FHOSTQC_NOTINSTALL = 2;
    public static final int FHOSTQC_UPDATING = 3;
    public static final int FHOSTQC_SYS_CRASH = 4;
    public static final int FHOSTQC_BOOTING = 5;
    public static final int FHOSTQC_QUOTA_CHECKING = 6;
    public static final int FHOSTQC_SERVICE_STARTING = 7;
    public static final int FHOSTQC_NETSET = 8;
    public static final int FHOSTQC_MEM_TESTING = 9;
    public static final int FHOSTQC_NET_TESTING = 10;
    public static final int FHOSTQC_SYS_RECOVERABLE = 11;
    public static final int FHOSTQC_OFF_LINE = 12;
    public static final int FHOSTQC_INSTALLING_QCONFIGING = 13;
    public static final int FHOSTQC_SYS_MIGRAT = 14;
    public static final int FHOSTQC_NUM = 15;

    public byte mDataByte[];

    /**
     * Each "ul" field keeps a 32-bit little-endian value from the packet in a long, so it stays in
     * 0..4294967295 and never turns negative. Each "sz" field keeps the raw bytes of a string
     * entry.
     */
    long ulPacketType;
    long uid;
    byte[] szName = new byte[FHOST_NASNAME_LEN + 4];
    long ulIP;
    long ulNetMask;
    long ulGateway;
    long ulDNS;
    long ulDNS2;
    long ulDNS3;
    long ulWINS;
    long ulDhcp;
    long ulConnect;
    byte[] szMac = new byte[FHOST_NASNAME_LEN + 4];
    byte[] szPasswd = new byte[FHOST_PASSWORD_LEN + 4];
    long ulRemoteIP;
    long ulErrCode;
    long ulCmsSlave;
    byte[] szUnique = new byte[FHOST_UNIQUE_LEN + 4];
    byte[] szDomain = new byte[FHOST_DOMAIN_LEN + 4];
    byte[] szDomain2 = new byte[FHOST_DOMAIN_LEN + 4];
    byte[] szDomain3 = new byte[FHOST_DOMAIN_LEN + 4];
    byte[] szDomain4 = new byte[FHOST_DOMAIN_LEN + 4];
    byte[] szApltPasswd = new byte[FHOST_PASSWORD_LEN + 4];
    byte[] szDateTime = new byte[FHOST_DATATIME_LEN + 1];
    byte[] szTimeZone = new byte[FHOST_TIMEZONE_LEN + 4];
    long ulEnableNTP;
    byte[] szNTPPeriod = new byte[FHOST_NTP_PERIOD_LEN + 3];
    byte[] szNTP1 = new byte[FHOST_DOMAIN_LEN + 4];
    byte[] szNTP2 = new byte[FHOST_DOMAIN_LEN + 4];
    byte[] szLangDisplay = new byte[FHOST_LANGDISP_LEN + 4];
    long ulLangSort;
    byte[] szLangMail = new byte[FHOST_LANGMAIL_LEN + 4];
    byte[] szSMTP = new byte[FHOST_DOMAIN_LEN + 4];
    byte[] szAdmMail1 = new byte[FHOST_MAILADDR_LEN + 4];
    byte[] szAdmMail2 = new byte[FHOST_MAILADDR_LEN + 4];
    long ulEnableWriteCache;
    long ulSendTestMail;
    long ulModel;
    long ulBuild;
    byte[] szUserName = new byte[SYNO_USERNAME_UTF8_MAX + 4];
    long ulGuest;
    long ulProgress;
    byte[] szUSBDevice1 = new byte[FHOST_DEVICE_NAME_LEN + 4];
    byte[] szUSBDevice2 = new byte[FHOST_DEVICE_NAME_LEN + 4];
    byte[] szUSBDeviceModel1 = new byte[FHOST_MODEL_NAME_LEN + 4];
    byte[] szUSBDeviceModel2 = new byte[FHOST_MODEL_NAME_LEN + 4];
    long ulUSBDeviceType1;
    long ulUSBDeviceType2;
    byte[] szSerial = new byte[FHOST_SERIAL_LEN + 1];
    long ulbmapSpareDisk;
    long ulAdminHttp;
    long ulAdminHttps;
    long ulSupportWebInst;
    byte[] szDsmVersion = new byte[FHOST_DSM_VERSION_LEN + 1];
    byte[] szDsmModel = new byte[FHOST_DSM_MODEL_LEN + 1];
    byte[] szNewSerial = new byte[FHOST_MAX_SERIAL_LEN];
    byte[] szOsName = new byte[FHOST_MAX_OS_NAME_LEN];
    long ulSupportRAID;
    long ulFiaPacket;
    byte[] szFirstNicMac = new byte[FHOST_NASNAME_LEN + 4];
    byte[] szFilerStatus = new byte[FHOST_FILER_STATUS_LEN + 4];
    long ulCodePage;
    long ulFilerStatusID;
    long ulSupportWOL;
    long ulNFSCodePage;
    long ulFTPCodePage;
    long ulConfigured;
    long ulExpireTime;
    long ullServiceBitmap;
    long ulFindHostVersion;
    long ulOutIfIndex;

    /**
     * Set from the two 4-byte words of the header, not from the id/length entries.
     */
    long iIPUnknownStatus;
    long iDisplayed;

    public NASInfo(){
    }

    public boolean isIPAvailable(){
        // Nonzero exactly when an IP entry (id 18 or 34) held a nonzero value, because
        // readUnsignedInt never returns a negative number.
        return ulIP > 0;
    }

    // Payload entries follow an 8-byte header: 1-byte id, 1-byte length, then the value.
    public void readData(byte[] data, int len ){
        // Clamping len to the array length stops a caller-supplied len larger than the buffer from
        // reading past its end; a packet shorter than the header leaves every field as it was.
        int limit = Math.min(len, data.length);
        if (limit < 8) {
            return;
        }
        iIPUnknownStatus = readUnsignedInt(data, 0);
        iDisplayed = readUnsignedInt(data, 4);

        int startIndex = 8, datalen= 0;
        // Each pass needs two bytes for the id and the length; a lone trailing byte ends the loop
        // without being read.
        while(startIndex + 2 <= limit){
            int pid = getUnsignedByte(data[startIndex++]);
            datalen = getUnsignedByte(data[startIndex++]);
            // Stops at the first entry whose value would run past the limit, keeping all earlier
            // entries. Example: limit 20, and after reading id and length startIndex is 12 with
            // datalen 10, so 22 > 20 and parsing ends.
            if (startIndex + datalen > limit) {
                break;
            }
            // Several ids feed the same field (16 and 32 both set ulDhcp, 17 and 33 set szName,
            // and so on), so when both appear the later entry wins. Integer cases read four bytes
            // from the value start whatever the length byte says; string cases honour the length.
            switch (pid){
                case 1:
                    ulPacketType = readUnsignedInt(data, startIndex);
                    break;
                case 96:
                    uid = readUnsignedInt(data, startIndex);
                    break;
                case 128:
                    ulCmsSlave = readUnsignedInt(data, startIndex);
                    break;
                case 186:
                    ulSupportWebInst = readUnsignedInt(data, startIndex);
                    break;
                case 112:
                    // readByte copies at most the buffer's size, so a longer value is cut to fit
                    // the field.
                    readByte(data, startIndex, szUnique, datalen);
                    break;
                case 113:
                    ulSupportRAID = readUnsignedInt(data, startIndex);
                    break;
                case 192:
                    readByte(data, startIndex, szNewSerial, datalen);
                    break;
                case 193:
                    readByte(data, startIndex, szOsName, datalen);
                    break;
                case 16:
                    ulDhcp = readUnsignedInt(data, startIndex);
                    break;
                case 17:
                    readByte(data, startIndex, szName, datalen);
                    break;
                case 18:
                    ulIP = readUnsignedInt(data, startIndex);
                    break;
                case 19:
                    ulNetMask = readUnsignedInt(data, startIndex);
                    break;
                case 20:
                    ulGateway = readUnsignedInt(data, startIndex);
                    break;
                case 21:
                    ulDNS = readUnsignedInt(data, startIndex);
                    break;
                case 22:
                    ulDNS2 = readUnsignedInt(data, startIndex);
                    break;
                case 23:
                    readByte(data, startIndex, szDomain, datalen);
                    break;
                case 24:
                    ulConnect = readUnsignedInt(data, startIndex);
                    break;
                case 25:
                    readByte(data, startIndex, szMac, datalen);
                    break;
                case 26:
                    readByte(data, startIndex, szPasswd, datalen);
                    break;
                case 27:
                    ulWINS = readUnsignedInt(data, startIndex);
                    break;
                case 30:
                    ulRemoteIP = readUnsignedInt(data, startIndex);
                    break;
                case 31:
                    ulErrCode = readUnsignedInt(data, startIndex);
                    break;
                case 32:
                    ulDhcp = readUnsignedInt(data, startIndex);
                    break;
                case 33:
                    readByte(data, startIndex, szName, datalen);
                    break;
                case 34:
                    ulIP = readUnsignedInt(data, startIndex);
                    break;
                case 35:
                    ulNetMask = readUnsignedInt(data, startIndex);
                    break;
                case 36:
                    ulGateway = readUnsignedInt(data, startIndex);
                    break;
                case 37:
                    ulDNS = readUnsignedInt(data, startIndex);
                    break;
                case 38:
                    ulDNS2 = readUnsignedInt(data, startIndex);
                    break;
                case 39:
                    readByte(data, startIndex, szDomain, datalen);
                    break;
                case 41:
                    readByte(data, startIndex, szMac, datalen);
                    break;
                case 42:
                    readByte(data, startIndex, szPasswd, datalen);
                    break;
                case 43:
                    ulWINS = readUnsignedInt(data, startIndex);
                    break;
                case 44:
                    readByte(data, startIndex, szApltPasswd, datalen);
                    break;
                case 45:
                    readByte(data, startIndex, szDomain2, datalen);
                    break;
                case 46:
                    readByte(data, startIndex, szDomain3, datalen);
                    break;
                case 47:
                    readByte(data, startIndex, szDomain4, datalen);
                    break;
                case 48:
                    ulDNS3 = readUnsignedInt(data, startIndex);
                    break;
                case 49:
                    readByte(data, startIndex, szDateTime, datalen);
                    break;
                case 50:
                    readByte(data, startIndex, szTimeZone, datalen);
                    break;
                case 51:
                    ulEnableNTP = readUnsignedInt(data, startIndex);
                    break;
                case 52:
                    readByte(data, startIndex, szNTPPeriod, datalen);
                    break;
                case 53:
                    readByte(data, startIndex, szNTP1, datalen);
                    break;
                case 54:
                    readByte(data, startIndex, szNTP2, datalen);
                    break;
                case 55:
                    readByte(data, startIndex, szLangDisplay, datalen);
                    break;
                case 56:
                    ulLangSort = readUnsignedInt(data, startIndex);
                    break;
                case 57:
                    readByte(data, startIndex, szLangMail, datalen);
                    break;
                case 64:
                    ulCodePage = readUnsignedInt(data, startIndex);
                    break;
                case 65:
                    ulNFSCodePage = readUnsignedInt(data, startIndex);
                    break;
                case 66:
                    ulFTPCodePage = readUnsignedInt(data, startIndex);
                    break;
                case 67:
                    readByte(data, startIndex, szSMTP, datalen);
                    break;
                case 68:
                    readByte(data, startIndex, szAdmMail1, datalen);
                    break;
                case 69:
                    readByte(data, startIndex, szAdmMail2, datalen);
                    break;
                case 70:
                    ulSendTestMail = readUnsignedInt(data, startIndex);
                    break;
                case 71:
                    ulEnableWriteCache = readUnsignedInt(data, startIndex);
                    break;
                case 72:
                    ulModel = readUnsignedInt(data, startIndex);
                    break;
                case 73:
                    ulBuild = readUnsignedInt(data, startIndex);
                    break;
                case 74:
                    readByte(data, startIndex, szUserName, datalen);
                    break;
                case 80:
                    readByte(data, startIndex, szUSBDevice1, datalen);
                    break;
                case 81:
                    readByte(data, startIndex, szUSBDevice2, datalen);
                    break;
                case 82:
                    readByte(data, startIndex, szUSBDeviceModel1, datalen);
                    break;
                case 83:
                    readByte(data, startIndex, szUSBDeviceModel2, datalen);
                    break;
                case 84:
                    ulUSBDeviceType1 = readUnsignedInt(data, startIndex);
                    break;
                case 85:
                    ulUSBDeviceType2 = readUnsignedInt(data, startIndex);
                    break;
                case 115:
                    readByte(data, startIndex, szSerial, datalen);
                    break;
                case 116:
                    ulbmapSpareDisk = readUnsignedInt(data, startIndex);
                    break;
                case 117:
                    ulAdminHttp = readUnsignedInt(data, startIndex);
                    break;
                case 118:
                    ulAdminHttps = readUnsignedInt(data, startIndex);
                    break;
                case 119:
                    readByte(data, startIndex, szDsmVersion, datalen);
                    break;
                case 120:
                    readByte(data, startIndex, szDsmModel, datalen);
                    break;
                case 121:
                    ulProgress = readUnsignedInt(data, startIndex);
                    break;
                case 122:
                    ulGuest = readUnsignedInt(data, startIndex);
                    break;
                case 123:
                    ulSupportWOL = readUnsignedInt(data, startIndex);
                    break;
                case 160:
                    ulFilerStatusID = readUnsignedInt(data, startIndex);
                    break;
                case 161:
                    readByte(data, startIndex, szFilerStatus, datalen);
                    break;
                case 162:
                    readByte(data, startIndex, szFirstNicMac, datalen);
                    break;
                case 163:
                    ulOutIfIndex = readUnsignedInt(data, startIndex);
                    break;
                case 164:
                    ulFindHostVersion = readUnsignedInt(data, startIndex);
                    break;
                case 165:
                    // The only 8-byte entry; the full 64-bit pattern is kept, so values of 2^63 or
                    // more show up as negative in the signed long.
                    ullServiceBitmap = readUnsignedLong(data, startIndex);
                    break;
                case 166:
                    ulExpireTime = readUnsignedInt(data, startIndex);
                    break;
                case 167:
                    ulConfigured = readUnsignedInt(data, startIndex);
                    break;
                // Unknown ids are skipped cleanly, since the advance below uses the entry's own
                // length byte.
                default:
                    break;
            }
            // Moves to the next entry's id byte; a length of 0 advances nothing past the two
            // header bytes already consumed.
            startIndex +=datalen;
        }
    }

    // Little-endian 4-byte value.
    private long readUnsignedInt(byte[] data, int index){
        // Returns 0 instead of throwing when fewer than four bytes remain, so a caller cannot tell
        // a truncated read from a real zero.
        if (index < 0 || index + 4 > data.length) {
            return 0;
        }
        // Builds the value from the highest byte down, shifting by 256 each step and adding the
        // lowest byte last. Example: bytes 01 02 03 04 give 4, then 4*256+3=1027, then
        // 1027*256+2=262914, then 262914*256+1=67305985 (0x04030201).
        int i =3;
        long r=0;
        while(i>0){
            r += getUnsignedByte(data[index+i]);
            r = r*256;
            i--;
        }
        r += getUnsignedByte(data[index]);
        return r;
    }

    // Little-endian 8-byte value.
    private long readUnsignedLong(byte[] data, int index){
        // Same guard as the 4-byte reader: fewer than eight bytes left yields 0.
        if (index < 0 || index + 8 > data.length) {
            return 0;
        }
        // Same high-to-low accumulation over eight bytes; the final multiplications can wrap the
        // long, and that wrap keeps the correct bit pattern.
        int i =7;
        long r=0;
        while(i>0){
            r += getUnsignedByte(data[index+i]);
            r = r*256;
            i--;
        }
        r += getUnsignedByte(data[index]);
        return r;
    }

    private void readByte(byte[] data, int index, byte[] out, int len){
        // The copy length is the smallest of the requested length, the destination size and the
        // bytes left in data. Example: a 40-byte name into szName (36 bytes) copies 36. A zero or
        // negative result copies nothing.
        int l = (len > out.length)?out.length:len;
        l = Math.min(l, data.length - index);
        if (l <= 0) {
            return;
        }
        // Bytes beyond the copied length keep whatever the buffer held before.
        System.arraycopy(data, index, out, 0, l);
    }

    private int getUnsignedByte(byte b){
        // Java bytes are signed, so -128..-1 maps to 128..255. Example: 0xC0 is read as -64 and
        // returned as 192.
        int i=b;
        return i < 0 ? i+256 : i;
    }

    /**
     * @return Device mac address.
     */
    public String getMacAddress() {
        // Decodes the raw bytes with the platform default charset. trim then drops leading and
        // trailing characters at or below a space, which includes the zero padding of an unfilled
        // buffer.
        return new String(szMac).trim();
    }

    public String getDSName(){
        // Same decoding and trimming as the MAC address, applied to the name set by id 17 or 33.
        return new String(szName).trim();
    }

    public long getAdminPort(){
        // Raw value from id 117; it stays 0 if the packet had no such entry.
        return  ulAdminHttp;
    }

    public long getConfigured() {
        // Raw value from id 167, or 0 if that entry was absent.
        return ulConfigured;
    }

    public boolean isSupportWebInst(){
        // True for any nonzero value from id 186.
        return ulSupportWebInst > 0;
    }

    public String getDSIP(){
        String ip = "";
        for( int i=0; i < 4; i++){
            if(i > 0) ip += ".";
            ip = ip+ ((ulIP>> i*8) & 0xff);
        }
        return ip;
    }

    public String getSerial(){
        // Prefers the id 192 serial. It falls back to the id 115 serial only when the id 192 one
        // is blank after trimming.
        String newSerial = new String(szNewSerial).trim();
        if (newSerial.length() > 0) {
            return newSerial;
        }
        return new String(szSerial).trim();
    }

    public String getOSName() {
        // Trimmed bytes from id 193; the result can be compared with OS_NAME_DSM or OS_NAME_SRM.
        return new String(szOsName).trim();
    }

    public String getVersion() {
        // Decimal text of the id 73 number. Example: a build value of 42218 gives "42218", and an
        // absent entry gives "0".
        return String.valueOf(ulBuild);
    }

    public static boolean needInstall(long status){
        // True only for codes 2, 4, 11 and 14; any other value, including 3 (updating) or an
        // out-of-range number, gives false.
        if (status == FHOSTQC_NOTINSTALL
                || status == FHOSTQC_SYS_CRASH
                || status == FHOSTQC_SYS_RECOVERABLE
                || status == FHOSTQC_SYS_MIGRAT ){
            return true;
        }
        return false;
    }
}
