/*
 * Sends an ID-creation request to a server on a background thread and records the answer.
 * doNetwork starts the thread. run connects, sends the request through getURL, then polls the
 * input stream until the connection drops or the timeout expires. _Read decodes each four-byte
 * reply header and hands command 1 with the matching key to AckReqURL, which maps the reply text
 * to nResult. Callers poll fState, which becomes 2 after sending, 3 once answered and -1 on
 * failure.
 */
package velnerel.game.td_r_google;

import android.util.Log;

import java.io.FileInputStream;
import java.io.FileOutputStream;

import velnerel.lib.GameView;
import velnerel.lib.Network;

public class NetCreateID extends Network implements Runnable {
	final String strServer = "http://203.0.113.10/ToyDefender/TD_CreateID.asp";	
	
	public String 	strID = "";
	public Thread _commThread = null;
	int nKind = 0;
	FileInputStream fis;
	FileOutputStream fos;
	byte[] _rcvHeader = new byte[4];

	int nResult = 0;
	String strReturnValue;
	String strReturnParam;
	int nLastCommand;	// 마지막에 받은 커멘드	

	public NetCreateID() {
	}

	/**
	 * Builds a packet of a 16-byte header followed by the EUC-KR request URL. The header holds a
	 * marker byte, the incremented request key, phone bytes from offset 2, and the URL length
	 * little-endian at offsets 14 and 15; a length of 300 gives bytes 0x2C and 0x01. The phone and
	 * URL areas are encrypted before the write.
	 */
	private void getURL() throws Exception {
		String strLink = strServer + "?uid=" +def.HexEncode(strID) + "&gameName=" + GameView.mContext.getPackageName();
		String strFullURL = strLink.trim();
		
		if(strPhone == "")
			strPhone = getPhoneNumber();
		
		byte []korBuffer;
		byte [] 	buffer;
		
		if (strFullURL.indexOf(63) == -1) {
			strFullURL = strFullURL + "?pNum=";	
		}
		else {
			strFullURL = strFullURL + "&pNum=";
		}
		strFullURL = strFullURL + this.strPhone;

		korBuffer = strFullURL.getBytes("euc-kr");
		
		int nLenURL = korBuffer.length;

		buffer = new byte[nLenURL + 16];

		buffer[0] = -123;
		buffer[1] = ++cKey;

		System.arraycopy(strPhone.getBytes(), 0, buffer, 2, strPhone.length());
		buffer[14] = (byte) (nLenURL & 0xFF); 
		buffer[15] = (byte) ((nLenURL >> 8 ) & 0xFF);
		System.arraycopy(korBuffer, 0, buffer, 16, nLenURL);

		def.EncryptBuffer(buffer, 2, 12);	// 전화번호 영역 암호화
		def.EncryptBuffer(buffer, 16, nLenURL);	// URL 영역 암호화
		dos.write(buffer);
		dos.flush();

		fState = 2;	// 1이면 연결OK 2 이면 데이터 보냄	
	}

	public void doNetwork() {
		isWiFiEnabled();
		setTimeout();
		_commThread = new Thread(this);
		_commThread.start();
	}

	public void run() {
		try {
			connect();
			getURL();
		} catch (Exception e) {
			fState = -1;
		}

		while (true) {
			if (bConnect == false)
				break;
			if (isTimeout()) {
				break;
			}
			try {
				synchronized (dis) {
					if (dis.available() > 0)
						_Read();
					else
						Thread.yield();
				}
			} catch (Exception e) {
				// A read error while connected disconnects and returns straight away, so OnDestroy
				// is not called and _commThread is not cleared on this path.
				if (bConnect) {
					disconnect();
					return;
				}
			}
		}
		disconnect();
		OnDestroy();
		_commThread = null;
	}

	/**
	 * Byte 0 of the header is the command, byte 1 the request key, and bytes 2 and 3 the payload
	 * length. Only command 1 whose key matches the last sent cKey is acted on, which discards
	 * replies to older requests.
	 */
	public int _Read () throws Exception {
		int cCmd;
		int cArrivedKey;
		int wLength;
		
		read (_rcvHeader, 0, 1);
		cCmd = _rcvHeader[0];		
		read (_rcvHeader, 1, 3);
		cArrivedKey = _rcvHeader[1];
		wLength = getShort(_rcvHeader, 2);

		nLastCommand = cCmd;

		switch (cCmd) {
		case 1:
			if (cArrivedKey == cKey)
			{
				setTimeout();
				AckReqURL (wLength);
			}
			break;
		default:
			Log.d("Network_read()", "Unknown Cmd=" +  cCmd);
		}
		return cCmd;
	}



	/**
	 * Maps the reply to nResult: OK gives 1, AlreadyID -1, DoNotUseID -3, any other text -999, and
	 * text containing IllegalID gives -2. For IllegalID, strReturnParam keeps what follows the
	 * word and one more character. Any read error sets fState to -1.
	 */
	public void AckReqURL (int nLen) {
		byte[] data;
		try {

			data = new byte[nLen];
			dis.readFully (data);
			strReturnValue = new String(data, 0, nLen);	// 결과값을 스트링으로
			String strTmp = new String(data, 0, data.length, "euc-kr");
			String strTmp2 = new String(data, 0, data.length, "UTF-8");

			if( strReturnValue.compareTo("OK") == 0){
				nResult = 1;
			}
			else if(strReturnValue.compareTo("AlreadyID") == 0){
				nResult = -1;
			}
			else {
				int n = strReturnValue.indexOf("IllegalID");
				if(n != -1){
					strReturnParam = strReturnValue.substring(n + 10);
					nResult = -2;
				}
				else if(strReturnValue.compareTo("DoNotUseID") == 0){
					nResult = -3;
				}
				else{
					nResult = -999;
				}
			}

			fState = 3;
			disconnect();
		}
		catch (Exception e) { 
			fState = -1; 
		}
	}
}
