/*
 * Defines packet-level encryption and decryption in which each call names a packet type. The
 * PACKET_TYPE constants number eight types from 0 to 7, the two modes are 1 and 2, and IV_ENC_SIZE
 * is 8; as interface fields they are all implicitly static and final.
 */
package com.renlalio.trident.app.frameworks.mobileservices.libre3.security;

public abstract interface ISecurityContext {
    public static int IV_ENC_SIZE = 8;
    public static int MODE_DECRYPT = 2;
    public static int MODE_ENCRYPT = 1;
    public static int PACKET_TYPE_BACKFILL_CLINICAL = 5;
    public static int PACKET_TYPE_BACKFILL_HISTORIC = 4;
    public static int PACKET_TYPE_CONTROL_COMMAND = 0;
    public static int PACKET_TYPE_CONTROL_RESPONSE = 1;
    public static int PACKET_TYPE_CURRENT_GLUCOSE = 3;
    public static int PACKET_TYPE_EVENT_LOG = 6;
    public static int PACKET_TYPE_FACTORY_DATA = 7;
    public static int PACKET_TYPE_PATCH_STATUS = 2;

    public abstract byte[] decrypt(int packetType, byte[] data);

    public abstract byte[] encrypt(int packetType, byte[] data);

}
