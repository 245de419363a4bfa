// Stand-in for the CS2 PPCS SDK's session information (com.p2p.pppp_api.st_PPCS_Session): not the real SDK.
package com.p2p.pppp_api;

/**
 * Information about one P2P session, filled by PPCS_APIs.PPCS_Check. searchCode and
 * skipDeviceRelay are written by the app itself.
 */
public class st_PPCS_Session {
    /** Connect mode the app used (122 normal, 94 direct, ...). */
    public byte searchCode;
    /** 1 when the app asked to skip the device relay. */
    public int skipDeviceRelay;

    /** Socket of the session. */
    public int Skt;
    /** Address and port of the remote site. */
    public String RemoteIP = "";
    public int RemotePort;
    /** Local address and port of the session. */
    public String MyLocalIP = "";
    public int MyLocalPort;
    /** Seconds since the remote site was last heard from. */
    public int LastRecvTime;
    /** The DID of the remote site. */
    public String DID = "";
    /** 0 = P2P, 1 = relay. */
    public int bMode;
}
