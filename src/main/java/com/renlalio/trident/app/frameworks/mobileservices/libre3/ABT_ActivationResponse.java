/*
 * Holds the values of an activation reply (bdAddress, BLE_Pin, activationTime). getDescription
 * renders them, with a CRC passed in by the caller, as four labelled lines separated by newlines.
 */
package com.renlalio.trident.app.frameworks.mobileservices.libre3;

import com.renlalio.trident.app.frameworks.core.HexDump;

public class ABT_ActivationResponse {
    public byte[] bdAddress;
    public byte[] BLE_Pin;
    public long activationTime;

    String getDescription(byte[] appCrc16) {
        final String crlf = "\n";

        return  "BD_Addr = "+ HexDump.getHexString(bdAddress, ' ') + crlf
                +"BLE_Key(BLE_Pin) = "+ HexDump.getHexString(BLE_Pin) + crlf
                +"A_UTC = "+activationTime + crlf
                +"APP_CRC16 = "+HexDump.getHexString(appCrc16, ' ');
    }
}
