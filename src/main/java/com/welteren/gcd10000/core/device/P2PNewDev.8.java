package com.welteren.gcd10000.core.device;

import com.welteren.core.utils.PublicFunction;
import com.welteren.gcd10000.core.P2PInterface.IAVListener;
import com.welteren.gcd10000.core.P2PInterface.P2POfflineListener;
import com.welteren.gcd10000.core.entity.LocalAudioNode;
import com.welteren.gcd10000.core.entity.RealMediaHeader;
import com.welteren.gcd10000.core.entity.VideoNodeByLocalPlayBack;
import com.welteren.gcd10000.core.utils.LogUtilsCore;
import com.p2p.pppp_api.PPCS_APIs;
import com.p2p.pppp_api.st_PPCS_Session;
import com.p2p.protocol.Protocol_APIs;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.channels.FileChannel;
import java.util.LinkedHashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * （P2p相关）
 */
public class P2PNewDev {
	private static P2PNewDev sInstance;
	private static final String TAG;
	
	public static final int   MAX_SIZE_READ;
	public static final int   MAX_SIZE_BUF;
	private LinkedHashMap<String, P2PVO> m_didMap = new LinkedHashMap<>();

	
	public ConcurrentHashMap<String, P2POfflineListener> m_offlineListenerMap = new ConcurrentHashMap<String, P2POfflineListener>(4);

	public class P2PVO implements Serializable {

		private static final long serialVersionUID = -4742548729710406686L;
		
		public String did;

		public int handleSession = -1;

		public st_PPCS_Session ppcsSession;
		public ConcurrentHashMap<String, IAVListener> avListeners = new ConcurrentHashMap<String, IAVListener>();
		
		public boolean isLoadThread = false;
		public ThreadReceiveAction receiveThread = null;
		
		/**
		 * Same as clearData but also drops the registered AV listeners.
		 */
		public void clear() {
			this.handleSession = -1;
			this.ppcsSession = null;
			this.isLoadThread = false;
			this.avListeners.clear();
		}
		
		public void clearData() {
			this.handleSession = -1;
			this.ppcsSession = null;
			this.isLoadThread = false;
		}
		
		@Override
		public boolean equals(Object o) {
			// Two entries are equal when their did values match. Session state is not compared.
			if (did == null || o == null) return false;
			return did.equals(((P2PVO)o).did);
		}

		@Override
		public String toString() {
			return "P2PVO [did=" + did + ", handleSession="
					+ handleSession + ", ppcsSession=" + ppcsSession
					+ ", avListeners=" + avListeners + "]";
		}
	}

		private Class clazz;
		private Method method;
		public  ThreadReadLocalStream threadReadLocalStream;
		private boolean isStopLocalPlayBack;
		private boolean m_loaclPlayAudio;
		private int  m_localSeekTime;
		private boolean isLocalSeek;
		private FIFOLocalPlay m_localFifoAudio;
		public class ThreadReadLocalStream extends Thread{
		    private FileInputStream fileInputStream;
			private String did;
			private String filenName;
			private long readLength;

			private byte[] frameHead = new byte[28];//帧头的长度
			private byte[] frameBody = new byte[P2PNewDev.MAX_SIZE_BUF];

			private ThreadLocalPlayAudio m_threadLocalPlayAudio;
			private FIFODecodeLocalPlayBack decode;
			public ThreadReadLocalStream(String did , String filenName) {
				this.did = did;
				this.filenName = filenName;
			}
			
			/**
			 * This can run twice, once on stop and again at the end of run(). Fields are nulled
			 * after closing, so the second call does nothing.
			 */
			public void close(){
				if(decode != null){
					decode.close();
				}
				if(m_threadLocalPlayAudio != null){
					m_threadLocalPlayAudio.close();
				}
				threadReadLocalStream = null;
				decode = null;
				m_threadLocalPlayAudio = null;
			}
			@Override
			public void run() {
				 FileChannel fc = null;
				 try {
					 fileInputStream = new FileInputStream(filenName);
					 // Files start with a 19-byte header, and readLength holds the absolute offset
					 // of the next frame.
					 fileInputStream.skip(19);
					 readLength = 19;
					 
					 fc =fileInputStream.getChannel();
					 long filesize=fc.size();
					 
						String ccurrchannel = did + "_0";
						decode = new FIFODecodeLocalPlayBack(ccurrchannel, did, 0, 20);
						decode.start();
						
						m_threadLocalPlayAudio = new ThreadLocalPlayAudio();
						m_threadLocalPlayAudio.start();
				
						readLoop:
						while(true){
							// At end of file, the thread waits for the decoder to drain its queue
							// before it closes. A stop request during this wait closes at once and
							// resets the flag.
							if(readLength >= filesize){
								 // 文件读完，等待解码队列播放完
								 while(true){
									 if(decode.m_fifoVideo.getSize() <= 0){
										break readLoop;
									 }
									 if( isStopLocalPlayBack == true){
										 close();
										 isStopLocalPlayBack = false;
										 return;
									 }
									 Thread.sleep(20);
								 }
							}
							if( isStopLocalPlayBack == true){
								fc.close();
								if(fileInputStream != null){
									fileInputStream.close();
								}
								close();
								return;
							}
							// While a seek is pending, queued video and audio are dropped every 20
							// ms so stale frames are not played.
							while(isLocalSeek == true){// seeking
								if(decode.m_fifoVideo.getSize() > 0){
									decode.m_fifoVideo.removeAll();
									m_localFifoAudio.removeAll();
								}
								Thread.sleep(20);
							}
							if(m_localSeekTime != -1){
								decode.isFirstLoad = true;
								decode.isNotDecode = true;
								 // 回到文件头后查找跳转时间之后的第一个 I 帧
								 fileInputStream.skip(-readLength + 19);
								 int k = 19;
								 while(true){
									 if(k < filesize){
										 fileInputStream.read(frameHead);
										 RealMediaHeader RealMediaHeader  =  Protocol_APIs.getLocalPlayHead(frameHead);
										 // A body length outside 0..frameBody.length would
										 // overflow the buffer or make the file offset wrong, so
										 // reading ends here.
										 if (RealMediaHeader.media_length < 0 || RealMediaHeader.media_length > frameBody.length) {
											 m_localSeekTime = -1;
											 break readLoop;
										 }
										 // Skips frames before the seek time and every frame that
										 // is not type 1. Playback then resumes at the first
										 // type-1 frame at or after the target.
										 if (RealMediaHeader.tv_sec < m_localSeekTime || RealMediaHeader.frametype != 1  ) {
											 fileInputStream.skip(RealMediaHeader.media_length);
											 k  += 28;
											 k += RealMediaHeader.media_length;
											 continue;
										 }
										 fileInputStream.read(frameBody, 0, RealMediaHeader.media_length);
										 k  += 28;
										 k += RealMediaHeader.media_length;
										 if (m_loaclPlayAudio) {// 开启声音时同时缓存音频帧
											switch (RealMediaHeader.frametype) {
											case 1:
											case 2:
												 decode.m_fifoVideo.addLast(new VideoNodeByLocalPlayBack(RealMediaHeader ,frameBody, RealMediaHeader.media_length));
												break;
											case 8:
												m_localFifoAudio.addLast(new LocalAudioNode(frameBody, RealMediaHeader.media_length, 137));
												break;
											}
										}else{
											switch (RealMediaHeader.frametype) {
											case 1:
											case 2:
												decode.m_fifoVideo.addLast(new VideoNodeByLocalPlayBack(RealMediaHeader ,frameBody, RealMediaHeader.media_length));
												break;
												
											}
										}
										 readLength = k;
										 m_localSeekTime = -1;
										 decode.m_lLastFrameTime = 0;
									 }
									 // The end of the file was reached without a matching frame,
									 // so playback stops instead of continuing from the old
									 // position.
									 if(m_localSeekTime != -1){ // 没有找到跳转位置
										 m_localSeekTime = -1;
										 close();
										 return;
									 }
									 break;
								 }
							}

							// Keeps at most about 10 frames queued so reading does not run ahead
							// of decoding.
							while(decode.m_fifoVideo.getSize() > 10){// 最多存10帧
								Thread.sleep(20);
							}
							 fileInputStream.read(frameHead);
							 RealMediaHeader  RealMediaHeader = Protocol_APIs.getLocalPlayHead(frameHead);
							 if (RealMediaHeader.media_length < 0 || RealMediaHeader.media_length > frameBody.length) {
								 break readLoop;
							 }
							 fileInputStream.read(frameBody, 0,RealMediaHeader.media_length);
							 readLength = readLength + 28+RealMediaHeader.media_length;
							 // Types 1 and 2 go to the video queue. Type 8 is queued only when
							 // local audio is on, and any other type is read and dropped.
							 switch (RealMediaHeader.frametype) {
								case 8:
								if (m_loaclPlayAudio == true) {// 开启声音时才缓存音频帧
									m_localFifoAudio.addLast(new LocalAudioNode(frameBody, RealMediaHeader.media_length, 137));
								}
				                 break;
								case 1:
								case 2:
									 decode.m_fifoVideo.addLast(new VideoNodeByLocalPlayBack(RealMediaHeader ,frameBody, RealMediaHeader.media_length));
								break;
	
							}
						}
				   } catch (Exception e) {
					   e.printStackTrace();
				   }finally{
					   if(fc != null){
						   try {
							   fc.close();
							   LogUtilsCore.e("ThreadReadLocalStream" , " fc is close ");
						 } catch (IOException e1) {
							 e1.printStackTrace();
						  }
					   }
					   if(fileInputStream != null){
						   try {
							fileInputStream.close();
							LogUtilsCore.e("ThreadReadLocalStream" , " fileInputStream is close ");
						} catch (IOException e) {
							e.printStackTrace();
						}
					   }
				   }
				 close();
			}
		}

	/***
	 * 读p2p服务端返回的数据
	 */
	public class ThreadReceiveAction implements Runnable {
		private static final int ZWP2P_MAX_RECV_BUFFER_LENGTH = 256000;
		
		private int[] m_tmp_iReadLength = new int[1];
		private int tmp_iTotalLength, tmp_iReadSum, tmp_iTimeOutCount;
		
		private int nRet;
		private Object[] commandObjects = new Object[2];
		
		private String did;
		private P2PVO p2pvo;
		/**
		 * @param did:当前 设备的did
		 */
		public ThreadReceiveAction(String did) {
			LogUtilsCore.e(TAG, "---ThreadReceive create.  " + did);
			this.did = did;
		}

		/**
		 * 读 P2P 数据
		 */
		public int readP2PActionData(int P2PHandle, byte nChannel, byte[] in_pPacket, int in_iOffset, byte[] tmpReadBuffer,
									 int[] out_iMsgSize, int in_iTimeOut_ms) {
			this.tmp_iTotalLength = out_iMsgSize[0];
			// 数据长度
			this.m_tmp_iReadLength[0] = out_iMsgSize[0];
			tmp_iReadSum = 0;
			tmp_iTimeOutCount = 0;
			while (true)  {
				// A zero-length request returns 0 at once without calling PPCS_Read.
				if(tmp_iReadSum >= tmp_iTotalLength) {
					//返回读的长度
					out_iMsgSize[0] = tmp_iReadSum;
					return 0;
				}
				if (this.m_tmp_iReadLength[0] > MAX_SIZE_READ) {
					this.m_tmp_iReadLength[0] = MAX_SIZE_READ;
				}
				if (this.m_tmp_iReadLength[0] > tmpReadBuffer.length) {
					this.m_tmp_iReadLength[0] = tmpReadBuffer.length;
				}
				// PPCS_Read takes the requested size in m_tmp_iReadLength[0] and writes back the
				// byte count actually read. A result of -3 is treated as a timeout to retry, not
				// as a failure.
				nRet = PPCS_APIs.PPCS_Read(P2PHandle, nChannel, tmpReadBuffer, this.m_tmp_iReadLength, in_iTimeOut_ms);
				if (nRet < 0 && nRet != -3)
				{
					//返回读的长度
					out_iMsgSize[0] = tmp_iReadSum;
					return nRet;
				}
				// 判断是否退出循环
				if(this.m_tmp_iReadLength[0] == 0 &&
						-3 == nRet) {
					// Retries 400 empty timeouts before giving up. It also stops early once
					// isLoadThread is cleared, so a stopped receiver does not sit through the
					// whole retry budget.
					if(++tmp_iTimeOutCount > 400) {
						out_iMsgSize[0] = tmp_iReadSum;
						return nRet;
					} else if(!p2pvo.isLoadThread) {
						LogUtilsCore.e("ThreadReceiveAction", "readP2PVideoData is Run isReadRun=" 
					+ p2pvo.isLoadThread + " in_iTimeOut_ms=" + in_iTimeOut_ms);
						return nRet;
					}
				}
				if (this.m_tmp_iReadLength[0] > 0)
				{
					// Guards the arraycopy below. A chunk that would run past MAX_SIZE_BUF or past
					// in_pPacket gives -5000, and nothing is copied.
					if(in_iOffset + tmp_iReadSum + this.m_tmp_iReadLength[0] > MAX_SIZE_BUF
							|| in_iOffset + tmp_iReadSum + this.m_tmp_iReadLength[0] > in_pPacket.length) {
						// 大于包缓冲区
						LogUtilsCore.e(TAG,"====nRecvSize>1024000");
						return -5000;
					}
					System.arraycopy(tmpReadBuffer, 0, in_pPacket, in_iOffset + tmp_iReadSum, this.m_tmp_iReadLength[0]);
					tmp_iReadSum = tmp_iReadSum + this.m_tmp_iReadLength[0];
					// 指向下一个接收位置
					this.m_tmp_iReadLength[0] = tmp_iTotalLength - tmp_iReadSum;
				} else {
					this.m_tmp_iReadLength[0] = tmp_iTotalLength - tmp_iReadSum;
				}
			}
		}

		/**
		 * 把收到的命令数据交给回调方法
		 * @param did: 标记设备
		 * @param m_nCMDBuffer:数据字节流
		 */
		public void receiveCommand(String did, byte[] m_nCMDBuffer) {
			// commandObjects and m_nCMDBuffer are reused on every command. The callee must not
			// keep either of them after the call returns.
			commandObjects[0] = did;		// 为设备的did(设备的唯一标记)
			commandObjects[1] = m_nCMDBuffer;	// 收到的数据
			try {
				// 通过反射回调
				method.invoke(clazz, commandObjects);
			} catch (IllegalAccessException e) {
				LogUtilsCore.e(TAG, "---ThreadReceive is IllegalAccessException.");
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				LogUtilsCore.e(TAG, "---ThreadReceive is InvocationTargetException.");
				e.printStackTrace();
			}
		}

		@Override
		public void run() {
			p2pvo = m_didMap.get(did);
			if (p2pvo == null) return;
			int handle = p2pvo.handleSession;
			// A handle of -1 means there is no open session, so the thread ends without reading.
			if (handle == -1) return;
			byte[] m_nCMDBuffer = new byte[ZWP2P_MAX_RECV_BUFFER_LENGTH];	//分配buffer
			byte[] tmpReadBuffer = new byte[ZWP2P_MAX_RECV_BUFFER_LENGTH];
			int errCode;
			int nHeadLength = 16;	//帧头的长度为16个字节
			int[] len = new int[1];
			while (p2pvo.isLoadThread) {
				try {
					Thread.sleep(40);
				} catch(InterruptedException e) {
					e.printStackTrace();
				}
				//读取帧头
				len[0] = nHeadLength;
				// Only session-level errors stop this loop. A -3 timeout from either read falls
				// through to the next pass.
				errCode = readP2PActionData(handle, (byte)0, m_nCMDBuffer, 0, tmpReadBuffer, len, 20);
				if(errCode == 0) {
					// 帧头中的数据长度
					len[0] = PublicFunction.byteToInt(m_nCMDBuffer, 12);
					//继续读取帧头后的数据
					errCode = readP2PActionData(handle, (byte)0, m_nCMDBuffer, nHeadLength, tmpReadBuffer, len, 20);
					if(errCode == 0) {
						receiveCommand(p2pvo.did, m_nCMDBuffer);
					} else {
						if (-12 == errCode ||
								-13 == errCode) {
							// Errors -12 and -13 also refresh the search code for this did before
							// the offline check.
							SearchCodeManager.getInstance().updateSearchCodeWhenTimeout(did);
						}
						// 离线通知
						if(offlineCallbackByError(errCode)) {
							break;
						}
					}
				} else {		//读取帧头失败
					if (-12 == errCode ||
							-13 == errCode) {
						SearchCodeManager.getInstance().updateSearchCodeWhenTimeout(did);
					}
					if(offlineCallbackByError(errCode)) {
						break;
					}
				}
			}
			LogUtilsCore.e(TAG, "---ThreadReceive is exit.  " + did);
			// 移除掉
			if (m_offlineListenerMap.containsKey(did)) {
				m_offlineListenerMap.remove(did);
			}
		}
		
		/**
		 * 错误码不是 -3 时回调并移除离线监听器
		 * @param errCode
		 * @return 是否已按离线处理
		 */
		private boolean offlineCallbackByError(int errCode) {
			// 离线通知
			if (-3 != errCode) {
				// Locks on sInstance so the listener is called at most once per did before it is
				// removed.
				synchronized(sInstance) {
					if (m_offlineListenerMap.containsKey(did)) {
						LogUtilsCore.e("core_", "offlineCallbackByError : " + errCode);
						m_offlineListenerMap.get(did).onOffline(errCode);
						//删除map中的离线监听器
						m_offlineListenerMap.remove(did);
					} else {
						LogUtilsCore.e("core_", "offlineCallbackByError null ");
					}
				}
				return true;
			} else {
				return false;
			}
		}
	}
}
