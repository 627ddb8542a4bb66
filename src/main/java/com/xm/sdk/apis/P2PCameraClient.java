/*
 * Drives one camera session over the PPCS peer-to-peer library: it connects, authenticates, sends
 * numbered command requests and turns reply, video and audio traffic into listener callbacks.
 * Requests go out on session channel 0, and their replies pass through readCommandData and
 * dispatchResponse, either through a main-thread Handler or straight to the ListenerDispatcher.
 * Video arrives on channel 1, read header-first or as raw chunks into streamBuffer, which
 * parseBufferedVideo then splits into frames; audio uses channel 2. Running flags, sessionHandle
 * and streamBuffer are shared with the worker threads that the start methods create. A connect
 * method must succeed first; stopConnectDevice clears the flags and closes the session.
 */
package com.xm.sdk.apis;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.p2p.pppp_api.PPCS_APIs;
import com.p2p.pppp_api.st_PPCS_Session;
import com.xm.sdk.dispatch.ListenerDispatcher;
import com.xm.sdk.bean.CameraSceneInfo;
import com.xm.sdk.bean.ParamConnectDev;
import com.xm.sdk.bean.ParamConnectP2P;
import com.xm.sdk.bean.ParamInitDev;
import com.xm.sdk.bean.StreamBuffer;
import com.xm.sdk.bean.p2p.ConnectInfo;
import com.xm.sdk.bean.p2p.P2PInfo;
import com.xm.sdk.bean.p2p.ResponseInfo;
import com.xm.sdk.executor.TaskExecutor;
import com.xm.sdk.conversion.MD5Utils;
import com.xm.sdk.conversion.UTCDate;
import com.xm.sdk.interfaces.av.AVDataFilter;
import com.xm.sdk.interfaces.av.AudioDataHandler;
import com.xm.sdk.interfaces.av.PhotoDataParser;
import com.xm.sdk.interfaces.av.StreamDecoder;
import com.xm.sdk.interfaces.av.StreamListener;
import com.xm.sdk.interfaces.av.VideoDataHandler;
import com.xm.sdk.log.XMLog;
import com.xm.sdk.net.ProtocolUtils;
import com.xm.sdk.struct.CommandPacketBuilder;
import com.xm.sdk.struct.StreamConfig;
import com.xm.sdk.struct.stream.AVStreamHeader;

import java.io.UnsupportedEncodingException;
import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class P2PCameraClient {

	/**
	 * Joins multi-packet command bodies in readCommandData; it is reset by both stop methods and
	 * created lazily in startStreamThreads when the constructor left it null.
	 */
	StreamDecoder streamDecoder;
	/**
	 * Receives the raw callbacks (audio data, photo results, stream-header notices, connect
	 * failure); a null listener turns most dispatch paths into no-ops.
	 */
	StreamListener streamListener;
	/** 连接状态  */
	boolean connected;
	/**
	 * Set only by connectDevice, before the blocking connect call; stopConnectDevice reads it to
	 * decide whether an unfinished connect must be aborted with PPCS_Connect_Break.
	 */
	private boolean connecting = false;
	/**
	 * Maps a command type (autoboxed Integer) to the ResponseInfo recorded when the request was
	 * written, so dispatchResponse can time the matching reply; a second request with the same
	 * type replaces the first entry.
	 */
	Map pendingRequests = Collections.synchronizedMap(new HashMap());
	/**
	 * Set together with the per-purpose flags below whenever receiver threads are started or
	 * reused, and cleared by the stop methods.
	 */
	boolean liveRunning = false;
	/**
	 * Together with thumbRunning, recordVideoRunning and a null videoStreamThread, this decides
	 * whether a start method creates a new receiver thread pair or only raises flags on the
	 * existing one.
	 */
	boolean videoRunning = false;
	boolean audioRunning = false;
	/**
	 * The two record flags are the only state that clearStreamFlags touches; live and thumbnail
	 * flags survive a stream reset.
	 */
	boolean recordVideoRunning = false;
	boolean recordAudioRunning = false;
	boolean thumbRunning = false;
	/**
	 * Guards the single BufferCheckThread started by startStreamThreads; cleared again by both
	 * stop methods.
	 */
	boolean cmdRunning = false;
	/**
	 * Keeps startStreamThreads from starting a second heartbeat thread within one connection.
	 */
	boolean connectionStarted = false;
	/** 当前线程是否是主线程 true:主线程  false:子线程 */
	private boolean onMainThread = true;
	/** 句柄 */
	int sessionHandle = -1;
	/**
	 * Timing record filled only on the connectDevice path and handed to avDataFilter when one is
	 * set.
	 */
	private ConnectInfo connectInfo;

	/**
	 * Counts signature searches in parseBufferedVideo that found nothing; it returns to 1 once a
	 * pass gets past the search.
	 */
	int readRetry = 1;

	/**
	 * Video receiver and data threads are created as a pair; the stop methods drop the references
	 * here without joining them.
	 */
	AvRecvThread videoStreamThread;
	VideoDataThread videoDataThread;

	AudioRecvThread audioThread;


	/**
	 * Created and started alongside audioThread whenever a new audio receiver is made.
	 */
	private SendQueueThread audioDataThread;

	private BufferCheckThread parseThread;

	int lastPacketSize;
	/**
	 * Result of the last buffered readVideoFrame call: a positive value is the body size still
	 * awaited for pendingHeaderBytes, and zero or a negative value means no header is waiting.
	 */
	int expectedSize = 0;
	/**
	 * The 24-byte header whose body has not yet fully arrived in streamBuffer; it is re-parsed
	 * once expectedSize bytes are available.
	 */
	byte[] pendingHeaderBytes = null;

	HeartbeatThread heartbeatThread;
	/** 连接地址 */
	String connectDid;
	/** 设备 sn */
	private String deviceSn;
	private VideoDataHandler videoHandler;
	/**
	 * Created on the first photo packet and then reused, so its assembly state carries over
	 * between packets.
	 */
	private PhotoDataParser photoParser;

	private AudioDataHandler audioHandler;
	/**
	 * Default channel that requests without a channel argument put into their payloads; each
	 * connect method overwrites it.
	 */
	private int channel;
	/**
	 * Once true, readVideoData stops reading headers directly and just copies channel 1 bytes into
	 * streamBuffer for parseBufferedVideo.
	 */
	boolean rawMode;
	/**
	 * The command signature as four bytes, searched for by parseBufferedVideo to realign on a
	 * packet boundary.
	 */
	byte[] magicBytes = ProtocolUtils.intToBytes(CommandPacketBuilder.SIGN_COMMAND);
	int retryCount = 0;
	/**
	 * Exists only when a connect ran on a thread detected as the main thread; dispatchResponse
	 * posts through it in that mode.
	 */
	private Handler handler;
	/**
	 * Written by readVideoData in raw mode and consumed by parseBufferedVideo; both lock on this
	 * object while touching it.
	 */
	StreamBuffer streamBuffer = new StreamBuffer();
	Queue pendingPackets = new ArrayDeque<>();
	ProtocolUtils byteUtils = new ProtocolUtils();
	/**
	 * Set when the device ID starts with one of the isCloudDevice prefixes; it selects 16-byte
	 * reply headers, the alternate packet builders and the binary payloads. The connect methods
	 * set it but never clear it.
	 */
	boolean alternateProtocol;
	/**
	 * Sequence counter for outgoing audio packets, reset to 0 on every connect and advanced once
	 * per sendCommandPacket call.
	 */
	private int packetIndex = 0;
	/**
	 * Optional observer that gets connect timing from connectDevice and per-request timing from
	 * dispatchResponse.
	 */
	private AVDataFilter avDataFilter;
	ListenerDispatcher listenerDispatcher;

	/**
	 * The video handler gets the filter at once if it exists; setStreamListener hands it on to
	 * handlers created later.
	 */
	protected void setAVDataFilter(AVDataFilter avDataFilter) {
		this.avDataFilter=avDataFilter;
		if (videoHandler != null)
			videoHandler.setAVDataFilter(avDataFilter);
	}

	/**
	 * Joins app name, package name and app version with "/"; for example
	 * "Cam/com.example.cam/2.1". If a lookup throws, the part appended so far is returned, and a
	 * null context gives an empty string.
	 */
	public static String getLocalVersionName(Context context) {
		StringBuilder version = new StringBuilder();
		if (context == null)
			return version.toString();
		try {
			version.append(ProtocolUtils.getAppName(context)).append("/")
					.append(ProtocolUtils.getPackageName(context)).append("/")
					.append(ProtocolUtils.getAppVersion(context));
		} catch (Exception e) {
			return version.toString();
		}
		return version.toString();
	}

	public static void setContext(Context context){
		if(context!=null)
			context.getApplicationContext();
	}

	/**
	 * A null listener returns early and leaves the dispatcher, handlers and decoder unset; such an
	 * instance needs setStreamListener before any stream or reply can be delivered.
	 */
	public P2PCameraClient(StreamListener listener){
		if(listener==null) {
			this.streamListener = null;
			return;
		}
		streamListener=listener;

		if(listenerDispatcher!=null) {
			listenerDispatcher = null;
			listenerDispatcher = new ListenerDispatcher(listener);
		}else{
			listenerDispatcher = new ListenerDispatcher(listener);
		}

		if(videoHandler!=null){
			audioHandler.reset(0);
			videoHandler.reset(0);
			streamDecoder.reset(0);
		}

		// Both handlers are bound to the same listener, so video and audio callbacks reach one
		// target.
		videoHandler = new VideoDataHandler(listener);
		audioHandler = new AudioDataHandler(listener);
		streamDecoder = new StreamDecoder();

		videoHandler.setAVDataFilter(avDataFilter);

	}

	public String getConnectDID(){
		return connectDid;
	}

	/**
	 * Swapping listeners rebuilds the dispatcher, both handlers and the decoder; the old handlers
	 * and decoder are reset first, so partly assembled frames from the previous listener are
	 * dropped.
	 */
	public void setStreamListener(StreamListener listener){
		if(listener==null) {
			this.streamListener = null;
			return;
		}
		streamListener=listener;

		if(listenerDispatcher!=null) {
			listenerDispatcher = null;
			listenerDispatcher = new ListenerDispatcher(listener);
		}else{
			listenerDispatcher = new ListenerDispatcher(listener);
		}

		if(videoHandler!=null){
			videoHandler.reset(0);
			audioHandler.reset(0);
			streamDecoder.reset(0);
		}
		videoHandler = new VideoDataHandler(listener);
		audioHandler = new AudioDataHandler(listener);
		streamDecoder = new StreamDecoder();

		// Reapplies the current filter so a filter set before this call still reaches the new
		// video handler.
		videoHandler.setAVDataFilter(avDataFilter);

	}
	
	/**
	 * Safe to call more than once: the parse thread starts once per cmdRunning cycle, and the
	 * heartbeat starts only in the standard protocol. The stop methods clear connectionStarted but
	 * never heartbeatThread, so a later call starts no second heartbeat thread.
	 */
	private void startStreamThreads() {

		if (!cmdRunning) {
			if(streamDecoder == null)
				streamDecoder = new StreamDecoder();
			cmdRunning = true;
			parseThread = new BufferCheckThread(this);
			parseThread.start();
		}

		if (!alternateProtocol && !connectionStarted) {
			connectionStarted = true;
			if (heartbeatThread == null) {
				heartbeatThread = new HeartbeatThread(this);
				heartbeatThread.start();
			}
		}
	}

	public void  isResetDev(int status){
		switch (status){
			case -16:
			case -12:
		}
	}

	/**
	 * Naive forward search for subBytes within bytes[start, end), with end clamped to the array
	 * length. Example: bytes {9,1,2,3}, subBytes {1,2}, start 0, end 4 gives i=1, the inner loop
	 * reaches y=2, so it returns 1. Null or empty inputs and no match give -1.
	 */
	public static int getByteIndexOf(byte[] bytes, byte[] subBytes, int start, int end) {
		if (bytes == null || subBytes == null || bytes.length == 0 || subBytes.length == 0)
			return -1;
		if (end > bytes.length) {
			end = bytes.length;
		}
		for (int i = start; i < end; i++) {
				// The i + subBytes.length <= end test stops a partial match near the end from
				// reading past the window.
				if (bytes[i] == subBytes[0] && i + subBytes.length <= end) {
					int y;
					for (y = 1; (y < subBytes.length && bytes[i + y] == subBytes[y]); y++) ;
					if (y == subBytes.length)
						return i;
				}
		}
		return -1;
	}

	/**
	 * Parses an inline audio packet with the layout described below and passes its payload
	 * straight to the listener, bypassing audioHandler. A wrong signature, or a size that is zero
	 * or does not fit after the 12-byte prefix, drops the packet without a callback.
	 */
	protected final void onAudioPacket(byte[] packetData) {

		if (packetData == null)
			return;
		// 2 bytes signature, 2 bytes data size, 4 bytes timestamp; data starts at offset 12
		AVStreamHeader streamHeader = new AVStreamHeader();
		byte[] signBytes = new byte[2];
		System.arraycopy(packetData, 0, signBytes, 0, signBytes.length);
		if (ProtocolUtils.bytesToShort(signBytes) != CommandPacketBuilder.SIGN_AUDIO) {
			streamHeader = null;
		} else {
			byte[] sizeBytes = new byte[2];
			System.arraycopy(packetData, 2, sizeBytes, 0, sizeBytes.length);
			short dataSize = ProtocolUtils.bytesToShort(sizeBytes);
			// Example: a 332-byte packet accepts sizes 1 to 320. Sizes above 32767 come back from
			// the short as negative and are rejected by the <= 0 test.
			if (dataSize <= 0 || dataSize > packetData.length - 12) {
				streamHeader = null;
			} else {
				streamHeader.m_PacketDataSize = dataSize;
				byte[] timeBytes = new byte[4];
				System.arraycopy(packetData, 4, timeBytes, 0, timeBytes.length);
				streamHeader.m_TimeStamp = ProtocolUtils.bytesToInt(timeBytes);
			}
		}
		if (streamHeader == null) {
			return;
		}

		if (streamHeader.m_PacketDataSize <= 0)
			return;

		byte[] readBuffer;
		readBuffer = new byte[streamHeader.m_PacketDataSize];
		System.arraycopy(packetData, 12, readBuffer, 0, readBuffer.length);
		// For codec 8 the payload is cut to at most 320 bytes, while the length argument below
		// stays the header's packet size.
		if (StreamConfig.audioCodec == 8)
			readBuffer = truncateAudioFrame(readBuffer);
		streamListener.onAudioData(readBuffer, streamHeader.m_PacketDataSize, streamHeader.m_TimeStamp);
	}

	/**
	 * Takes an already read 24-byte header, parses it with getAVStreamHeader, then reads the body
	 * from session channel 2 with a 5 s timeout and hands it to audioHandler. Bad signatures and
	 * empty bodies return before any read.
	 */
	protected final void readAudioFrame(byte[] streamData, byte channelId) {
		AVStreamHeader streamHeader = getAVStreamHeader(streamData);
		byte[] readBuffer;
		if (streamHeader == null)
			return;
		if (streamHeader.m_PacketDataSize <= 0)
			return;
		readBuffer = new byte[streamHeader.m_PacketDataSize];
		int[] readLen = new int[1];
		readLen[0] = streamHeader.m_PacketDataSize;

		// PPCS_Read takes the wanted length in readLen[0] and reports through the same one-element
		// array.
		int ret = PPCS_APIs.PPCS_Read(this.sessionHandle, (byte) 2, readBuffer, readLen, 5000);
		if (StreamConfig.audioCodec == 8)
			readBuffer = truncateAudioFrame(readBuffer);
		if (ret >= 0) {
			if (streamListener != null)
				audioHandler.onAudioFrame(readBuffer, 0, streamHeader.m_PacketCnt, streamHeader.m_CurPacketNum, streamHeader.m_TimeStamp, streamHeader.m_PacketDataSize, streamHeader);
			return;
		}
	}

	/**
	 * Keeps only the first 320 bytes in a new array; arrays of 320 bytes or fewer come back as the
	 * same instance.
	 */
	private static byte[] truncateAudioFrame(byte[] original) {
		if (original.length > 320) {
			byte[] truncated = new byte[320];
			System.arraycopy(original, 0, truncated, 0, truncated.length);
			return truncated;
		}
		return original;
	}

	/**
	 * Applies the same routing as readVideoFrame to a header whose body is already in hand. Frame
	 * type 4 triggers a reset and an empty header-only callback with the type rewritten to 10;
	 * model 7 reads a photo packet from the session; model 1 goes to the video handler; model 224
	 * with command 10 resets. Only the type-4 and model-1 paths return 0; the rest return -999.
	 */
	public int filterVideo(AVStreamHeader header,byte[] packetData){
		if (header.m_FrameType == 4) {
			resetStreamState();
			if (streamListener != null) {
				byte[] headBuff = new byte[0];
				header.m_FrameType=10;
				streamListener.onVideoDataAVStreamHeader(headBuff, 0, header);
			}
			return 0;
		}
		if (header.m_VideoFrameModel == 7) {
			readPhotoPacket(header);
		}else if (header.m_VideoFrameModel == 1) {
			videoHandler.onVideoFrame(packetData, 0, header.m_FrameType, header.m_AVFrameRate, header.m_VideoResolution[0], header.m_VideoResolution[1], header.m_PacketCnt, header.m_CurPacketNum, header.m_TimeStamp, header.m_PacketDataSize,header);
			return 0;
		}else if (header.m_VideoFrameModel == 224) {
			if (header.m_Cmd == 10) {
				resetStreamState();
			}
		}
		return -999;
	}

	/**
	 * Return contract used by both callers: -2 for an unrecognised signature, 0 when the frame was
	 * handled, a positive size when buffered mode lacks the body, and -999 otherwise.
	 * readVideoData switches to raw mode on any negative result; parseBufferedVideo stores the
	 * result as expectedSize.
	 */
	private int readVideoFrame(byte[] readBuffer, byte channelId, boolean directRead) {
		int[] readLen = new int[1];
		AVStreamHeader streamHeader = getAVStreamHeader(readBuffer);
		if (streamHeader == null) {
			XMLog.log("获取视频流-->空数据 2");
			return -2;
		}
		// The incoming header array is no longer needed once parsed, so the name is reused for a
		// body buffer of exactly the declared size.
		readBuffer = new byte[streamHeader.m_PacketDataSize];
		readLen[0] = streamHeader.m_PacketDataSize;
		if (streamHeader.m_FrameType == 4) {
			resetStreamState();
			if (streamListener != null) {
				byte[] headBuff = new byte[0];
				streamHeader.m_FrameType=10;
				streamListener.onVideoDataAVStreamHeader(headBuff, 0, streamHeader);
			}
			return 0;
		}
		if (streamHeader.m_VideoFrameModel == 7) {
			// the photo packet is read whole, so the stream stays in step
			readPhotoPacket(streamHeader);
			return 0;
		} else if (streamHeader.m_VideoFrameModel == 1) {
			// Direct mode reads the body from channel 1 with a 10 s timeout; the library updates
			// readLen[0], which the check below then tests.
			if (directRead) {
				PPCS_APIs.PPCS_Read(this.sessionHandle, (byte) 1, readBuffer, readLen, 10000);
			} else {
				// not enough buffered data yet: report the size still needed
				if (streamBuffer.available() < streamHeader.m_PacketDataSize) {
					// Example: the header declares 1200 bytes and streamBuffer holds 800, so 1200
					// is returned; parseBufferedVideo keeps the header and retries once 1200 bytes
					// are available.
					return streamHeader.m_PacketDataSize;
				}
				readBuffer = streamBuffer.read(streamHeader.m_PacketDataSize);
			}
			// In buffered mode readLen[0] still holds the declared size, so a header declaring 0
			// bytes skips the handler and falls through to -999.
			if (readLen[0] > 0) {
				videoHandler.onVideoFrame(readBuffer, 0, streamHeader.m_FrameType, streamHeader.m_AVFrameRate, streamHeader.m_VideoResolution[0], streamHeader.m_VideoResolution[1],
						streamHeader.m_PacketCnt, streamHeader.m_CurPacketNum, streamHeader.m_TimeStamp, streamHeader.m_PacketDataSize,streamHeader);
				return 0;
			}
		} else if (streamHeader.m_VideoFrameModel == 224) {
			if (streamHeader.m_Cmd == 10) {
				resetStreamState();
			}
		}
		return -999;
	}

	/**
	 * Clears the record flags, then sends an event with command 101 and no data through
	 * dispatchResponse, which delivers it as an empty JSON object.
	 */
	private void resetStreamState() {
		clearStreamFlags();
		dispatchResponse(0x55BB55BB, 101, null);
	}
	/**
	 * Reads one whole photo or thumbnail packet from channel 1 and splits its 40-byte head: bytes
	 * 0-3 signature, 4-7 command id, 8-11 payload length, 12-15 rate, 16-19 success, 20-28 a
	 * 9-byte id string, 29-39 an 11-byte file name. The payload goes to photoParser.assemble with
	 * the stream header's packet count and index. It returns -1 for a malformed head, 0 while a
	 * successful transfer is still incomplete, and -999 after the listener has been called.
	 */
	private int readPhotoPacket(AVStreamHeader streamHeader) {
		byte[] readBuffer;
		int[] readLen = new int[1];
		readBuffer = new byte[streamHeader.m_PacketDataSize];
		readLen[0] = streamHeader.m_PacketDataSize;
		int ret = PPCS_APIs.PPCS_Read(this.sessionHandle, (byte) 1, readBuffer, readLen, -1);

		String cameraSnAddUid = null;
		String fileName = null;

		// 头部长度为40
		int HEAD_LEN = 40;
		// The buffer length equals the header's declared size, so packets shorter than the 40-byte
		// head are rejected before any field is read.
		if (readBuffer.length < HEAD_LEN)
			return -1;
		byte[] preBuffer = new byte[HEAD_LEN];
		System.arraycopy(readBuffer, 0, preBuffer, 0, preBuffer.length);
		/**
		 * 读取预留头
		 */
		byte[] signBytes = new byte[4];
		System.arraycopy(preBuffer, 0, signBytes, 0, signBytes.length);

		int sign = ProtocolUtils.bytesToInt(signBytes);
		if (sign != CommandPacketBuilder.SIGN_COMMAND)
			return -1;

		byte[] cmdIdBytes = new byte[4];
		System.arraycopy(preBuffer, 4, cmdIdBytes, 0, cmdIdBytes.length);
		int cmdId = ProtocolUtils.bytesToInt(cmdIdBytes);

		byte[] lenBytes = new byte[4];
		System.arraycopy(preBuffer, 8, lenBytes, 0, lenBytes.length);
		int len = ProtocolUtils.bytesToInt(lenBytes);
		// Example: a 1040-byte packet allows a payload length from 0 to 1000; anything larger
		// would copy past the buffer.
		if (len < 0 || len > readBuffer.length - HEAD_LEN)
			return -1;

		byte[] rateBytes = new byte[4];
		System.arraycopy(preBuffer, 12, rateBytes, 0, rateBytes.length);
		int rate = ProtocolUtils.bytesToInt(rateBytes);

		byte[] successBytes = new byte[4];
		System.arraycopy(preBuffer, 16, successBytes, 0, successBytes.length);
		int success = ProtocolUtils.bytesToInt(successBytes);


		byte[] uidBytes = new byte[9];
		System.arraycopy(preBuffer, 20, uidBytes, 0, uidBytes.length);
		try {
			// trim() removes the padding around the fixed-width id field; the file name below is
			// handled the same way.
			cameraSnAddUid = new String(uidBytes,"utf-8").trim();
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		byte[] fileNameBytes = new byte[11];
		System.arraycopy(preBuffer, 29, fileNameBytes, 0, fileNameBytes.length);
		try {
			fileName = new String(fileNameBytes,"utf-8").trim();
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		/**
		 * 读取头部以后的数据（实际照片数据，或者缩略图数据
		 */
		byte[] afterBuffer = new byte[len];
		System.arraycopy(readBuffer, HEAD_LEN, afterBuffer, 0, afterBuffer.length);
		if (photoParser == null)
			photoParser = new PhotoDataParser();
		byte[] pictureData = photoParser.assemble(afterBuffer, streamHeader.m_Cmd, streamHeader.m_PacketCnt, streamHeader.m_CurPacketNum);

		// A null assembly result with a non-zero success code means more parts are expected, so
		// nothing is reported and thumbRunning stays set.
		if (pictureData == null && success != 0) {
			return 0;
		}
		if(success ==1){
			if (pictureData == null) {
				streamListener.onPhotoDataRet(rate, cmdId, len, null, success,  "", "");
				this.thumbRunning = false;
				return -999;
			}
			// The result of the initial session read decides whether the assembled picture or null
			// is delivered.
			if (ret >= 0) {
				streamListener.onPhotoDataRet(rate, cmdId, len, pictureData, success,  fileName, cameraSnAddUid);
			}else{
				streamListener.onPhotoDataRet(rate, cmdId, len, null, success,  "", "");
			}
			this.thumbRunning=false;
		}else{
				// Any success value other than 1 reports a null picture with empty name fields and
				// ends the thumbnail fetch.
				streamListener.onPhotoDataRet(rate, cmdId, len, null, success,  "", "");
				this.thumbRunning=false;
		}

		return -999;
	}

	/**
	 * Creates the Handler at most once per instance, and only from the paths that detected the
	 * main thread.
	 */
	private void initMessageHandler() {
		if (this.handler != null)
			return;
		this.handler = new MessageHandler(this);
	}

	/**
	 * Routes a reply or event by its header signature. In main-thread mode the type, command and
	 * data go into a Bundle posted to the Handler; otherwise the UTF-8 body is parsed as JSON and
	 * passed to the dispatcher here. The mode comes from the thread that ran connect, not from the
	 * thread calling this method.
	 */
	private void dispatchResponse(int messageType, int cmd,  byte[] cmdData) {

		if (streamListener == null)
			return;
		if (listenerDispatcher == null)
			return;
		if (onMainThread) {
			Message message = handler.obtainMessage();
			Bundle bundle = new Bundle();
			bundle.putInt("valueType", messageType);
			bundle.putInt("cmdCode", cmd);
			bundle.putByteArray("DataBuff", cmdData);
			message.setData(bundle);
			message.sendToTarget();
			return;
		}
		try {
			switch (messageType) {
			// Command replies: a null body notifies with an empty object, while an empty string
			// notifies nothing at all.
			case CommandPacketBuilder.SIGN_COMMAND:
				if (cmdData == null) {
					listenerDispatcher.notifyResponse(connectDid, cmd, new JSONObject());
				} else {
					String jsonString = new String(cmdData,"utf-8");
					if (!jsonString.equals("")) {
						JSONObject json = new JSONObject(jsonString);
						listenerDispatcher.notifyResponse(connectDid, cmd, json);

						try {
							//回调p2p请求数据
							if (avDataFilter == null)
								return;
							// cmd is autoboxed to Integer, the same key type that sendRequest
							// stores. The entry is removed after reporting, so a repeated reply
							// with the same command is not timed again.
							ResponseInfo responseInfo = (ResponseInfo) pendingRequests.get(cmd);
							if (responseInfo != null){
								responseInfo.setResponseTime(System.currentTimeMillis());
								responseInfo.setResponseBody(jsonString);
								responseInfo.setCmd(cmd);
								responseInfo.setSession(sessionHandle);
								// Example: request time 1000 ms and response time 1250 ms give a
								// time consumed of 250 ms.
								responseInfo.setTimeConsume(responseInfo.getResponseTime() - responseInfo.getRequestTime());
								avDataFilter.p2pRequestData(responseInfo);
								pendingRequests.remove(cmd);
							}
						} catch (Exception e) {
						}
					}
				}
				return;
			// Events, unlike replies, are always notified: a null or empty body becomes an empty
			// JSON object.
			case 0x55BB55BB:
				if (cmdData == null) {
					listenerDispatcher.notifyEvent(cmd, new JSONObject());
				} else {
					String jsonString = new String(cmdData, "utf-8");
					if (!jsonString.equals("")) {
						JSONObject json = new JSONObject(jsonString);
						listenerDispatcher.notifyEvent(cmd, json);
					} else {
						JSONObject json = new JSONObject();
						listenerDispatcher.notifyEvent(cmd, json);
					}
				}
				return;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only the record flags are cleared; the live video and audio flags are left as they are.
	 */
	private void clearStreamFlags() {
		recordVideoRunning = false;
		recordAudioRunning = false;
	}

	/**
	 * Checks the channel 2 write buffer first: if 10240 bytes or more are already queued, the
	 * packet is not written and -9999 is returned, so outgoing audio is dropped rather than queued
	 * behind a backlog.
	 */
	private int writePacket(int channelId, byte[] data) {
		int[] used = new int[1];
		int[] size = new int[1];
		PPCS_APIs.PPCS_Check_Buffer(sessionHandle, (byte) 2, used, size);
		if (used[0] < 10240) {
			return PPCS_APIs.PPCS_Write(sessionHandle, (byte) 2, data, data.length);
		}
		return -9999;
	}

	/**
	 * Wraps an outgoing audio payload, with the alternate builder or with the standard builder
	 * given packetIndex+1. For codec 8 the pre-increment index is also written at offset 24 +
	 * payload length; on the first call the builder receives 1, 0 is written there, and
	 * packetIndex becomes 1.
	 */
	protected final int sendCommandPacket(byte[] cmdData, int cmdId) {
		byte[] packetBuffer;
		if (alternateProtocol) {
			packetBuffer = CommandPacketBuilder.buildAltAudioPacket(cmdData);
		} else {
			if (StreamConfig.audioCodec == 8) {
				packetBuffer = CommandPacketBuilder.buildAudioPacket(cmdData, cmdId, this.packetIndex+1);
				byte[] seqBytes = ProtocolUtils.intToBytes(this.packetIndex);
				System.arraycopy(seqBytes, 0, packetBuffer, 24 + cmdData.length, seqBytes.length);
				this.packetIndex++;
			} else {
				packetBuffer = CommandPacketBuilder.buildAudioPacket(cmdData, cmdId, this.packetIndex+1);
				this.packetIndex++;
			}
		}
		return writePacket(2, packetBuffer);
	}

	/**
	 * Leaves the listener, dispatcher and handlers unset until setStreamListener is called.
	 */
	public P2PCameraClient() {
	}

	protected void setComDefaultChannel(int defChannel) {
		this.channel = defChannel;
	}

	/**
	 * Connects with type 14 and no UDP port, then starts the background threads and sends the JSON
	 * login. Only a positive handle counts as success; otherwise the listener gets onConnectfailed
	 * with the handle. The handle is returned either way.
	 */
	protected int startConnectDevice(String did, int channel,  String user, String pwd) {
		int ret = connectForceClose(did, channel, (byte) 14, user, pwd);
		if (ret > 0) {
			startStreamThreads();
			sendLoginRequest(user, pwd,"");
		}else{
			notifyConnectFailed(this.sessionHandle);
		}
		return this.sessionHandle;
	}

	/**
	 * Same flow as the overload above with a caller-chosen connect type.
	 */
	protected int startConnectDevice(String did, int channel, byte connectType, String user, String pwd) {
		int ret = connectForceClose(did, channel, connectType, user, pwd);
		if (ret > 0) {
			startStreamThreads();
			sendLoginRequest(user, pwd,"");
		}else{
			notifyConnectFailed(this.sessionHandle);
		}
		return this.sessionHandle;
	}

	/**
	 * With paramInitDev the login uses the packed payload carrying the video, mic and resolution
	 * choices, and receiver threads start at once for each choice equal to 1 without a separate
	 * start request. Without it the plain JSON login is sent with the user id.
	 */
	protected int startConnectDevice(ParamConnectDev paramConnectDev, ParamConnectP2P paramConnectP2P, ParamInitDev paramInitDev) {
		int ret = connectDevice(paramConnectDev, paramConnectP2P);
		if (ret > 0) {
			startStreamThreads();

			if (paramInitDev == null) {
				sendLoginRequest(paramConnectDev.getUserName(), paramConnectDev.getPassword(),paramConnectDev.getUserId());
			} else {
				sendLoginWithParams(paramConnectDev.getUserName(), paramConnectDev.getPassword(),paramInitDev.getEnableVideo(),paramInitDev.getEnableMic(),paramInitDev.getRes());
				// 是否开启视频+声音
				if (paramInitDev.getEnableVideo() == 1){
					startVideoThreads();
				}
				if (paramInitDev.getEnableMic() == 1){
					startAudioThreads();
				}
			}

		}else{
			notifyConnectFailed(this.sessionHandle);
		}
		return this.sessionHandle;
	}

	/**
	 * Parameter-object connect with the plain JSON login and no stream threads.
	 */
	protected int startConnectDevice(ParamConnectDev paramConnectDev, ParamConnectP2P paramConnectP2P) {

		int ret = connectDevice(paramConnectDev, paramConnectP2P);
		if (ret > 0) {
			startStreamThreads();

			sendLoginRequest(paramConnectDev.getUserName(), paramConnectDev.getPassword(),paramConnectDev.getUserId());
		}else{
			notifyConnectFailed(this.sessionHandle);
		}
		return this.sessionHandle;
	}

	/**
	 * Packed login from loose arguments, starting video or audio receivers at once when
	 * enableVideo or enableMic is 1.
	 */
	protected int startConnectDevice(String did, int channel, byte connectType, String user, String pwd, int enableVideo, int enableMic, int res) {
		int ret = connectForceClose(did, channel, connectType, user, pwd);
		if (ret > 0) {
			startStreamThreads();
			sendLoginWithParams(user, pwd, enableVideo, enableMic, res);
			// 是否开启视频+声音
			if (enableVideo == 1){
				startVideoThreads();
			}
			if (enableMic == 1){
				startAudioThreads();
			}
		}else{
			notifyConnectFailed(this.sessionHandle);
		}
		return this.sessionHandle;

	}

	/**
	 * Plain prefix test on three fixed strings; the connect paths check the ID for null before
	 * calling it.
	 */
	private static boolean isCloudDevice(String did){
		return did.startsWith("ZTZF")
				|| did.startsWith("DDMPP")
				|| did.startsWith("DMS");
	}

	/**
	 * Builds the timing record, stores the ID and serial number in this instance and in
	 * CommandPacketBuilder, picks the dispatch mode, then connects through a server string when
	 * one is given or directly otherwise. The result is reported to avDataFilter when set, and
	 * connected becomes true only for a non-negative handle.
	 */
	private int connectDevice(ParamConnectDev paramConnectDev, ParamConnectP2P paramConnectP2P){
		this.connecting = true;
		connectInfo = new ConnectInfo();
		connectInfo.setStartTime(System.currentTimeMillis());
		connectInfo.setSn(paramConnectDev.getSn());
		connectInfo.setDid(paramConnectDev.getDid());
		connectInfo.setConnectType(paramConnectP2P.getConnectMode());
		CommandPacketBuilder.setDeviceDid(paramConnectDev.getDid());

		this.packetIndex = 0;

		// Any thread whose name contains "main" counts as the main thread here.
		if (Thread.currentThread().getName().contains("main")) {
			onMainThread = true;
			initMessageHandler();
		} else {
			onMainThread = false;
		}
		// Clearing the handle before the blocking connect means a concurrent stopConnectDevice
		// sees no session and aborts the attempt through the connecting flag.
		this.sessionHandle = -1;

		this.connectDid = paramConnectDev.getDid();
		this.deviceSn = paramConnectDev.getSn();

		CommandPacketBuilder.setDeviceSn(this.deviceSn);

		if (this.connectDid != null) {
			if (isCloudDevice(paramConnectDev.getDid())) {
				this.alternateProtocol = true;
			}
		}

		this.channel = paramConnectDev.getChannel();
		
		if (paramConnectP2P.getServiceString() != null && !paramConnectP2P.getServiceString().isEmpty()){
			// The callback task is queued before the blocking PPCS_ConnectByServer call, so it
			// runs alongside the connect.
			TaskExecutor.execute(new ConnectCallback(this,paramConnectP2P,paramConnectDev));
			this.sessionHandle = PPCS_APIs.PPCS_ConnectByServer(paramConnectDev.getDid(),paramConnectP2P.getConnectMode(), paramConnectP2P.getUdpPort(),paramConnectP2P.getServiceString());
		}else{
			this.sessionHandle = PPCS_APIs.PPCS_Connect(paramConnectDev.getDid(),paramConnectP2P.getConnectMode(), paramConnectP2P.getUdpPort());
		}

		connectInfo.setEndTime(System.currentTimeMillis());

		//回调p2p连接信息
		if (avDataFilter != null) {
			connectInfo.setTimeConsume(connectInfo.getEndTime()-connectInfo.getStartTime());
			connectInfo.setSession(this.sessionHandle);
			// Session addresses are only queried for a valid handle; a failed connect is still
			// reported, with a null P2PInfo.
			if (this.sessionHandle >= 0) {
				connectInfo.setP2PInfo(getSessionInfo());
			}
			avDataFilter.p2pConnectInfo(connectInfo);
		}

		if (this.sessionHandle < 0) {
			return this.sessionHandle;
		}
		this.connected = true;
		return this.sessionHandle;
	}

	/**
	 * Shorter connect path: no timing record, no connecting flag, no serial number, and UDP port
	 * 0. Its thread detection and protocol choice match connectDevice.
	 */
	private int connectForceClose(String did, int channel, byte connectType, String user, String pwd) {
		XMLog.log("ForceClose start connect --->");
		CommandPacketBuilder.initDeviceDid(did);
		CommandPacketBuilder.setDeviceDid(did);
		this.packetIndex = 0;

		if (Thread.currentThread().getName().contains("main")) {
			onMainThread = true;
			initMessageHandler();
		} else {
			onMainThread = false;
		}
		this.sessionHandle = -1;
		this.connectDid = did;
		if (this.connectDid != null) {
			if (isCloudDevice(did)) {
				this.alternateProtocol = true;
			}
		}
		this.channel = channel;
		this.sessionHandle = PPCS_APIs.PPCS_Connect(did, connectType, 0);
		if (this.sessionHandle < 0) {
			return this.sessionHandle;
		}
		this.connected = true;

		return this.sessionHandle;
	}

	/**
	 * The password is never sent: auth is the MD5 of "user:random:password", with a fresh
	 * six-digit random string and the current time in the JSON login (command type 1). Example:
	 * user "admin" and random "042917" hash "admin:042917:" followed by the password. Video and
	 * mic are requested off, with res 1.
	 */
	private int sendLoginRequest(String user, String pwd,String userId) {
		// 获取一个6位随机数
		String sRand = "";
		// Each digit is 0-9 because Math.random() stays below 1, and leading zeros are kept since
		// the digits build a string.
		for (int i = 0; i < 6; i++) {
			int k = (int) (Math.random() * 10);
			sRand = sRand + String.valueOf(k);
		}
		JSONObject json = new JSONObject();
		try {
			json.put("username", user);
			json.put("timestamp", System.currentTimeMillis());
			json.put("random", sRand);
			json.put("user_id", userId);
			json.put("auth", MD5Utils.getMD5Value(user+":"+sRand+":"+pwd));
			json.put("video", 0);
			json.put("mic", 0);
			json.put("res", 1);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return this.sendRequest((byte) 0, 1, json.toString().getBytes());
	}

	/**
	 * Same challenge hash as sendLoginRequest, with the body packed by
	 * ProtocolUtils.buildLoginPayload together with the stream choices.
	 */
	private int sendLoginWithParams(String user, String pwd,int enableVideo, int enableMic, int res) {
		// 获取一个6位随机数
		String sRand = "";
		for (int i = 0; i < 6; i++) {
			int k = (int) (Math.random() * 10);
			sRand = sRand + String.valueOf(k);
		}
		byte[] postData = ProtocolUtils.buildLoginPayload(user, sRand, MD5Utils.getMD5Value(user+":"+sRand+":"+pwd), enableVideo,enableMic,res);
		return this.sendRequest((byte) 0, 1, postData);
	}

	/**
	 * Resets the decoders and all running flags but keeps the session open, unlike
	 * stopConnectDevice. audioThread stays referenced, so a later startAudioThreads only raises
	 * audioRunning.
	 */
	protected void stopStreamComCtrlBuffer() {
		if (this.videoHandler != null) {
			videoHandler.reset(0);
			audioHandler.reset(0);
			streamDecoder.reset(0);
		}
		cmdRunning = false;
		videoRunning = false;
		liveRunning = false;
		audioRunning = false;
		recordVideoRunning = false;
		recordAudioRunning = false;
		thumbRunning = false;
		this.videoStreamThread = null;
		this.videoDataThread = null;
		connectionStarted = false;
	}

	protected int PPCS_Connect_Break() {
		return PPCS_APIs.PPCS_Connect_Break();
	}

	/**
	 * Clears stream state, then closes an open session with PPCS_ForceClose and returns its
	 * result; with no handle but a connect in progress it aborts the connect instead. Otherwise,
	 * or after an abort, the current negative handle is returned.
	 */
	protected int stopConnectDevice() {

		if (this.videoHandler != null) {
			videoHandler.reset(0);
			audioHandler.reset(0);
			if(streamDecoder!=null) {
				streamDecoder.reset(0);
			}
		}
		cmdRunning = false;
		videoRunning = false;
		liveRunning = false;
		audioRunning = false;
		recordVideoRunning = false;
		recordAudioRunning = false;
		thumbRunning = false;
		this.videoStreamThread = null;
		this.videoDataThread = null;
		connectionStarted = false;
		this.connected = false;
		XMLog.log("ForceClose--------->m_handleSession=" + this.sessionHandle);

		XMLog.log("ForceClose--------->connectting=" + this.connecting);

		if (this.sessionHandle >= 0) {
			int ret = PPCS_APIs.PPCS_ForceClose(sessionHandle);
			this.connecting = false;
			XMLog.log("ForceClose--------->m_handleSession=" + this.sessionHandle + ", close=" + ret);
			this.sessionHandle = -1;
			return ret;
		} else if (this.connecting) {
			PPCS_Connect_Break();
			this.connecting = false;
		}
		return this.sessionHandle;
	}

	/**
	 * <p>Description: [检测会话连接是否正常,如果正常,开启多线程接收数据]<p>
	 *
	 * @param sessionHandler
	 * @return
	 * 返回类型 boolean
	 */
	public boolean isConnected(int sessionHandler) {
		// PPCS_Check returns 0 for a live handle; in that case this instance adopts the given
		// handle, picks the dispatch mode from the calling thread and starts the background
		// threads. The login timer is stamped even when the check fails.
		st_PPCS_Session sessionInfo = new st_PPCS_Session();
		XMLog.loginStartTime = System.currentTimeMillis();
		if (PPCS_APIs.PPCS_Check(sessionHandler, sessionInfo) == 0) {
			this.sessionHandle = sessionHandler;

			//判断是否是主线程
			if (Thread.currentThread().getName().contains("main")) {
				onMainThread = true;
				initMessageHandler();
			}else{
				onMainThread = false;
			}

			this.connected = true;

			//开启接收数据线程
			startStreamThreads();
			return true;
		}
		return false;
	}

	/**
	 * <p>Description: [发起网络连接获得的会话信息]<p>
	 *
	 * @return
	 * st_PPCS_Session
	 */
	public st_PPCS_Session getSeesionInfo() {
		Log.e("m_handleSession", "m_handleSession---->" + sessionHandle);
		st_PPCS_Session sessionInfo = new st_PPCS_Session();
		// Returns the raw library session structure, or null when the check fails, for example
		// when no session is open.
		if (PPCS_APIs.PPCS_Check(sessionHandle, sessionInfo) == 0) {
			return sessionInfo;
		}
		return null;
	}

	/**
	 * p2p会话信息
	 * Description:
	 * @return p2pSession
	 */
	public P2PInfo getSessionInfo() {
		Log.e("m_handleSession", "m_handleSession---->" + sessionHandle);
		st_PPCS_Session sessionInfo = new st_PPCS_Session();
		// Copies the local, WAN and remote addresses, ports and mode into a P2PInfo; null when the
		// handle is not a live session.
		if (PPCS_APIs.PPCS_Check(sessionHandle, sessionInfo) == 0) {
			P2PInfo p2pSession = new P2PInfo();
			p2pSession.setLocalAddress(sessionInfo.getMyLocalIP());
			p2pSession.setLocalAddressPort(sessionInfo.getMyLocalPort());
			p2pSession.setMode(sessionInfo.getMode());
			p2pSession.setRemoteAddress(sessionInfo.getRemoteIP());
			p2pSession.setRemoteAddressPort(sessionInfo.getRemotePort());
			p2pSession.setWanAddress(sessionInfo.getMyWanIP());
			p2pSession.setWanAddressPort(sessionInfo.getMyWanPort());
			return p2pSession;
		}
		return null;
	}

	private void notifyConnectFailed(int status) {
		if (this.streamListener != null)
			this.streamListener.onConnectfailed(status);
	}

	/**
	 * Sends command 2 for the default channel and starts the receivers only when the write
	 * succeeded; ret is the session write result, not the device's answer.
	 */
	protected int startVideoStream() {
		JSONObject json = buildChannelJson(this.channel);
		int ret = this.sendRequest((byte) 0, 2, json.toString().getBytes());
		if (ret >= 0) {
			startVideoThreads();
		}
		return ret;
	}

	/**
	 * A new receiver pair is created only when no video-related thread or flag is active;
	 * otherwise the running pair is reused and only flags are raised. liveRunning is set in both
	 * cases.
	 */
	private void startVideoThreads() {

		if ((videoStreamThread == null) && (!this.videoRunning) && (!this.thumbRunning) && (!this.recordVideoRunning)) {
			videoRunning = true;
			videoStreamThread = new AvRecvThread(this);
			videoStreamThread.start();
			videoDataThread = new VideoDataThread(this);
			videoDataThread.start();
			liveRunning = true;
		} else {
			videoRunning = true;
			liveRunning = true;
		}
		XMLog.log("m_video_live_Running 2=" + videoRunning);
	}

	/**
	 * Flags are cleared and thread references dropped before the stop request (command 3) is
	 * written; the threads are not joined here.
	 */
	protected int stopVideoStream() {
		this.videoRunning = false;
		liveRunning = false;
		XMLog.log( 2, "m_TreadSeparateVideoData---> over  1");
		this.videoStreamThread = null;
		this.videoDataThread = null;
		return this.sendRequest((byte) 0, 3, buildChannelJson(this.channel).toString().getBytes());
	}


	/**
	 * Creates the audio receive and send-queue threads only when no audio thread exists and no
	 * audio flag is set.
	 */
	private void startAudioThreads() {

		if ((this.audioThread == null) && (!this.audioRunning) && (!this.recordAudioRunning)) {
			this.audioRunning = true;
			this.audioThread = new AudioRecvThread(this);
			this.audioThread.start();
			this.audioDataThread = new SendQueueThread(this);
			this.audioDataThread.start();
		} else
			this.audioRunning = true;
	}

	/**
	 * The alternate protocol uses command 4 with a binary channel payload; the standard one uses
	 * command 8 with channel JSON. Receivers start only after a successful write.
	 */
	protected int startAudioStream() {
		int ret = 0;
		if (this.alternateProtocol) {
			ret = this.sendRequest((byte) 0, 4, ProtocolUtils.buildChannelPayload(this.channel));
		} else {
			ret = this.sendRequest((byte) 0, 8, buildChannelJson(this.channel).toString().getBytes());
		}
		if (ret >= 0) {
			startAudioThreads();
		}
		return ret;
	}

	/**
	 * audioRunning is cleared before the stop request (5 or 9 by protocol), and the audio thread
	 * reference is kept.
	 */
	protected int stopAudioStream() {
		this.audioRunning = false;
		int ret = 0;
		if (alternateProtocol)
			ret = this.sendRequest((byte) 0, 5, ProtocolUtils.buildChannelPayload(this.channel));
		else
			ret = this.sendRequest((byte) 0, 9, buildChannelJson(this.channel).toString().getBytes());
		return ret;
	}

	/**
	 * Talkback start uses command 6 or 10 by protocol; the stop below uses 7 or 11.
	 */
	protected int startTalkback() {
		int ret = 0;
		if (this.alternateProtocol)
			ret = this.sendRequest((byte) 0, 6, ProtocolUtils.buildChannelPayload(this.channel));
		else
			ret = this.sendRequest((byte) 0, 10, buildChannelJson(this.channel).toString().getBytes());
		return ret;
	}

	/**
	 * Commands 4 to 7 carry channel JSON in either protocol, and the same numbers serve as audio
	 * and talkback commands in the alternate protocol.
	 */
	protected int openCameraMic() {
		JSONObject json = buildChannelJson(this.channel);
		return this.sendRequest((byte) 0, 4, json.toString().getBytes());
	}

	protected int closeCameraMic() {
		JSONObject json = buildChannelJson(this.channel);
		return this.sendRequest((byte) 0, 5, json.toString().getBytes());
	}

	protected int openCameraSpeaker() {
		JSONObject json = buildChannelJson(this.channel);
		return this.sendRequest((byte) 0, 6, json.toString().getBytes());
	}

	protected int closeCameraSpeaker() {
		JSONObject json = buildChannelJson(this.channel);
		return this.sendRequest((byte) 0, 7, json.toString().getBytes());
	}

	protected int stopTalkback() {
		int ret = 0;
		if (alternateProtocol) {
			ret = this.sendRequest((byte) 0, 7, ProtocolUtils.buildChannelPayload(this.channel));
		} else {
			ret = this.sendRequest((byte) 0, 11, buildChannelJson(this.channel).toString().getBytes());
		}
		return ret;
	}

	public int setxMP2P_CMD_SET_OPT_CHANNEL(int optChannel) {
		JSONObject json = buildChannelJson(optChannel);
		return this.sendRequest((byte) 0, 12, json.toString().getBytes());
	}

	/**
	 * The builder receives height before width, the reverse of this method's parameters.
	 */
	public int setVideoResolution(int width, int height) {
		byte[] msgBuffer = CommandPacketBuilder.buildVideoResolution(height,width);
		return this.sendRequest((byte) 0, 13, msgBuffer);
	}

	protected int searchRecordDateList() {
		return this.sendRequest((byte) 0, 116, CommandPacketBuilder.buildChannelRequest(this.channel));
	}

	protected int searchRecordFileList(int channel, String date, int type) {
		byte[] msgBuffer = CommandPacketBuilder.buildRecordListRequest(type, date, channel);
		return this.sendRequest((byte) 0, 117, msgBuffer);
	}


	/**
	 * Requests playback of a stored file (command 200). After a successful write it starts or
	 * reuses the video pair and the audio pair, marking both as record playback.
	 */
	protected int playDeviceRecordVideo(String fileName, String fileToken, int fileRdTS,
										int channel) {

		int ret = this.sendRequest((byte) 0, 200,
				CommandPacketBuilder.buildRecordPlayRequest(channel, fileName , fileToken, fileRdTS));
		if (ret >= 0) {
			if ((this.videoStreamThread == null) && (!this.videoRunning) && (!this.thumbRunning) && (!this.recordVideoRunning)) {
				this.recordVideoRunning = true;
				this.videoStreamThread = new AvRecvThread(this);
				this.videoStreamThread.start();
				this.videoDataThread = new VideoDataThread(this);
				this.videoDataThread.start();
				liveRunning = true;
			} else {
				this.recordVideoRunning = true;
				liveRunning = true;
			}
			if ((this.audioThread == null) && (!this.recordAudioRunning) && (!this.audioRunning)) {
				this.recordAudioRunning = true;
				this.audioThread = new AudioRecvThread(this);
				this.audioThread.start();
				this.audioDataThread = new SendQueueThread(this);
				this.audioDataThread.start();
			} else
				this.recordAudioRunning = true;
		}
		return ret;
	}

	/**
	 * cmdCtrl 3 only clears the record flags locally and sends nothing. cmdCtrl 0 starts receivers
	 * after a successful write; when a pair already exists, this branch raises videoRunning, not
	 * recordVideoRunning.
	 */
	protected int playRecViewCtrl(int ptz_cmd, int cmdCtrl, int size) {
		if (cmdCtrl == 3) {
			clearStreamFlags();
			return 0;
		}
		int ret = this.sendRequest((byte) 0, 201, CommandPacketBuilder.buildRecordPlayCtrl(ptz_cmd, cmdCtrl, size));
		if ((cmdCtrl == 0) && (ret >= 0)) {
			if ((this.videoStreamThread == null) && (!this.videoRunning) && (!this.thumbRunning) && (!this.recordVideoRunning)) {
				this.recordVideoRunning = true;
				this.videoStreamThread = new AvRecvThread(this);
				this.videoStreamThread.start();
				this.videoDataThread = new VideoDataThread(this);
				this.videoDataThread.start();
				liveRunning = true;
			} else {
				this.videoRunning = true;
				liveRunning = true;
			}
			if ((this.audioThread == null) && (!this.recordAudioRunning) && (!this.audioRunning)) {
				this.recordAudioRunning = true;
				this.audioThread = new AudioRecvThread(this);
				this.audioThread.start();
				this.audioDataThread = new SendQueueThread(this);
				this.audioDataThread.start();
			} else
				this.recordAudioRunning = true;
		}
		return ret;
	}

	/**
	 * In the alternate protocol the request is a body-less short command 10 written by
	 * writeCommand, so no pendingRequests entry or timing is recorded.
	 */
	protected int getDeviceInformation() {
		if (this.alternateProtocol){
			return writeCommand(0, 10);
		}else {
			return this.sendRequest((byte) 0, 100, CommandPacketBuilder.buildChannelRequest(this.channel));
		}
	}

	protected int getDeviceInformation(String sn) {
		if (this.alternateProtocol){
			return writeCommand(0, 10);
		}else {
			return this.sendRequest((byte) 0, 100,buildCameraSnJson(sn).toString().getBytes());
		}
	}

	/**
	 * A null serial number leaves the camera_sn key out, since org.json's put with a null value
	 * removes the key.
	 */
	private static JSONObject buildCameraSnJson(String deviceSn){
		JSONObject json = new JSONObject();
		try {
			json.put("camera_sn", deviceSn);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;

	}

	/**
	 * Like the other getters that send only a channel, the reply comes back later through
	 * dispatchResponse under the same command number.
	 */
	protected int getCameraBattery(int channel) {
		return this.sendRequest((byte) 0, 101, CommandPacketBuilder.buildChannelRequest(channel));
	}

	protected int getCameraSignal(int channel) {
		return this.sendRequest((byte) 0, 123, CommandPacketBuilder.buildChannelRequest(channel));
	}

	protected int getCameraLockStatus(int channel) {
		return this.sendRequest((byte) 0, 113, CommandPacketBuilder.buildChannelRequest(channel));
	}

	protected int lockCamera(int channel, int ctrl) {
		return this.sendRequest((byte) 0, 400, CommandPacketBuilder.buildCameraLock(ctrl, channel));
	}

	protected int getRecordFileCfgLen() {
		return this.sendRequest((byte) 0, 104, CommandPacketBuilder.buildChannelRequest(this.channel));
	}

	protected int setRecFileLengthByTime(int channel, int timeLen, int timeUnit) {
		return this.sendRequest((byte) 0, 303, CommandPacketBuilder.buildRecordFileLength(channel, timeLen, timeUnit));
	}

	protected int deleteRecFileOfStorage(String fileName, String cameraSN) {

		byte[] msgBuffer = CommandPacketBuilder.buildDeleteRecordFile(fileName, cameraSN);
		return this.sendRequest((byte) 0, 120, msgBuffer);
	}

	/**
	 * Shares command 120 with the single-file overload, so the two share one pendingRequests slot.
	 */
	protected int deleteRecFileOfStorage(String cameraSN, List filenameSets) {

		byte[] msgBuffer = CommandPacketBuilder.buildDeleteRecordFiles(cameraSN,filenameSets);
		return this.sendRequest((byte) 0, 120, msgBuffer);
	}

	protected int getMotionDetectParam(int channel) {
		return this.sendRequest((byte) 0, 105,CommandPacketBuilder.buildChannelRequest(channel));
	}

	protected int setMotionDetectParam(int MDSensitive, int isEnable, int duration, int startHour, int startMinuteTemp, int endHour, int endMinuteTemp, int row, int channel) {

		return this.sendRequest((byte) 0, 304,CommandPacketBuilder.buildMotionDetectParam(channel, MDSensitive, isEnable, duration, startHour, startMinuteTemp, endHour, endMinuteTemp, row));
	}

	/**
	 * Same command 304 as the overload above, with a trigger list and the stored serial number
	 * instead of schedule fields.
	 */
	protected int setMotionDetectParam(int cmdId, int position, int isEnable, JSONArray triggerList){
		return this.sendRequest((byte) 0, 304,CommandPacketBuilder.buildMotionDetectTrigger(cmdId,this.deviceSn,isEnable,position,triggerList));
	}

	protected int getMotionDetectStatus(int channel) {
		return this.sendRequest((byte) 0, 106,CommandPacketBuilder.buildChannelRequest(channel));
	}

	protected int getArmingInfo(int channel) {
		return this.sendRequest((byte) 0, 107, CommandPacketBuilder.buildChannelRequest(channel));
	}

	protected int setArmingInfo(int channel, JSONArray timePlan, int isEnable) {
		byte[] msgBuffer = CommandPacketBuilder.buildArmingInfo(isEnable, channel, timePlan);
		return this.sendRequest((byte) 0, 311, msgBuffer);
	}

	protected int getArmStatus(int channel) {
		return this.sendRequest((byte) 0, 108, CommandPacketBuilder.buildChannelRequest(channel));
	}

	protected int getMirrorMode(int channel) {
		return this.sendRequest((byte) 0, 109, CommandPacketBuilder.buildChannelRequest(channel));
	}

	protected int setMirrorMode(int channel, int mirrorStatus) {

		return this.sendRequest((byte) 0, 307, CommandPacketBuilder.buildMirrorMode(mirrorStatus, channel));
	}

	protected int getIRMode(int channel) {
		return this.sendRequest((byte) 0, 110, CommandPacketBuilder.buildChannelRequest(channel));
	}

	protected int setIRMode(int channel, int mode) {

		return this.sendRequest((byte) 0, 308, CommandPacketBuilder.buildIRMode(mode, channel));
	}

	protected int setIRMode(int channel, int mode, int startTime, int endTime) {

		return this.sendRequest((byte) 0, 308, CommandPacketBuilder.buildIRModeSchedule(mode, channel, startTime, endTime));
	}

	protected int getPIRSwitch(int channel) {
		return this.sendRequest((byte) 0, 111, CommandPacketBuilder.buildChannelRequest(channel));
	}

	protected int setPIRSwitch(int channel, int pirStatus) {

		return this.sendRequest((byte) 0, 309, CommandPacketBuilder.buildPIRSwitch(pirStatus, channel));
	}

	protected int getPIRSensitivity(int channel) {

		return this.sendRequest((byte) 0, 112, CommandPacketBuilder.buildChannelRequest(channel));
	}

	protected int setPIRSensitivity(int channel, int pirSensitivity) {

		return this.sendRequest((byte) 0, 310, CommandPacketBuilder.buildPIRSensitivity(pirSensitivity, channel));
	}

	protected int setRadarSensitivity(int channel, int radarSensType) {
		// The builder receives both the default channel and the argument channel.
		byte[] msgBuffer = CommandPacketBuilder.buildRadarSensitivity(this.channel, channel, radarSensType);
		return this.sendRequest((byte) 0, 126, msgBuffer);
	}

	/**
	 * Command 305 in both protocols; only the payload encoding changes with alternateProtocol.
	 */
	protected int setResolution(int channel, int resolution) {
		byte[] msgBuffer;
		if (this.alternateProtocol) {
			msgBuffer = ProtocolUtils.buildChannelResPayload(resolution, channel);
		} else
			msgBuffer = CommandPacketBuilder.buildResolution(resolution, channel);
		return this.sendRequest((byte) 0, 305, msgBuffer);
	}

	protected int setBitRate(int channel, int bitrate) {
		byte[] msgBuffer;
		if (this.alternateProtocol) {
			msgBuffer = ProtocolUtils.buildBitratePayload(bitrate, channel);
		} else
			msgBuffer = CommandPacketBuilder.buildBitRate(bitrate, channel);
		return this.sendRequest((byte) 0, 306, msgBuffer);
	}

	/**
	 * As in login, the old password is sent only as the MD5 of "user:random:oldpwd"; the new one
	 * is passed to the builder as given.
	 */
	protected int changeDevicePassword(String user, String oldpwd, String newpwd) {
		// 获取一个6位随机数
		String sRand = "";
		for (int i = 0; i < 6; i++) {
			int k = (int) (Math.random() * 10);
			sRand = sRand + String.valueOf(k);
		}
		String sPasswordAuth = MD5Utils.getMD5Value(user+":"+sRand+":"+oldpwd);
		byte[] msgBuffer = CommandPacketBuilder.buildChangePassword(user, sRand, sPasswordAuth, newpwd);
		return this.sendRequest((byte) 0, 301, msgBuffer);
	}

	/**
	 * Uses wifi type 3; the overload below takes the type from the caller.
	 */
	protected int configWIFI(String wifiSSID, String wifiPassword) {
		byte[] msgBuffer = CommandPacketBuilder.buildWifiConfig(wifiSSID, wifiPassword, 3, this.channel);
		return this.sendRequest((byte) 0, 312, msgBuffer);
	}

	protected int configWIFI(String wifiSSID, String wifiPassword, int wifiType) {
		byte[] msgBuffer = CommandPacketBuilder.buildWifiConfig(wifiSSID, wifiPassword, wifiType, this.channel);
		return this.sendRequest((byte) 0, 312, msgBuffer);
	}

	protected int getSDCardInformation() {
		return this.sendRequest((byte) 0, 102, CommandPacketBuilder.buildChannelRequest(this.channel));
	}

	/**
	 * The alternate protocol formats with body-less short command 42; the standard one uses
	 * command 302 with a channel payload.
	 */
	protected int formatSDCard() {
		int ret = 0;
		if (this.alternateProtocol) {
			ret = writeCommand(0, 42);
		} else {
			ret = this.sendRequest((byte) 0, 302, CommandPacketBuilder.buildChannelRequest(this.channel));
		}
		return ret;
	}

	/**
	 * Starts from getJSON, so the stored serial number and default channel are included next to
	 * option.
	 */
	protected int optionSDCard(int option) {
		JSONObject json = getJSON();
		try
		{
			json.put("option", option);
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		return this.sendRequest((byte) 0x0, 23,json.toString().getBytes());
	}

	/**
	 * Command 313 is shared with the two overloads below; each builds the time body differently.
	 */
	protected int syncDevicetime() {
		byte[] msgBuffer = CommandPacketBuilder.buildSyncTime(UTCDate.getUTCTimeStr(), 500, UTCDate.getZone(), UTCDate.getDst());
		return this.sendRequest((byte) 0, 313, msgBuffer);
	}

	protected final int syncDeviceTimeUtc(long timeMillis, int zoneH, int dst) {
		byte[] msgBuffer = CommandPacketBuilder.buildDeviceTime(timeMillis, 500, zoneH, dst);
		return this.sendRequest((byte) 0, 313, msgBuffer);
	}

	protected int syncDeviceTime(long timeMillis, int zoneH, String zoneM, int dst) {
		byte[] msgBuffer = CommandPacketBuilder.buildDeviceTimeZone(timeMillis, zoneH, zoneM, dst);
		return this.sendRequest((byte) 0, 313, msgBuffer);
	}

	/**
	 * Command 41 in both protocols, with a binary or standard channel payload.
	 */
	protected int syncDeviceInfo() {
		if (this.alternateProtocol) {
			return this.sendRequest((byte) 0, 41, ProtocolUtils.buildChannelPayload(this.channel));
		} else
			return this.sendRequest((byte) 0, 41, CommandPacketBuilder.buildChannelRequest(this.channel));
	}

	protected int rebootDevice() {
		return this.sendRequest((byte) 0, 314, CommandPacketBuilder.buildChannelRequest(this.channel));
	}

	protected int ctrlRecord(int para1, int ctrlCmd) {

		byte[] msgBuffer = CommandPacketBuilder.buildRecordCtrl(para1, ctrlCmd);
		return this.sendRequest((byte) 0, 316, msgBuffer);
	}

	protected int xMP2P_CMD_SET_PLANRECORDINFO(int record) {

		byte[] msgBuffer = CommandPacketBuilder.buildPlanRecordInfo(record);
		return this.sendRequest((byte) 0, 317, msgBuffer);
	}

	protected int xMP2P_CMD_GET_PLANRECORDINFO(int channel) {
		return this.sendRequest((byte) 0, 318, CommandPacketBuilder.buildChannelRequest(channel));
	}

	protected int setCameraVideoMode(int channel, int mode) {

		byte[] msgBuffer = CommandPacketBuilder.buildVideoMode(mode, channel);
		return this.sendRequest((byte) 0, 319, msgBuffer);
	}

	protected int getCameraVideoMode(int channel) {
		return this.sendRequest((byte) 0, 320, CommandPacketBuilder.buildChannelRequest(channel));
	}

	protected int setVideoQuality(int channel, int Quality) {
		return this.sendRequest((byte) 0, 321, CommandPacketBuilder.buildVideoQuality(Quality, channel));
	}

	protected int setWideDynaRange(int range) {

		byte[] msgBuffer = CommandPacketBuilder.buildWideDynamicRange(range);
		return this.sendRequest((byte) 0, 127, msgBuffer);
	}

	protected final int setPtzSwitch(int mode) {
		byte[] msgBuffer = CommandPacketBuilder.buildPtzSwitch(mode);
		return this.sendRequest((byte) 0, 322, msgBuffer);
	}

	protected int xMP2P_CMD_SET_VIDEOAREAPTZ(int width, int height, int x, int y, int step, int point_num) {

		byte[] msgBuffer = CommandPacketBuilder.buildAreaPtz(width, height, x, y, step, point_num);
		return this.sendRequest((byte) 0, 323, msgBuffer);
	}

	protected int xMP2P_CMD_GET_VIDEOAREAPTZ(int cmd, int channel) {

		return this.sendRequest((byte) 0, 324, CommandPacketBuilder.buildGetAreaPtz(cmd, channel));
	}

	/**
	 * Command 1000 with only the default channel in the body.
	 */
	protected int factoryDevice() {
		return this.sendRequest((byte) 0, 1000, CommandPacketBuilder.buildChannelRequest(this.channel));
	}

	protected int manualSnapshot(int channel, int width, int height, long startTime, int photoCount, int interval) {

		byte[] msgBuffer = CommandPacketBuilder.buildManualSnapshot(channel, width, height, startTime, photoCount, interval);
		return this.sendRequest((byte) 0, 900, msgBuffer);
	}

	protected int manualRecordVideo(int channel, int recordTimes) {
		byte[] msgBuffer = CommandPacketBuilder.buildManualRecord(recordTimes, channel);
		return this.sendRequest((byte) 0, 901, msgBuffer);
	}


	/**
	 * Starts or reuses the video pair after a successful write (command 118). thumbRunning is set
	 * only when a new pair is created, and readPhotoPacket clears it after its final callback.
	 */
	protected int startFetchRecThumb(String cameraSN, String fileName, int channel) {
		int ret = this.sendRequest((byte) 0, 118,
				CommandPacketBuilder.buildRecordThumbRequest(channel, cameraSN, fileName));
		if (ret >= 0) {
			if ((this.videoStreamThread == null) && (!this.videoRunning) && (!this.thumbRunning) && (!this.recordVideoRunning)) {
				this.thumbRunning = true;
				this.videoStreamThread = new AvRecvThread(this);
				this.videoStreamThread.start();
				this.videoDataThread = new VideoDataThread(this);
				this.videoDataThread.start();
				liveRunning = true;
			} else {
				this.videoRunning = true;
				liveRunning = true;
			}
		}
		return ret;
	}

	protected int stopFetchRecThumb() {
		return this.sendRequest((byte) 0, 119, CommandPacketBuilder.buildChannelRequest(this.channel));
	}

	protected int clearCameraMatchInfo(int channel, int para) {
		byte[] msgBuffer = CommandPacketBuilder.buildClearMatchInfo(channel, para);
		return this.sendRequest((byte) 0, 1001, msgBuffer);
	}

	protected int setToneLanguage(int lang) {
		return this.sendRequest((byte) 0, 300, CommandPacketBuilder.buildToneLanguage(lang));
	}

	protected int getUpdateStatus() {

		return this.sendRequest((byte) 0, 115, CommandPacketBuilder.buildChannelRequest(this.channel));
	}

	protected int notifyGateWayNewVersion(String cameraSN, int channel, int commandId) {
		byte[] msgBuffer = CommandPacketBuilder.buildGatewayUpgrade(cameraSN, channel, commandId);
		return this.sendRequest((byte) 0, 1002, msgBuffer);
	}

	/**
	 * The alternate protocol sends command 40 with a binary payload; the standard one sends 1004.
	 */
	protected int notifyGateWayNewVersion() {
		if (this.alternateProtocol) {
			return this.sendRequest((byte) 0, 40, ProtocolUtils.buildChannelPayload(this.channel));
		} else {
			return this.sendRequest((byte) 0, 1004, CommandPacketBuilder.buildChannelRequest(this.channel));
		}
	}

	protected int notifyGateWayNewVersion(int channel) {
		if (this.alternateProtocol) {
			return this.sendRequest((byte) 0, 40, ProtocolUtils.buildChannelPayload(channel));
		} else {
			return this.sendRequest((byte) 0, 1004, CommandPacketBuilder.buildChannelRequest(channel));
		}
	}

	protected int xMP2P_CMD_GET_DOMAN() {
		return this.sendRequest((byte) 0, 5001, CommandPacketBuilder.buildChannelRequest(this.channel));
	}

	protected int xMP2P_CMD_SET_DOMAN(String text) {
		return this.sendRequest((byte) 0, 5002, CommandPacketBuilder.buildDomain(text));
	}

	protected int getCameraInfo(int channel) {

		return this.sendRequest((byte) 0, 103, CommandPacketBuilder.buildChannelRequest(channel));
	}

	/**
	 * Common request path. A null payload returns -100 without writing. Otherwise a ResponseInfo
	 * stores the body (decoded with the platform charset) and the send time, the payload is
	 * wrapped with cmdType as a short, written on channel 0, and the entry is stored by command
	 * type for dispatchResponse to time. The return value is the PPCS_Write result.
	 */
	private int sendRequest(byte cmdId, int cmdType, byte[] cmdData) {
		if (cmdData == null)
			return -100;
		ResponseInfo responseInfo = new ResponseInfo();
		String jsonBody = new String(cmdData);
		responseInfo.setRequestBody(jsonBody);
		responseInfo.setRequestTime(System.currentTimeMillis());
		// request bodies can carry credentials, so only their size is logged
		XMLog.log(cmdType+"----->"+cmdData.length);
		if (this.alternateProtocol) {
			byte[] binaryMessage = CommandPacketBuilder.buildAltCommand((short) cmdType, cmdData);
			int ret = PPCS_APIs.PPCS_Write(this.sessionHandle, (byte) 0, binaryMessage, binaryMessage.length);
			if (cmdType != 2001 || cmdType != 100){
				pendingRequests.put(cmdType,responseInfo);
			}
			return ret;
		}
		// Every command number used in this class fits in a short, so the cast keeps the value.
		byte[] binaryPayload = CommandPacketBuilder.buildCommand((short) cmdType, cmdData);
		int ret = PPCS_APIs.PPCS_Write(this.sessionHandle, (byte) 0, binaryPayload, binaryPayload.length);
		pendingRequests.put(cmdType,responseInfo);
		return ret;
	}


	/**
	 * Writes a header-only command with no body and no pendingRequests entry, so no reply timing
	 * is recorded.
	 */
	private int writeCommand(int channelId, int cmdType) {
		if (this.alternateProtocol) {
			byte[] payload = CommandPacketBuilder.buildAltShortCommand((short) cmdType);
			return PPCS_APIs.PPCS_Write(this.sessionHandle, (byte) channelId, payload, payload.length);
		}
		byte[] payload = CommandPacketBuilder.buildShortCommand((short) cmdType);
		return PPCS_APIs.PPCS_Write(this.sessionHandle, (byte) channelId, payload, payload.length);
	}

	/**
	 * Shares command 122 with getAllTimeRecordParam, so their replies arrive under the same number
	 * and the later request replaces the earlier pending entry.
	 */
	protected int xMP2P_CMD_GET_SESSION_NUM(int channel) {
		return this.sendRequest((byte) 0, 122, CommandPacketBuilder.buildChannelRequest(channel));
	}

	protected int getWiFiListInfo(int channel, boolean needUpdate) {
		byte[] msgBuffer = CommandPacketBuilder.buildWifiListRequest(channel, needUpdate);
		return this.sendRequest((byte) 0, 14, msgBuffer);
	}

	protected int getLightSwitch(int channel) {
		return this.sendRequest((byte) 0, 328, CommandPacketBuilder.buildChannelRequest(channel));
	}

	protected int setLightSwitch(int channel, int status) {
		byte[] msgBuffer = CommandPacketBuilder.buildLightSwitch(channel, status);
		return this.sendRequest((byte) 0, 329, msgBuffer);
	}

	protected int setCameraTamperAlarm(int channel, int status) {
		byte[] msgBuffer = CommandPacketBuilder.buildTamperAlarm(channel, status);
		return this.sendRequest((byte) 0, 360, msgBuffer);
	}

	protected int syncQuickVoice() {

		byte[] msgBuffer = CommandPacketBuilder.buildEmptyRequest();
		return this.sendRequest((byte) 0, 373, msgBuffer);
	}

	protected int setQuickVoiceIndex(int index) {

		byte[] msgBuffer = CommandPacketBuilder.buildBody("index", index);
		return this.sendRequest((byte) 0, 374, msgBuffer);
	}

	/**
	 * Command 360 is also used by setCameraTamperAlarm; the serial-number overload and the
	 * type-only overload differ only in payload.
	 */
	protected int setMagnetSensor(String cameraSn,int type) {

		byte[] msgBuffer = CommandPacketBuilder.buildSensorSwitch(cameraSn, type);
		return this.sendRequest((byte) 0, 360, msgBuffer);
	}

	protected int setMagnetSensor(int type) {

		byte[] msgBuffer = CommandPacketBuilder.buildSensorType(type);
		return this.sendRequest((byte) 0, 360, msgBuffer);
	}

	protected int setGravitySensor(String cameraSn,int type) {

		byte[] msgBuffer = CommandPacketBuilder.buildSensorSwitch(cameraSn, type);
		return this.sendRequest((byte) 0, 371, msgBuffer);
	}

	protected int setGravitySensor(int type) {

		byte[] msgBuffer = CommandPacketBuilder.buildSensorType(type);
		return this.sendRequest((byte) 0, 371, msgBuffer);
	}


	/**
	 * Builds on getJSON(cameraSN), so the given serial number and the default channel go out with
	 * auto_connect.
	 */
	private int sendAutoConnect(String cameraSN, int status) {
		JSONObject json  = getJSON(cameraSN);
		try {
			json.put("auto_connect", status);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return this.sendRequest((byte) 0, 375, json.toString().getBytes());
	}

	protected int setWiFiConnectStatus(int status) {
		return sendAutoConnect(this.deviceSn, status);
	}

	/**
	 * Elements are put into the array as given; an empty list sends an empty sn_list.
	 */
	protected int getCameraStatusList(List cameraSNList) {
		JSONObject json  = new JSONObject();
		JSONArray jArray=new JSONArray();
		for(int i = 0 ;i < cameraSNList.size() ; i++){
			jArray.put(cameraSNList.get(i));
		}
		try {
			json.put("sn_list", jArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return this.sendRequest((byte) 0, 376, json.toString().getBytes());
	}

	protected int getCameraTamperAlarm(int channel) {

		return this.sendRequest((byte) 0, 359, CommandPacketBuilder.buildGetTamperAlarm(channel));
	}

	protected int getAlarmTime(int channel) {
		return this.sendRequest((byte) 0, 330, CommandPacketBuilder.buildChannelRequest(channel));
	}

	protected int setAlarmTime(int channel1, int channel2) {
		byte[] msgBuffer = CommandPacketBuilder.buildAlarmTime(channel1, channel2);
		return this.sendRequest((byte) 0, 331, msgBuffer);
	}

	/**
	 * Shares command 331 with setAlarmTime but sends JSON built from getJSON.
	 */
	public int setAlarmReTriggerTime(int reTriggerTime) {
		JSONObject json  = getJSON() ;
		try {
			json.put("re_trigger", reTriggerTime);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return this.sendRequest((byte) 0, 331, json.toString().getBytes());
	}

	public int setCameraWorkMode(int workMode,int clipLength,int reTriggerTime){
		JSONObject json  = getJSON() ;
		try {
			json.put("work_mode", workMode);
			json.put("clip_length", clipLength);
			json.put("re_trigger", reTriggerTime);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return this.sendRequest((byte) 0, 25, json.toString().getBytes());
	}






	protected int getAudioRecCalFlag(int channel) {
		return this.sendRequest((byte) 0, 332, CommandPacketBuilder.buildChannelRequest(channel));
	}

	protected int setAudioRecCalFlag(int channel, int status) {
		byte[] msgBuffer = CommandPacketBuilder.buildAudioRecCalFlag(channel, status);
		return this.sendRequest((byte) 0, 333, msgBuffer);
	}

	protected int getSDCardRecycleFlag(int channel) {
		return this.sendRequest((byte) 0, 334, CommandPacketBuilder.buildChannelRequest(channel));
	}

	protected int setSDCardRecycleFlag(int channel, int enableFlag) {
		byte[] msgBuffer = CommandPacketBuilder.buildSDCardRecycle(channel, enableFlag);
		return this.sendRequest((byte) 0, 335, msgBuffer);
	}

	protected int getMotionDetectionLevel(int channel) {
		return this.sendRequest((byte) 0, 336, CommandPacketBuilder.buildChannelRequest(channel));
	}

	protected int setMotionDetectionLevel(int channel, int level) {
		byte[] msgBuffer = CommandPacketBuilder.buildMotionDetectionLevel(channel, level);

		return this.sendRequest((byte) 0, 337, msgBuffer);
	}

	protected int getRecFileTime(int channel) {
		return this.sendRequest((byte) 0, 338, CommandPacketBuilder.buildChannelRequest(channel));
	}

	protected int setRecFileTime(int channel, int time) {
		byte[] msgBuffer = CommandPacketBuilder.buildRecFileTime(channel, time);
		return this.sendRequest((byte) 0, 339, msgBuffer);
	}

	protected int getVideoSCATTR(int channel) {
		return this.sendRequest((byte) 0, 340, CommandPacketBuilder.buildChannelRequest(channel));
	}

	protected int setVideoSCATTR(int channel, int videoInputBit, int videoFPS, int videoMadOn, int videoInputType) {
		byte[] msgBuffer = CommandPacketBuilder.buildVideoScattr(channel, videoInputBit, videoFPS, videoMadOn, videoInputType);

		return this.sendRequest((byte) 0, 341, msgBuffer);
	}

	protected int getRecMode(int channel) {
		return this.sendRequest((byte) 0, 342, CommandPacketBuilder.buildChannelRequest(channel));
	}

	protected int setRecMode(int channel, int recMode) {
		byte[] msgBuffer = CommandPacketBuilder.buildRecMode(channel, recMode);

		return this.sendRequest((byte) 0, 343, msgBuffer);
	}

	protected int setRecMode(int channel, int isPlanRec, int sufTime, int preTime) {
		byte[] msgBuffer = CommandPacketBuilder.buildRecModeParams(channel, isPlanRec, sufTime, preTime);

		return this.sendRequest((byte) 0, 343, msgBuffer);
	}

	protected int getPlanAlarmSwitch(int channel) {
		return this.sendRequest((byte) 0, 344, CommandPacketBuilder.buildChannelRequest(channel));
	}

	protected int setPlanAlarmSwitch(int channel, int alarmSwitchChannel, int isAlarmSwitchEnabled, int planSwitch) {
		byte[] msgBuffer = CommandPacketBuilder.buildPlanAlarmSwitch(channel, alarmSwitchChannel, isAlarmSwitchEnabled, planSwitch);
		return this.sendRequest((byte) 0, 345, msgBuffer);
	}

	protected int getOSDDisplay(int channel) {
		return this.sendRequest((byte) 0, 346, CommandPacketBuilder.buildChannelRequest(channel));
	}

	protected int setOSDDisplay(int channel, int osdManual) {
		byte[] msgBuffer = CommandPacketBuilder.buildOSDDisplay(channel, osdManual);
		return this.sendRequest((byte) 0, 347, msgBuffer);
	}

	/**
	 * getJSON already puts the default channel; the put below replaces it with the argument.
	 */
	protected int setCameraSwitch(int channel, int cameraSwitch) {
		JSONObject json = getJSON();
		try {
			json.put("channel", channel);
			json.put("camera_on", cameraSwitch);
		}catch (JSONException e){
			e.printStackTrace();
		}
		return this.sendRequest((byte) 0, 17, json.toString().getBytes());
	}

	/**
	 * 设置设备的情景模式
	 *
	 * @param scene_mode
	 * @param cameraSceneList
	 * @return
	 * int
	 */
	protected int setDeviceSceneMode(int scene_mode,List cameraSceneList) {
		// A null list sends an empty camera_scene array. Each element is cast to CameraSceneInfo,
		// and a wrong element type throws ClassCastException, which the JSONException handler does
		// not catch.
		JSONObject json = getJSON();
		try {
			json.put("scene_mode", scene_mode);
			JSONArray cameraList=new JSONArray();
			if(cameraSceneList != null){
				for(int i = 0 ;i < cameraSceneList.size() ; i++){
					CameraSceneInfo cameraSceneInfo = (CameraSceneInfo) cameraSceneList.get(i);
					JSONObject jsonobc = new JSONObject();
					jsonobc.put("camera_sn", cameraSceneInfo.getCameraSn());
					jsonobc.put("record_state", cameraSceneInfo.isRecordState());
					jsonobc.put("push_state", cameraSceneInfo.isPushState());
					jsonobc.put("camera_alarm_state", cameraSceneInfo.isCameraAlarmState());
					jsonobc.put("base_alarm_state", cameraSceneInfo.isBaseAlarmState());
					cameraList.put(jsonobc);
				}
			}
			json.put("camera_scene", cameraList);
		}catch (JSONException e){
			e.printStackTrace();
		}
		return this.sendRequest((byte) 0, 16, json.toString().getBytes());
	}

	/**
	 * The default payload base. deviceSn is set only by connectDevice, so after connectForceClose
	 * or before any connect it is null and org.json leaves camera_sn out.
	 */
	public JSONObject getJSON(){
		JSONObject json = new JSONObject();
		try {
			json.put("camera_sn", this.deviceSn);
			json.put("channel", this.channel);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	public JSONObject getJSON(String cameraSN){
		JSONObject json = new JSONObject();
		try {
			json.put("camera_sn", cameraSN);
			json.put("channel", this.channel);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	protected int getCorridorLightsMode(int channel) {
		return this.sendRequest((byte) 0, 348, CommandPacketBuilder.buildChannelRequest(channel));
	}

	protected int setCorridorLightsMode(int corridorMode, int lights, int status) {
		byte[] msgBuffer = CommandPacketBuilder.buildCorridorLightsMode(corridorMode, lights, status);
		return this.sendRequest((byte) 0, 349, msgBuffer);
	}

	protected int setCorridorLightsSwitch(int status, int onOff) {
		byte[] bytes = CommandPacketBuilder.buildCorridorLightsSwitch(status, onOff);
		return this.sendRequest((byte) 0, 350, bytes);
	}

	protected int getCorridorLightsSwitch(int channel) {
		return this.sendRequest((byte) 0, 351, CommandPacketBuilder.buildChannelRequest(channel));
	}

	protected int getAlarmSoundStatus(int channel) {
		return this.sendRequest((byte) 0, 352, CommandPacketBuilder.buildChannelRequest(channel));
	}

	protected int setAlarmSoundStatus(int level, int soundLevel, int soundTone) {
		byte[] bytes = CommandPacketBuilder.buildAlarmSound(level, soundLevel, soundTone);
		return this.sendRequest((byte) 0, 353, bytes);
	}

	protected int setAlarmSoundStatus(int level, int soundLevel, int soundTone, int interv) {
		byte[] bytes = CommandPacketBuilder.buildAlarmSoundInterval(level, soundLevel, soundTone, interv);
		return this.sendRequest((byte) 0, 353, bytes);
	}

	/**
	 * Only the alternate protocol supports this (command 401); otherwise -999999 is returned and
	 * nothing is written.
	 */
	protected int setCameraBackgroundMode(int method, int channel, int cycleTime) {
		if (this.alternateProtocol) {
			byte[] bytes = ProtocolUtils.buildBackgroundPayload(method, channel, cycleTime);

			return this.sendRequest((byte) 0, 401,bytes);
		} else {
			return -999999;
		}
	}

	protected int getDeviceConnectedSessionNum() {
		return this.sendRequest((byte) 0, 121,CommandPacketBuilder.buildEmptyRequest());
	}

	protected int getAllTimeRecordParam(int channel) {
		return this.sendRequest((byte) 0, 122,CommandPacketBuilder.buildChannelRequest(channel));
	}

	protected int getDeviceTime() {
		return this.sendRequest((byte) 0, 315,CommandPacketBuilder.buildEmptyRequest());
	}

	protected int setDeviceMicVol(int volume) {
		JSONObject json = buildChannelJson(this.channel);
		try{
			json.put("volume", volume);
		}catch (JSONException e){
			e.printStackTrace();
		}
		return this.sendRequest((byte) 0, 377, json.toString().getBytes());
	}

	/**
	 * Commands 325 and 21 share one volume builder and differ only in command number.
	 */
	protected int setDeviceAudioVol(int channel, int AudioVolOn) {
		return this.sendRequest((byte) 0, 325,CommandPacketBuilder.buildAudioVolume(channel, AudioVolOn));
	}

	protected int setCameraAlarmVolume(int channel, int volume) {
		return this.sendRequest((byte) 0, 21,CommandPacketBuilder.buildAudioVolume(channel, volume));
	}

	protected int getDeviceAudioVol(int channel) {
		return this.sendRequest((byte) 0, 326,CommandPacketBuilder.buildChannelRequest(channel));
	}

	protected int setPresButtonLed(int Channel, int OnOff, int Time) {
		byte[] msgBuffer = CommandPacketBuilder.buildPresButtonLed(Channel, OnOff, Time);
		return this.sendRequest((byte) 0, 358, msgBuffer);
	}

	protected int getPresButtonLed(int param, int channel) {
		byte[] msgBuffer = CommandPacketBuilder.buildGetPresButtonLed(param,channel);
		return this.sendRequest((byte) 0, 357, msgBuffer);
	}

	protected int resetCameraParamWithChannel(int channel) {
		return this.sendRequest((byte) 0, 1003, CommandPacketBuilder.buildChannelRequest(channel));
	}

	protected int playRecOffsetCtrl(int size2, int size3) {
		byte[] msgBuffer = CommandPacketBuilder.buildRecOffsetCtrl(this.channel, size2, size3);
		return this.sendRequest((byte) 0, 202, msgBuffer);
	}

	protected int getVideoFrameRate(int unixTime) {

		return this.sendRequest((byte) 0, 356, CommandPacketBuilder.buildVideoFrameRate(unixTime));
	}

	protected int gatewayRegister(int cmdType) {

		byte[] msgBuffer = CommandPacketBuilder.buildGatewayRegister(cmdType);
		return this.sendRequest((byte) 0, 1005, msgBuffer);
	}

	protected int setCameraScreenBrightness(int nLuminance) {
		byte[] msgBuffer = CommandPacketBuilder.buildScreenBrightness(nLuminance);
		return this.sendRequest((byte) 0, 43, msgBuffer);
	}

	protected int setCameraVolume(int type,int nMinVolume) {
		byte[] msgBuffer = CommandPacketBuilder.buildCameraVolume(type, nMinVolume);
		return this.sendRequest((byte) 0, 367, msgBuffer);
	}

	protected int getCameraVolume(int channel) {
		byte[] msgBuffer = CommandPacketBuilder.buildChannelRequest(channel);
		return this.sendRequest((byte) 0, 368, msgBuffer);
	}

	protected int setCameraAutoAnswer(int status) {
		byte[] msgBuffer = CommandPacketBuilder.buildAutoAnswer(status);
		return this.sendRequest((byte) 0, 363, msgBuffer);
	}

	protected int getCameraAutoAnswer(int sendData) {
		byte[] msgBuffer = CommandPacketBuilder.buildGetAutoAnswer(sendData);
		return this.sendRequest((byte) 0, 364, msgBuffer);
	}

	protected int getCameraUSBStatus(int sendData) {
		byte[] msgBuffer = CommandPacketBuilder.buildUSBStatus(sendData);
		return this.sendRequest((byte) 0, 124, msgBuffer);
	}

	protected int setCameraTone(int channel, int voiceCodeIndex) {
		byte[] msgBuffer = CommandPacketBuilder.buildCameraTone(channel, voiceCodeIndex);
		return this.sendRequest((byte) 0, 366, msgBuffer);
	}

	protected int getCameraTone(int sendData) {
		byte[] msgBuffer = CommandPacketBuilder.buildGetCameraTone(sendData);
		return this.sendRequest((byte) 0, 365, msgBuffer);
	}

	protected int setBaseStationTone(int pa) {
		byte[] msgBuffer = CommandPacketBuilder.buildBaseStationTone(this.channel, pa);
		return this.sendRequest((byte) 0, 362, msgBuffer);
	}

	protected int getBaseStationTone() {
		byte[] msgBuffer = CommandPacketBuilder.buildGetBaseStationTone(this.channel);
		return this.sendRequest((byte) 0, 361, msgBuffer);
	}

	/**
	 * The type value fills the channel field of the standard channel request.
	 */
	protected int uploadDeviceLog(int type) {
		byte[] msgBuffer = CommandPacketBuilder.buildChannelRequest(type);
		return this.sendRequest((byte) 0, 2000, msgBuffer);
	}

	protected int addCamera() {
		byte[] msgBuffer = CommandPacketBuilder.buildChannelRequest(this.channel);
		return this.sendRequest((byte) 0, 26, msgBuffer);
	}

	protected int debugMode(int enable, int debugType) {
		JSONObject json = getJSON();
		try {
			json.put("enable", enable);
			json.put("debug", debugType);
			json.put("type", "DSP");
		}catch (JSONException e){
			e.printStackTrace();
		}
		return this.sendRequest((byte) 0, 2002, json.toString().getBytes());
	}

	/**
	 * spotlight_bri is added only when bri is positive; iosVersion equal to 1 selects command 28,
	 * any other value 27.
	 */
	protected int setSpotlight(int cmd,int bri, int iosVersion) {
		JSONObject json = buildChannelJson(this.channel);
		try {
			json.put("ctrl", cmd);
			if(bri > 0)
				json.put("spotlight_bri", bri);
		}catch (JSONException e){
			e.printStackTrace();
		}
		if(iosVersion!=1)
			return this.sendRequest((byte) 0, 27, json.toString().getBytes());
		else{
			return this.sendRequest((byte) 0, 28, json.toString().getBytes());
		}
	}

	protected int mqttCtrl(int cmd) {
		JSONObject json = buildChannelJson(this.channel);
		try {
			json.put("ctrl", cmd);
		}catch (JSONException e){
			e.printStackTrace();
		}
		return this.sendRequest((byte) 0, 29, json.toString().getBytes());
	}

	protected int setSpotlight(int cmd) {
		JSONObject json = buildChannelJson(this.channel);
		try {
			json.put("ctrl", cmd);
		}catch (JSONException e){
			e.printStackTrace();
		}
		return this.sendRequest((byte) 0, 27, json.toString().getBytes());
	}

	protected int setVoiceCode(String cmd) {
		JSONObject json = buildChannelJson(this.channel);
		try {
			json.put("voice_code", cmd);
		}catch (JSONException e){
			e.printStackTrace();
		}
		return this.sendRequest((byte) 0, 129, json.toString().getBytes());
	}

	protected int setPowerFreq(int freq) {
		JSONObject json = getJSON();
		try {
			json.put("freq", freq);
		}catch (JSONException e){
			e.printStackTrace();
		}
		return this.sendRequest((byte) 0, 128, json.toString().getBytes());
	}

	protected int setChargeMode(int mode) {
		JSONObject json = getJSON();
		try {
			json.put("mode", mode);
		}catch (JSONException e){
			e.printStackTrace();
		}
		return this.sendRequest((byte) 0, 131, json.toString().getBytes());
	}

	protected int getDSPStatus() {
		JSONObject json = getJSON();
		return this.sendRequest((byte) 0, 130, json.toString().getBytes());
	}

	/**
	 * Payload with the given channel and the stored serial number; like getJSON, it omits
	 * camera_sn while deviceSn is null.
	 */
	private JSONObject buildChannelJson(int channel) {
		JSONObject json = new JSONObject();
		try {
			json.put("channel", channel);
			json.put("camera_sn", deviceSn);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * Two uppercase hex digits per byte, so {0x0A, (byte)0xFF} gives "0AFF" and an empty array
	 * gives "". Null input throws IllegalArgumentException.
	 */
	public static final String byte2hex(byte[] b) { // 二进制转字符串
		if (b == null) {
			throw new IllegalArgumentException(
					"Argument b ( byte array ) is null! ");
		}
		String str = "";
		for (int n = 0; n < b.length; n++) {
			String stmp = Integer.toHexString(b[n] & 0xFF);
			str += (stmp.length() == 1) ? "0" + stmp : stmp;
		}
		return str.toUpperCase();
	}

	/**
	 * Parses a 24-byte stream header; shorter arrays throw ArrayIndexOutOfBoundsException. Only
	 * the command signature or the event signature is accepted, otherwise null. Frame type and
	 * resolution are filled only for model 1. Bytes 14-15 are also read as the command,
	 * overlapping the frame-type and rate bytes.
	 */
	public static AVStreamHeader getAVStreamHeader(byte[] packetBuffer) {
		byte[] getBuffer;
		AVStreamHeader streamHeader = new AVStreamHeader();
		getBuffer = new byte[4];
		System.arraycopy(packetBuffer, 0, getBuffer, 0, getBuffer.length);

		int signature = ProtocolUtils.bytesToInt(getBuffer);

		streamHeader.m_Sign = signature;
		if((signature!=CommandPacketBuilder.SIGN_COMMAND) && (signature!=0x55BB55BB)){
			return null;
		}

		// 2.第4个字节的信息
		getBuffer = new byte[1];
		System.arraycopy(packetBuffer, 4, getBuffer, 0, getBuffer.length);

		// 2.1.4-7加解密方式
		streamHeader.m_EnType = ProtocolUtils.getHighNibble(getBuffer[0]);

		// 3.第5个字节的信息
		getBuffer = new byte[1];
		System.arraycopy(packetBuffer, 5, getBuffer, 0, getBuffer.length);

		// 3.1.5视频类型
		streamHeader.m_VideoFrameModel = getBuffer[0] & 0xff;

		// 4.第6个字节的信息（因为是short，所以是6，7个字节）
		getBuffer = new byte[2];
		System.arraycopy(packetBuffer, 6, getBuffer, 0, getBuffer.length);

		// 4.1.6-7帧号
		streamHeader.m_FrameNum = ProtocolUtils.bytesToShort(getBuffer) & 0xffff;

		//frame rate 15th byte
		byte[] rateBuffer = new byte[1];
		System.arraycopy(packetBuffer, 15, rateBuffer, 0, rateBuffer.length);
		// The low five bits give the rate: byte 0x9E masks to 0x1E, which is 30.
		streamHeader.m_AVFrameRate = rateBuffer[0] & 0x1F;

		//In the 16th to 23rd bytes , Absolute time
		getBuffer = new byte[8];
		System.arraycopy(packetBuffer, 16, getBuffer, 0, getBuffer.length);
		streamHeader.m_TimeStamp=ProtocolUtils.bytesToLong(getBuffer);

		if(streamHeader.m_VideoFrameModel == 1) {

			// In the 14th byte,high 4 bits is frame type,it is Live Stream --> I,P,B
			getBuffer = new byte[1];
			System.arraycopy(packetBuffer, 14, getBuffer, 0, getBuffer.length);
			streamHeader.m_FrameType = ProtocolUtils.getHighNibble(getBuffer[0]);
			//In the 14th byte,the bottom of 4 bits is resolution
			streamHeader.setResolution(getBuffer[0] & 0x0f);
		}

		//In the 15th byte,the highest bit is video type
		streamHeader.m_VideoType = ProtocolUtils.getHighBit(rateBuffer[0], 7);

		//11.第14 和15个字节的信息（注意：是short）
		getBuffer = new byte[2];
		System.arraycopy(packetBuffer, 14, getBuffer, 0, getBuffer.length);
		// 11.1.命令字
		streamHeader.m_Cmd = ProtocolUtils.bytesToShort(getBuffer);

		//12.第8,9个字节，包数目，注意用short接收
		getBuffer = new byte[2];
		System.arraycopy(packetBuffer, 8, getBuffer, 0, getBuffer.length);
		streamHeader.m_PacketCnt = ProtocolUtils.bytesToShort(getBuffer);

		//13.第10,11个字节，包序号，注意用short接收
		getBuffer = new byte[2];
		System.arraycopy(packetBuffer, 10, getBuffer, 0, getBuffer.length);
		streamHeader.m_CurPacketNum = ProtocolUtils.bytesToShort(getBuffer);

		//14.第12,13个字节，包数据长度，注意用short接收
		getBuffer = new byte[2];
		System.arraycopy(packetBuffer, 12, getBuffer, 0, getBuffer.length);
		// Masking turns the signed short into 0..65535; packet count and index above are left
		// signed.
		streamHeader.m_PacketDataSize = ProtocolUtils.bytesToShort(getBuffer) & 0xffff;

		return streamHeader;
	}

	public String getVersion() {
		// Fixed string; nothing else in this class reads it.
		return "1.3.4-20210818";
	}

	/**
	 * One read pass on channel 1. Header mode reads 24 bytes with a 3 s timeout and processes the
	 * frame directly; the first negative result switches to raw mode for good. Raw mode reads up
	 * to 1024 bytes with a 500 ms timeout, appends them to streamBuffer under its lock, and sleeps
	 * 30 ms when nothing arrived.
	 */
	static void readVideoData(P2PCameraClient client) {
		if (client.rawMode) {
			int[] readLen = new int[]{1024};
			byte[] readBuffer = new byte[readLen[0]];
			PPCS_APIs.PPCS_Read(client.sessionHandle, (byte) 1, readBuffer, readLen, 500);
			if (readLen[0] > 0) {
				synchronized (client.streamBuffer) {
					client.streamBuffer.write(readBuffer, readLen[0]);
				}
			} else {
				try {
					Thread.sleep(30L);
					return;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return;
		}
		byte[] headerBuffer = new byte[24];
		int[] readLen = {24};
		if (PPCS_APIs.PPCS_Read(client.sessionHandle, (byte) 1, headerBuffer, readLen, 3000) >= 0) {
			// switch to buffered reading once a frame cannot be read directly
			if (client.readVideoFrame(headerBuffer, (byte) 1, true) < 0) {
				client.rawMode = true;
			}
			return;
		}
		try {
			Thread.sleep(30L);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Splits raw channel 1 bytes into frames while at least 24 bytes are buffered and the session
	 * is valid. A pending header is completed once expectedSize bytes exist; the buffer is then
	 * searched for the next signature, junk before it is discarded, and a 24-byte header is taken
	 * and processed. Example: 5 stray bytes before a header give index 5, so read(5) drops them
	 * and the header follows.
	 */
	static void parseBufferedVideo(P2PCameraClient client) {
		if (client.sessionHandle != -1) {
			try {
				while (client.streamBuffer.available() >= 24 && client.sessionHandle >= 0) {
					synchronized (client.streamBuffer) {
						if (client.expectedSize > 0) {
							// The pending body is still short, so the pass ends and the header
							// stays in pendingHeaderBytes for a later pass.
							if (client.streamBuffer.available() < client.expectedSize) {
								try {
									Thread.sleep(30L);
								} catch (Exception e) {
									e.printStackTrace();
								}
								break;
							}
							// With the body now buffered, readVideoFrame normally returns 0, which
							// clears the pending state.
							client.expectedSize = client.readVideoFrame(client.pendingHeaderBytes, (byte) 1, false);
						}
						int available = client.streamBuffer.available();
						byte[] buffered = client.streamBuffer.peek(available, true);
						// skip to the next packet signature
						int index = getByteIndexOf(buffered, client.magicBytes, 0, available);
						// Index 0 means the buffer already starts at a signature, so nothing is
						// skipped.
						if (index > 0) {
							client.streamBuffer.read(index);
						} else if (index == -1) {
							client.readRetry++;
							try {
								Thread.sleep(30L);
							} catch (Exception e) {
								e.printStackTrace();
							}
							break;
						}
					}
					client.readRetry = 1;
					if (client.streamBuffer.available() >= 24) {
						client.pendingHeaderBytes = client.streamBuffer.read(24);
						client.expectedSize = client.readVideoFrame(client.pendingHeaderBytes, (byte) 1, false);
					}
				}
				// Short pause after each pass so a caller looping on this method does not spin.
				Thread.sleep(20L);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Ignores its arguments and writes body-less command 2001 on channel 0, with no pending entry.
	 */
	static int sendHeartbeat(P2PCameraClient client, int channelId, int cmdType) {
		return client.writeCommand(0, 2001);
	}

	static void dispatchConnectFailed(P2PCameraClient client, int status) {
		client.notifyConnectFailed(status);
	}

	/**
	 * Reads one reply from channel 0 when the caller reports at least a full header (16 bytes
	 * alternate, 24 standard) and a non-negative state; otherwise it sleeps 50 ms. Example:
	 * alternate protocol with 10 bytes available sleeps, since 10 < 16. Headers with an unknown
	 * signature are consumed and dropped.
	 */
	static void readCommandData(P2PCameraClient client, int available, int state) {
		int[] readLen = {24};
		byte[] headerBuffer;
		if (client.alternateProtocol) {
			headerBuffer = new byte[16];
		} else {
			headerBuffer = new byte[24];
		}
		readLen[0] = headerBuffer.length;
		if (available >= readLen[0] && state >= 0) {
			if (PPCS_APIs.PPCS_Read(client.sessionHandle, (byte) 0, headerBuffer, readLen, -1) >= 0) {
				if (client.alternateProtocol) {
					byte[] signBytes = new byte[4];
					System.arraycopy(headerBuffer, 0, signBytes, 0, signBytes.length);
					int sign = ProtocolUtils.bytesToInt(signBytes);
					if (sign != 0x55BB55BB && sign != CommandPacketBuilder.SIGN_COMMAND) {
						return;
					}
					// Alternate header: command in bytes 4-5, body length in bytes 12-15; a length
					// of 0 or less dispatches with no body.
					byte[] cmdBytes = new byte[2];
					System.arraycopy(headerBuffer, 4, cmdBytes, 0, cmdBytes.length);
					short cmd = ProtocolUtils.bytesToShort(cmdBytes);
					byte[] lenBytes = new byte[4];
					System.arraycopy(headerBuffer, 12, lenBytes, 0, lenBytes.length);
					int dataLen = ProtocolUtils.bytesToInt(lenBytes);
					if (dataLen > 0) {
						byte[] body = new byte[dataLen];
						int[] bodyLen = {dataLen};
						if (PPCS_APIs.PPCS_Read(client.sessionHandle, (byte) 0, body, bodyLen, -1) >= 0) {
							client.dispatchResponse(sign, cmd, body);
						}
						return;
					}
					client.dispatchResponse(sign, cmd, null);
					return;
				}
				AVStreamHeader header = getAVStreamHeader(headerBuffer);
				if (header != null) {
					if (header.m_PacketDataSize > 0) {
						byte[] body = new byte[header.m_PacketDataSize];
						int[] bodyLen = {header.m_PacketDataSize};
						byte[] assembled;
						// Standard bodies pass through streamDecoder.assemble with the packet
						// count and index, and dispatch happens only when it returns a non-null
						// result.
						if (PPCS_APIs.PPCS_Read(client.sessionHandle, (byte) 0, body, bodyLen, -1) >= 0
								&& (assembled = client.streamDecoder.assemble(body, 0, header.m_PacketCnt,
								header.m_CurPacketNum, header.m_TimeStamp, header.m_PacketDataSize)) != null) {
							client.dispatchResponse(header.m_Sign, header.m_Cmd, assembled);
						}
					} else {
						client.dispatchResponse(header.m_Sign, header.m_Cmd, null);
					}
				}
			}
			return;
		}
		try {
			Thread.sleep(50L);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Always reports the session as readable, whatever handle is passed.
	 */
	static boolean canReadSession(P2PCameraClient client, int session) {
		return true;
	}

}
