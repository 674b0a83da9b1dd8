/*
 * Holds patch properties as public fields and renders them as text. getDescription builds a
 * newline-separated report, using FWVersionString for the firmware and hex dumps for DMX and the
 * CRC the caller passes in.
 */
package com.renlalio.trident.app.frameworks.mobileservices.libre3;

import com.renlalio.trident.app.frameworks.core.HexDump;

public class ABT_PatchInfo {
    public int productType;
    public int securityVersion;
    public int wearDuration;
    public int warmupDuration;
    public int localization;
    public int generation;
    public int mode;
    public int state;
    public byte[] DMX;
    public byte[] fwVersion;

    public String FWVersionString() {
        if (this.fwVersion.length == 4) {
            return String.format("%d.%d.%d.%d", this.fwVersion[3], this.fwVersion[2], this.fwVersion[1], this.fwVersion[0]);
        } else {
            return "0.0.0.0";
        }
    }

    String getDescription(byte[] appCrc16) {
        final String crlf = "\n";

        // mode is not part of this report. A null appCrc16 is shown as "00 00" instead of being
        // dumped.
        return  "PatchInfo: " + crlf
                +"Security version = "+securityVersion + crlf
                +"Localization = "+localization + crlf
                +"Puck generation = "+generation + crlf
                +"Wear Duration = "+wearDuration + crlf
                +"Firmware Version = "+FWVersionString() + crlf
                +"ProductType = "+productType + crlf
                +"Warmup Time = "+warmupDuration + crlf
                +"Current State = "+state+ crlf
                +"Compressed Serial Number = "+HexDump.getHexString(DMX)+ crlf +
                "App_CRC16 = "+((appCrc16 != null)?HexDump.getHexString(appCrc16, ' '):"00 00");
    }
}
