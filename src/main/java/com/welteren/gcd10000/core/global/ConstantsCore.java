package com.welteren.gcd10000.core.global;

/** Values shared by the core. */
public class ConstantsCore {
    /** Read buffer size; copied into static finals when P2PNewDev and the play managers load. */
    public static long lMaxMemory = 1048576;
    /** Video frame buffer size; copied into static finals when P2PNewDev and the play managers load. */
    public static long lMaxVideoBuff = 2097152;
    /** The 19-byte head of a local .prv recording, filled by DevicesManage.initLocalHead. */
    public static final byte[] LOCAL_FILE_HEAD = new byte[19];
    /** H.265 decoder handle of each of the 16 display slots; -1 means none. */
    public static int[] m_nInitH265DecoderMore = new int[16];
    /** H.264 decoder result of each of the 16 display slots. */
    public static int[] m_nInitH264DecoderMore = new int[16];
}
