/*
 * Converts between bytes and text forms: comma-separated 0x-prefixed lists, plain hex strings,
 * separated hex, and a dump of 16 bytes per line with hex and printable ASCII columns. Output
 * splits each byte into its high and low nibble and looks each one up in hexArray. Input parses
 * each digit back with Character.digit.
 */
package com.renlalio.trident.app.frameworks.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HexDump {
    public static byte[] HexCArrayToByteArray(String cArray){
        String mIDArray[] = cArray.split(",");
        // split drops trailing empty strings, so input made only of commas yields no elements and
        // returns null. An empty string gives one empty element, which then fails the format
        // check.
        if(mIDArray.length<=0) return null;

        byte[] b = new byte[mIDArray.length];

        int i = 0;
        for (String s : mIDArray) {
            s = s.trim();
            // Each trimmed element must be exactly 0x plus two hex digits. Example: " 0xA5 "
            // becomes 10*16+5 = 165, stored as byte -91.
            if ( (s.length() != 4) || (!s.startsWith("0x")) ) {
                throw new IllegalArgumentException();
            }
            int d1, d2;

            d1 = Character.digit(s.charAt(2), 16);
            d2 = Character.digit(s.charAt(3), 16);
            if (d1 < 0 || d2 < 0) {
                throw new IllegalArgumentException();
            }
            b[i++] = (byte) (d1*16 + d2);
        }
        return b;
    }
    public static byte[] HexToByteArray(String hexBytes) {
        char[] arr = hexBytes.toCharArray();
        // Two chars make one byte, and an odd trailing char is ignored. Example: "ABC" yields the
        // single byte 0xAB.
        byte[] b = new byte[arr.length / 2];

        int d1, d2;
        for (int i = 0, j = 0; i < b.length; i++) {
            d1 = Character.digit(arr[j++], 16);
            d2 = Character.digit(arr[j++], 16);
            if (d1 < 0 || d2 < 0) {
                throw new IllegalArgumentException();
            }
            b[i] = (byte) (d1 * 16 + d2);
        }
        return b;
    }


    public static String byteArrayToHexCArray(byte[] bytes) {
        String hex = "";

        for (byte b : bytes) {
            int v = b & 0xFF;
            // Each byte gives 0x, two uppercase digits and a comma, so the result ends with a
            // comma; empty input gives an empty string.
            hex += "0x" + hexArray[v >>> 4];
            hex += hexArray[v & 0x0F] + ",";
        }
        return hex;
    }

    private final static char[] hexArray = "0123456789ABCDEF".toCharArray();
    private static String bytesToHex(byte[] bytes, int start, int len) {

        if(start + len > bytes.length)
            len = bytes.length - start + 1;

        // A line holds 16 bytes at three chars each, 48 in all. Padding with spaces keeps the
        // ASCII column aligned on a short final line.
        char[] hexChars = new char[48];
        char[] asciiChars = new char[16];
        Arrays.fill(hexChars, ' ');
        Arrays.fill(asciiChars, ' ');
        for ( int j = 0; j < len; j++ ) {
            int v = bytes[start] & 0xFF;
            hexChars[j * 3] = hexArray[v >>> 4];
            hexChars[j * 3 + 1] = hexArray[v & 0x0F];
            hexChars[j * 3 + 2] = ' ';
            if (v >= 32 && v <= 127) {
                asciiChars[j] = (char)v;
            } else {
                asciiChars[j] = '.';
            }
            start++;
        }
        return new String(hexChars) + " " + new String(asciiChars);
    }

    /**
     * Returns "class:method" of the stack frame five levels up.
     */
    private static String getCaller() {
        final int numframes = 5;

        StackTraceElement e = Thread.currentThread().getStackTrace()[numframes];
        return e.getClassName() + ":" + e.getMethodName();
    }

    public static String[] getHexDump(byte[] bytes) {
        int dataSize = bytes.length;
        List<String> tempList = new ArrayList<>();

        // Example: 20 bytes give two lines, at offsets 0 and 16, with lengths 16 and 4.
        for (int offset = 0; offset < dataSize; offset += 16) {
            int length = dataSize - offset;
            if (length >= 16) {
                length = 16;
            }
            tempList.add(bytesToHex(bytes, offset, length));
        }

        String tempListArray [] = new String[tempList.size()];
        tempListArray = tempList.toArray(tempListArray);

        return tempListArray;
    }

    public static String getHexString(byte[] bytes) {
        if (bytes == null) {
            return "<NULL>";
        }
        char[] hexChars = new char[bytes.length * 2];
        for ( int j = 0; j < bytes.length; j++ ) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }
    public static String stripColon(String junkValue){
        StringBuilder sb = new StringBuilder();
        // Removes every colon by splitting and rejoining; a string made only of colons yields
        // null.
        String vals[] = junkValue.split(":");
        if(vals.length<=0)return null;
        for (String value:vals) {
            sb.append(value);
        }

        return sb.toString();


    }
    public static String getHexString(byte[] bytes, char separator) {
        if (bytes == null) {
            return "<NULL>";
        }
        // Separators go only between bytes, so n bytes need 3n-1 chars; max keeps an empty array
        // at length 0 rather than -1.
        char[] hexChars = new char[Math.max(bytes.length * 3 - 1, 0)];
        for ( int j = 0; j < bytes.length; j++ ) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 3] = hexArray[v >>> 4];
            hexChars[j * 3 + 1] = hexArray[v & 0x0F];
            if (j < bytes.length - 1) {
                hexChars[j * 3 + 2] = separator;
            }
        }
        return new String(hexChars);
    }

}
