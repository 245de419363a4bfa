/*
 * Loads the NDT_API_PPCS native library when the class is initialized and exposes its functions as
 * static natives: initialize, version query, network detection, sending to an address directly or
 * through a server, receiving on a session handle, closing it and deinitializing.
 */
package com.jaldario.ppcs_api;

public class NDT_API
{
	static
	{
		try
		{
			System.loadLibrary("NDT_API_PPCS");

		}catch(UnsatisfiedLinkError e){
			// A failed load is only printed, so class initialization still completes, and each
			// later native call then throws UnsatisfiedLinkError.
			System.out.println("!!!!! loadLibrary(NDT_API_PPCS), Error:" + e.getMessage());
		}
	}

	//dynamic link function
	public static native int NDT_PPCS_Initialize(String szOption, int timeout, String szLoadPath, String szCustomerAuthKey);
	public static native String NDT_PPCS_GetAPIVersion(int[] lpiVersion);
	public static native int NDT_PPCS_NetworkDetect(st_NDT_NetInfo NetInfo, int timeout);
	public static native int NDT_PPCS_SendTo(String addr, byte[] lpbBuffer, int iBufferLen, int maxBlockCount);
	public static native int NDT_PPCS_SendToByServer(String addr, byte[] lpbBuffer, int iBufferLen, int maxBlockCount, String ServerIP, String szLinkAddr);
	public static native int NDT_PPCS_RecvFrom(int SessionHandle, byte[] recv_buffer, int[] recv_len, int iBufCount);
	public static native int NDT_PPCS_CloseHandle(int SessionHandle);
	public static native int NDT_PPCS_DeInitialize();
}
