package com.welteren.gcd10000.core.device;

import android.media.AudioTrack;
import android.text.TextUtils;
import com.welteren.core.Mp4V2Converter;
import com.welteren.gcd10000.core.P2PInterface.OnMp4ConvertOver;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.core.utils.LogUtilsCore;
import com.linkwil.audio_process.Apm;
import com.linkwil.easycamsdk.IEasyCamMp4Stream;
import com.p2p.pppp_api.PPCS_APIs;
import com.p2p.pppp_api.st_PPCS_Session;
import java.io.File;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class P2PNewDev {

	//<editor-fold desc="初始化">
	private LinkedHashMap<String, P2PVO> m_didMap = new LinkedHashMap<>();
	/**
	 * Created lazily on the first successful LAN connect; it only ever holds non-negative session
	 * handles.
	 */
	private LinkedHashMap<String, Integer> m_didLanSessionMap;
	public ConcurrentHashMap<String, ThreadReadSpeak> m_fifoReadSpeakStream = new ConcurrentHashMap<>(4);

	private boolean m_playAudio = false;
	private ThreadPlayAudio m_threadPlayAudio = null;
	private ThreadSendAudio m_threadSendAudio = null;

	private boolean m_bInitAudio = false;
	private boolean m_bInitAudioNvr = false;

	private FIFO m_fifoAudio = new FIFO();
	private FIFO m_fifoNvrAudio = new FIFO();
	private AudioTrack m_AudioTrack = null;
	private AudioTrack m_AudioTrackNvr = null;

	//回声消除相关变量
	private Apm mApm;
	private Object mApmSyncObj;
	private OnMp4ConvertOver mp4OverListener;
	private Set<Integer> mp4ConvertIndexSet;
	public IEasyCamMp4Stream mp4StreamListener;

	private RemoteSpeakPlayThread remoteSpeakPlayThread;
	//</editor-fold>


	public int checkDevStatusByLan(String did) {
		// -2 is returned when the did is null, empty or shorter than 6 characters and nothing is
		// cached.
		int statusSession = -2;

		if (m_didLanSessionMap != null && m_didLanSessionMap.containsKey(did)) {

			try {
				statusSession = m_didLanSessionMap.get(did);
			} catch (Exception e) {
				statusSession = -2;
			}
		}
		// The server connect runs only when no non-negative LAN session is cached. The did must be
		// at least 6 characters, because substring(0, 6) follows.
		if (statusSession < 0 && !TextUtils.isEmpty(did) && did.length() > 5) {
			String didPrefix = did.substring(0, 6);
			if ((didPrefix.contains("NGL") || didPrefix.contains("NGLS"))) {
				statusSession = PPCS_APIs.PPCS_ConnectByServer(did, (byte) 63, 0,
						"EEGDFHBBKBIFGEJJFDHGFDENGFNHHCMEHDFKAJDAAAIIKCKICGBDDIPFHBKDIOKCBFNCKBCFPFNKBJDH");
			} else if ("KYPTP".equalsIgnoreCase(did.substring(0, 5))) {
				statusSession = PPCS_APIs.PPCS_ConnectByServer(did, (byte) 63, 0,
						"EEGDFHBBKBIFGCJKFAHNENFHGEMMGGMHGHENAEDHBBIFKIKACOBODDOJHLKCJCKCBBNHLLCCPFMH");//KYPTP通道
			} else if ("SZWAAA".equalsIgnoreCase(didPrefix)) {
				statusSession = PPCS_APIs.PPCS_ConnectByServer(did, (byte) 63, 0,
						"EEGDFHBAKMIIGIJCEBHLFFEOGGNEHBMHHAFPAMDMADJNKNKFDCAHDBPEGPLGIGLGADNJKJDAOENEBJCKIC:SZWP2PKEY@");//SZWAA通道
			} else if (didPrefix.contains("IOTB")) {
				statusSession = PPCS_APIs.PPCS_ConnectByServer(did, (byte) 63, 0,
						"EBGCEBBBKAIEGDIDFFHDFLFJGJNIGEMOHFFPAMDFBDINKDLFCDBACEOHHJLHJIKPBKMALLCJOH:ZWIOTBPKEY@");
			} else {

				statusSession = PPCS_APIs.PPCS_Connect(did, (byte) 63, 0);
			}
			LogUtilsCore.e("connectDev_", "checkDevStatusByLan did:" + did + " statusSession:" + statusSession);
			// Only non-negative handles are cached; a negative error code is returned but not
			// stored, so the next call tries again.
			if (statusSession >= 0) {
				if (m_didLanSessionMap == null) {
					m_didLanSessionMap = new LinkedHashMap<>();
				}
				m_didLanSessionMap.put(did, statusSession);
			}
		}

		return statusSession;
	}

	public synchronized int checkStatus(String did) {
		P2PVO p2pVO = m_didMap.get(did);
		if (p2pVO == null) {
			// -5000 marks a did that was never connected through connectDevWithCode.
			return -5000;
		}
		int session = p2pVO.handleSession;
		int ret = PPCS_APIs.PPCS_Check(session, p2pVO.ppcsSession);
		LogUtilsCore.i("checkStatus_", "did:" + did + " session:" + session + " ret:" + ret);

		return ret;
	}

	public void clearAudioData() {
		if (m_fifoAudio != null) {
			m_fifoAudio.removeAll();
		}
	}

	//停止远程说话
	public void closeRemoteSpeakThread(String remote, boolean stopAudioTrack) {
		if (m_threadSendAudio != null) {
			m_threadSendAudio.handleSession = -1;
			m_threadSendAudio.fullDuplex = false;
			m_threadSendAudio.aec = true;
			m_threadSendAudio.releaseAudio();
		}
		if (m_fifoReadSpeakStream != null) {
			ThreadReadSpeak threadReadSpeak = m_fifoReadSpeakStream.get(remote);
			// The read thread is stopped by clearing its flag, not by interrupting it.
			if (threadReadSpeak != null && threadReadSpeak.isReadRun) {
				threadReadSpeak.isReadRun = false;
			}
		}
		if (stopAudioTrack) {
			if (remoteSpeakPlayThread != null && remoteSpeakPlayThread.isRun) {
				remoteSpeakPlayThread.isRun = false;
			}

			//回收消除器
			synchronized (mApmSyncObj) {
				if (mApm != null) {
					mApm.close();
					mApm = null;
				}
			}
		}
		m_fifoNvrAudio.removeAll();
		m_bInitAudioNvr = false;
	}

	public int connectDev(String did, boolean lan, boolean needSetSkipRelayFlag) {
		// An IOTDBB did always uses search code 94 and is not LAN-only, whatever lan says.
		if (did.startsWith("IOTDBB")) {
			return connectDevWithCode(did, (byte) 94, false, false);

		}
		if (lan) {
			return connectDevWithCode(did, (byte) 122, true, true);
		} else {
			boolean preSCode = SearchCodeManager.getInstance().getSearchCodeBeforeConn(did);
			return connectDevWithCode(did, (byte) 122, preSCode, needSetSkipRelayFlag);
		}
	}

	/**
	 * 按连接类型连接设备
	 *
	 * @param did
	 * @param connectType
	 * @return 会话句柄或错误码
	 */
	public int connectDevByType(String did, String connectType) {
		int searchCode = 0;
		int ret = 0;
		switch (connectType) {
			case "CONN_LOGIN":
				ret = -1;
				searchCode = 121;
				break;
			case "CONN_SERVER":
				ret = -2;
				searchCode = 127;
				break;
			// Any other connectType keeps ret 0 and search code 0.
			default:
				break;
		}
		// A short did skips connecting and returns -1 for CONN_LOGIN, -2 for CONN_SERVER and 0 for
		// any other type.
		if (TextUtils.isEmpty(did) || did.length() <= 5) {
			return ret;
		}

		String didPrefix = did.substring(0, 6);

		// Prefixes are tested in order and the first match wins, so the order of these branches
		// matters.
		if ((didPrefix.contains("NGL") || didPrefix.contains("NGLS"))) {

			ret = PPCS_APIs.PPCS_ConnectByServer(did, (byte) searchCode, 0,
					"EEGDFHBBKBIFGEJJFDHGFDENGFNHHCMEHDFKAJDAAAIIKCKICGBDDIPFHBKDIOKCBFNCKBCFPFNKBJDH");
		} else if ("KYPTP".equalsIgnoreCase(did.substring(0, 5))) {
			ret = PPCS_APIs.PPCS_ConnectByServer(did, (byte) searchCode, 0,
					"EEGDFHBBKBIFGCJKFAHNENFHGEMMGGMHGHENAEDHBBIFKIKACOBODDOJHLKCJCKCBBNHLLCCPFMH");//KYPTP通道
		} else if ("SZWAAA".equalsIgnoreCase(didPrefix)) {
			ret = PPCS_APIs.PPCS_ConnectByServer(did, (byte) searchCode, 0,
					"EEGDFHBAKMIIGIJCEBHLFFEOGGNEHBMHHAFPAMDMADJNKNKFDCAHDBPEGPLGIGLGADNJKJDAOENEBJCKIC:SZWP2PKEY@");//SZWAA通道
		} else if (didPrefix.startsWith("IOTB")) {
			ret = PPCS_APIs.PPCS_ConnectByServer(did, (byte) searchCode, 0, "EBGCEBBBKAIEGDIDFFHDFLFJGJNIGEMOHFFPAMDFBDINKDLFCDBACEOHHJLHJIKPBKMALLCJOH:ZWIOTBPKEY@");
		} else if (didPrefix.startsWith("IOTD")) {
			ret = PPCS_APIs.PPCS_ConnectByServer(did, (byte) searchCode, 0, "EJGNFJBAKMIIGMJFFPHKFBEGGONJHINJHJFABICAAGJCLNLPDDAGCIOIGOLPJEKPAHMCLDCBONMCACDIJCNLIPBMMO:RSIOTDPKEY@");
		} else if (didPrefix.startsWith("IOTE")) {
			ret = PPCS_APIs.PPCS_ConnectByServer(did, (byte) searchCode, 0, "EBGDENBNKCJJGFJKEOGLFJEGHDMBHPNOGEFCBICNALJELKKODPANDLPGGIKGIPLJBBNDKHCDPDNKAC:RSIOTEPKEY@");
		} else if (didPrefix.startsWith("IOTF")) {
			ret = PPCS_APIs.PPCS_ConnectByServer(did, (byte) searchCode, 0, "EBGAEKBKKGJNGBJOEJHDFNEHHFNPHMNNGDFFBBCCAEJALOLNDBAECJOOGILJJBKHAPMKLNCFOJMGACDGJMNGICBDMB:RSIOTFPKEY@");
		} else if (didPrefix.startsWith("IOTG")) {
			ret = PPCS_APIs.PPCS_ConnectByServer(did, (byte) searchCode, 0, "EBGCEBBBKIJHHMJMEKGOECECHHMFGANEGLEGACCNBEIBKHLDCABEDNOHHLKNJPKMBINMLACOPKMKAPDFIJNPILBONDPN:RSIOTGPKEY@");
		} else if (didPrefix.startsWith("BOTD")) {
			ret = PPCS_APIs.PPCS_ConnectByServer(did, (byte) searchCode, 0, "EBGAEMBMKGJMHLJLEOGMEEEEHBMEGFNBGOEEAKCFBPINKKLOCNBJDHONHGKCIIKGBBNMKOCKPBNNAHDHICMJIBBDNPPB:RSBOTDPKEY@");
		} else if (didPrefix.startsWith("BOTC")) {
			ret = PPCS_APIs.PPCS_ConnectByServer(did, (byte) searchCode, 0, "EBGEEOBOKHJOHKJKEPGPEDEDHFMHGHNDGKEHBECEBMILLLLDCBBDCHOCHOKMJOKNBNNNLBCKPNNBALDIIFNDIAAK:RSBOTCPKEY@");
		} else if (didPrefix.startsWith("BOTE")) {
			ret = PPCS_APIs.PPCS_ConnectByServer(did, (byte) searchCode, 0, "EIGBFFBKKEJGGKJBECHIFFEOHINCHDMFHKFABODBAIJMLFKBDBABCLPDGILLJFLJAJMMKADLOLMGBMCLJHMD:RSBOTEPKEY@");
		} else if (didPrefix.startsWith("GZIOTA")) {
			ret = PPCS_APIs.PPCS_ConnectByServer(did, (byte) searchCode, 0, "ECGCEKBKKDJPHLJLEOGDEMEMHNMOHANKGEEOBNCNBDIDLDLICDBECAOBHPLDJPKNBJMDLACMPIMIANDGIBNHIEBBMD:RSGZIOPKEY@");
		} else if (didPrefix.startsWith("YLIOTA")) {
			ret = PPCS_APIs.PPCS_ConnectByServer(did, (byte) searchCode, 0, "EBGJEGBGKGICGBJIEIHCFMEDHDNJHKNLGBFHBPDAAJJILDKHDEACDEPBGCLGIGLBBJNPKNDCPONEBCDM:RSYLIOPKEY@");
		} else if (didPrefix.startsWith("YLTB")) {
			ret = PPCS_APIs.PPCS_ConnectByServer(did, (byte) searchCode, 0, "EJGNFJBAKMIIGLJBEAHKFHENHONEHPNDHDFMBFDKADJBLKKODNANCPPHGELAIALFAHNNKODAOHNHBCCFJDMH:RSYLTBPKEY@");
		} else {

			ret = PPCS_APIs.PPCS_Connect(did, (byte) searchCode, 0);
		}
		return ret;

	}

	/**
	 * Returns 0 both on a new connection and when the did already holds a non-negative handle, so
	 * callers never get the handle itself. A failed attempt returns the negative code but leaves
	 * the entry in m_didMap with its negative handle, so the next call retries.
	 */
	public int connectDevWithCode(String did, byte searchType, boolean onlyLan, boolean needSetSkipRelayFlag) {
		int handleSession;
		P2PVO p2pVO = m_didMap.get(did);
		if (p2pVO == null) {
			p2pVO = new P2PVO();
			p2pVO.did = did;
			m_didMap.put(did, p2pVO);
		}
		if (p2pVO.handleSession < 0) {
			handleSession = p2pVO.handleSession;
			LogUtilsCore.i("connectDev_", "conn start did:" + did + " session:" + handleSession + " search:" + searchType);
			int ret = ppcsConnect(p2pVO.did, searchType, onlyLan, needSetSkipRelayFlag);
			LogUtilsCore.i("connectDev_", "conn over did:" + did + " session:" + ret);
			if (ret < 0) {
				return ret;
			}
			SearchCodeManager.getInstance().putSearchCodeWhenSucc(did, onlyLan);
			st_PPCS_Session ppcsSession = new st_PPCS_Session();
			ppcsSession.searchCode = searchType;
			// A LAN-only connection, or a did whose prefix is in the low-power list, is marked to
			// skip device relay.
			if (onlyLan) {
				ppcsSession.skipDeviceRelay = 1;
			} else if (DevicesManage.getInstance().getLowPowerDidList().contains(getDidPrefix(did))) {
				ppcsSession.skipDeviceRelay = 1;
			} else {
				ppcsSession.skipDeviceRelay = 0;
			}

			p2pVO.handleSession = ret;
			p2pVO.ppcsSession = ppcsSession;
			did = p2pVO.did;
			m_didMap.put(did, p2pVO);
			// isLoadThread keeps each P2PVO to one receive thread, even if its handle is later
			// reset and the device reconnects.
			if (!p2pVO.isLoadThread) {
				p2pVO.isLoadThread = true;
				p2pVO.receiveThread = new ThreadReceiveAction(did);
				DevicesManage.getInstance().cachedThreadPool.execute(p2pVO.receiveThread);
				//循环接收线程
			}
		}
		return 0;
	}

	public void convertPrv2Mp4(String srcPath, boolean hasAudio) {
		if (TextUtils.isEmpty(srcPath)) {
			LogUtilsCore.e("core_", "convertPrv2Mp4 srcPath null" + "mp4OverListener onFail");
			if (mp4OverListener != null) {
				mp4OverListener.onFail();
			}
			return;
		}
		// Swaps the last extension for .mp4, e.g. /a/rec.prv becomes /a/rec.mp4. A path with no
		// dot makes lastIndexOf return -1 and substring throw.
		String desPath = srcPath.substring(0, srcPath.lastIndexOf(".")) + ".mp4";
		File srcFile = new File(srcPath);

		long length = srcFile.length();
		// A missing file also reports length 0, so it fails here before any converter index is
		// allocated.
		if (length == 0 || length == 19) {
			LogUtilsCore.e("core_", "convertPrv2Mp4 " + "mp4OverListener onFail");
			if (mp4OverListener != null) {
				mp4OverListener.onFail();
			}
			return;
		}
		int[] mp4Array;
		if (hasAudio) {
			mp4Array = Mp4V2Converter.createFile(0, srcPath, desPath, 1, 16000, 0L);
		} else {//无声音
			mp4Array = Mp4V2Converter.createFile(0, srcPath, desPath, 1, 8000, 0L);

		}

		LogUtilsCore.e("core_", "mp4 array:" + mp4Array[0] + "/" + mp4Array[1]);
		int index = mp4Array[1];
		// A result of 0 registers the index with its source and destination paths. Any other
		// result destroys the index and notifies both listeners of failure.
		if (mp4Array[0] == 0) {
			if (mp4ConvertIndexSet == null) {
				mp4ConvertIndexSet = new HashSet<>();
			}
			mp4ConvertIndexSet.add(index);
			Mp4V2Converter.getInstance().setSrcPath(index, srcPath);
			Mp4V2Converter.getInstance().setDesPath(index, desPath);
		} else {
			LogUtilsCore.e("core_", "mp4 createFile error:" + mp4Array[0]);
			int destroy = Mp4V2Converter.destroy(index);
			if (mp4ConvertIndexSet != null) {
				mp4ConvertIndexSet.remove(index);
			}
			if (mp4OverListener != null) {
				mp4OverListener.onFail();
			}
			if (mp4StreamListener != null) {
				mp4StreamListener.onMp4End(false);
			}
			LogUtilsCore.i("core_", "mp4 createFile error destroy:" + destroy);
		}

	}

	/**
	 * The flag makes a second call a no-op, so the track is stopped and released only once.
	 */
	public synchronized void deinitAudioDev() {
		if (m_bInitAudio == true) {
			if (m_AudioTrack != null) {
				m_AudioTrack.stop();
				m_AudioTrack.release();
				m_AudioTrack = null;
			}
			m_bInitAudio = false;
		}
	}


	/**
	 * The flag is cleared even if stop or release throws, so a later call will not retry the
	 * release.
	 */
	public synchronized void deinitAudioDevNvr() {
		if (m_bInitAudioNvr == true) {
			if (m_AudioTrackNvr != null) {
				try {
					m_AudioTrackNvr.stop();
					m_AudioTrackNvr.release();
					m_AudioTrackNvr = null;
				} catch (Exception e) {
					LogUtilsCore.e("core_", "deinitAudioDevNvr fail");
				}
			}
			m_bInitAudioNvr = false;
		}
	}

	/**
	 * The threads are only signalled through m_playAudio and isRun; nothing here waits for them to
	 * end.
	 */
	public void deinit() {
		if (m_threadPlayAudio != null) {
			m_playAudio = false;
			m_threadPlayAudio = null;
		}
		if (m_threadSendAudio != null) {
			m_threadSendAudio.isRun = false;
		}
	}

	// 断开P2P channel
	public void disconnectDev(String... dids) {
		LogUtilsCore.e("core_", "disconnectDev");
		if (dids != null && dids.length > 0) {
			for (String aDid : dids) {
				if (m_didMap.containsKey(aDid)) {
					P2PVO p2pVO = m_didMap.get(aDid);
					int handleSession = p2pVO.handleSession;
					int ret;
					if (handleSession >= 0) {
						// 先向设备发送控制命令，再关闭会话
						sendIOCtrl(handleSession, 2, null, 0);
						sendIOCtrl(handleSession, 4, null, 0);
						ret = PPCS_APIs.PPCS_Close(handleSession);
						p2pVO.clear();
						LogUtilsCore.e("core_", "disconnectDev and clear did:" + aDid + " ret:" + ret);
						m_didMap.remove(p2pVO.did);
					}
					try {
						// The LAN status session is closed only for dids also present in m_didMap.
						// Any exception here is ignored, so one bad entry does not stop the loop.
						if (m_didLanSessionMap != null && m_didLanSessionMap.containsKey(aDid)) {
							int statusSession = m_didLanSessionMap.get(aDid);
							if (statusSession >= 0) {
								sendIOCtrl(statusSession, 2, null, 0);
								sendIOCtrl(statusSession, 4, null, 0);
								PPCS_APIs.PPCS_Close(statusSession);
								m_didLanSessionMap.remove(aDid);
								LogUtilsCore.e("core_", "disconnectDev Lan did:" + aDid);
							}
						}
					} catch (Exception e) {
					}
				}
			}
		}
	}
}
