/*
 * Talks to a network printer through SocketSDK to connect, write and read, and finds printers on
 * the local network by UDP broadcast. WIFISearchPort runs two broadcast rounds with different
 * commands and merges the replies by MAC address. OpenDevice stores the ip and port so WriteBuffer
 * can reconnect when SocketSDK reports it is not connected. ReadBuffer runs one socket read on a
 * ReadInput thread and polls it until the read ends or the timeout passes. ThreadFlg, which the
 * thread sets while it reads, keeps a second reader from starting.
 */
package POSAPI;

import android.os.SystemClock;

import selvilor.SearchPortInfo;
import selvilor.SocketSDK;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Arrays;

public class POSWIFIAPI extends POSInterfaceAPI{
	public static final int POS_SUCCESS = 1000;
	public static final int ERR_PROCESSING = 1001;
	public static final int POS_FAIL		= 1002;
	public static final int WRITEBYTEMAX = 4096;
	public static final int READBYTEMAX = 1024;
	public static final int WRITETIMEOUT = 10000;
	private static final String LOG_TAG = "PRINTER_WIFI_POS_SDK_API";
	private static final String E = "E";
	private static final String D = "D";
	public SocketSDK mSocketSDK;
	public String ipAddress;
	public int port;
	private volatile boolean ThreadFlg=false;
	
	@Override
	public synchronized int WIFISearchPort(SearchPortInfo[] info, int maxnum){
		SearchPortInfo[] mSearchPortTemp = new SearchPortInfo[maxnum];//内部临时使用的接收结构体
		for(int i = 0; i < maxnum; i++){
			mSearchPortTemp[i] = new SearchPortInfo();
		}
		int num = 0;
		int itemp = 0;
		boolean isSame = false;
		// The first round fills info directly; the second fills a scratch array whose entries are
		// merged in afterwards.
		num = searchPort(info, maxnum, 1);
		itemp = searchPort(mSearchPortTemp, maxnum, 2);
		if(num >= maxnum){
			return num;
		} else{
			for(int i = 0; i < itemp; i++){
				isSame = false;
				for(int j = 0; j < num; j++){
					// A second-round reply is added only if its MAC is not already in info; with
					// first-round MACs A and B and second-round B and C, only C is appended and 3
					// is returned.
					isSame = info[j].GetMACAddress().equals(mSearchPortTemp[i].GetMACAddress());
					if (isSame){
						break;
					}
				}
				if(!isSame){
					info[num] = mSearchPortTemp[i];
					num++;
					if(num >= maxnum){
						break;
					}
				}
			}
		}
		
		return num;
	}
	
	public synchronized int searchPort(SearchPortInfo[] info, int maxnum, int nSearch){
		DatagramSocket datagramSocket = null;
		int port 			= 3000;							//广播端口
		try {
			datagramSocket = new DatagramSocket(); 			//建立UDP端口广播
		} catch (SocketException e1) {
			e1.printStackTrace();
			return 0;
		}
		int index = 0;
		String cmdString = null;
		// nSearch picks one of two command strings; any other value returns 0 before sending.
		if(nSearch == 1){
			cmdString = new String("BG");
		} else if(nSearch == 2){
			cmdString = new String("B[]G");
		} else {
			return 0;
		}
		byte[] cmd = cmdString.getBytes();
		InetAddress ipinet 	= null;					//广播地址
		try {
			// The limited broadcast address reaches every host on the local subnet, sent to port
			// 3000, unless POS_SEARCH_ADDRESS names another address.
			ipinet = InetAddress.getByName(searchAddress());
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
		DatagramPacket sendDataPack = new DatagramPacket(cmd, cmd.length, ipinet, port); 
		try {
			datagramSocket.send(sendDataPack);
		} catch (IOException e) {
			e.printStackTrace();
			datagramSocket.close();
			return 0;
		}
		byte[] buffer 			= new byte[1024];			//接收buffer
		DatagramPacket revPack 	= new DatagramPacket(buffer, buffer.length);
		boolean flag 			= false;
		boolean isSame 			= false;
		try {
			// Each receive waits at most 3 seconds, and a timeout raises an IOException that ends
			// the loop.
			datagramSocket.setSoTimeout(3000);
		} catch (SocketException e1) {
			e1.printStackTrace();
			return 0;
		}
		// The loop ends on a receive error or timeout, an empty packet, maxnum replies, or a reply
		// repeating an earlier MAC.
		do{
			try {
				datagramSocket.receive(revPack);
			} catch (IOException e) {
				e.printStackTrace();
				flag = true;
			}
			if(revPack.getLength() == 0){
				flag = true;
			}
			if(flag)break;
			String temp = new String(buffer, 0, revPack.getLength()); 
			char[] back = temp.toCharArray();
			if(temp.length() < 1){
				break;
			}
			// Fields are read as a tag followed by text up to the next ';', so "DEVICENAME:P1;"
			// yields "P1" through key + 11.
			info[index].SetAllinfo(temp);
			int key = temp.indexOf("IP:");
			if(key >= 0){
				for(int j = key; j < back.length; j++){
					if (back[j] == ';'){
						info[index].SetIPAddress(temp.substring(key + 3, j));
						break;
					}
				}
			}
			key = temp.indexOf("DEVICENAME:");
			if(key >= 0){
				for(int j = key; j < back.length; j++){
					if(back[j] == ';'){
						info[index].SetPrtName(temp.substring(key + 11, j));
						break;
					}
				}
			}
			key = temp.indexOf("MAC:");
			if(key >= 0){
				for(int j = key; j < back.length; j++){
					if(back[j] == ';'){
						info[index].SetMACAddress(temp.substring(key + 4, j));
						break;
					}
				}
			}
			index++;
			if(index >= maxnum){
				break;
			}
			// stop once a device answers a second time
			for(int i = 0; i < index - 1; i++){
				// A repeated MAC ends the loop, and that reply is not counted.
				isSame = info[i].GetMACAddress().equals(info[index-1].GetMACAddress());
				if(isSame){
					index--;
					break;
				}
			}
		} while(!isSame);
		datagramSocket.close();
		return index;
	}

	@Override
	public int OpenDevice(String ip, int port) {
		ipAddress = ip;
		this.port = port;
		// Each call builds a new SocketSDK, and success depends only on whether it reports being
		// connected.
		mSocketSDK = new SocketSDK(ip, port);
		if(mSocketSDK.isConnected()){
			return POS_SUCCESS;
		}else{
			return ERR_PROCESSING;
		}
	}

	@Override
	public int CloseDevice() {
		boolean isclose = false;
		// Must follow OpenDevice, since mSocketSDK is dereferenced without a null check.
		if(mSocketSDK.socket != null){
			isclose = mSocketSDK.clearSocket();
			if(isclose){
				return POS_SUCCESS;
			}else{
				return ERR_PROCESSING;
			}
		}
		return POS_SUCCESS;
	}
	
	/**
	 * One-shot reader: each ReadBuffer call starts a new instance that does a single socket read.
	 */
	public class ReadInput extends Thread{
		private volatile boolean isread =false;
		private byte[] temp = new byte[READBYTEMAX];//存放socket读取到的字节数据 
		private volatile int len;//存放socket读取到的数据长度 
		
		public ReadInput() { 
			 
		} 
		 
		public int getlen(){//获取数据长度 
			return len; 
		} 
		  
		public byte[] gettemp(){ 
			return temp; 
		} 
		  
		public boolean isread(){ 
			return isread; 
		}

		@Override
		public void run() {
			super.run();
			setThreadFlg(POSWIFIAPI.this , true);
			// len is written before the volatile isread, so a caller that sees isread true also
			// sees the final len.
			len = mSocketSDK.read(temp);
			isread = true;
			setThreadFlg(POSWIFIAPI.this , false);
		}
    } 
	
	public static void setThreadFlg(POSWIFIAPI api, boolean flg) {
		api.ThreadFlg = flg;
	}

	@Override
	public int WriteBuffer(byte[] ibuffer, int offset, int len, int timeout) {
		if(ibuffer != null && len > 0 && offset >= 0){
			// A lost connection is closed and reopened with the stored ip and port before writing;
			// if that fails the write returns 0.
			if(!mSocketSDK.getConnectedToPos()){
				CloseDevice();
				int ret = OpenDevice(ipAddress ,port);
				if(ret != POS_SUCCESS){
					return 0;
				}
			}
			long TimeStart;
			long TimeEnd;
			TimeStart = System.currentTimeMillis();
			TimeEnd = TimeStart + timeout;
			byte temp[]=new byte[len];
			Arrays.fill(temp, (byte)0);
			if (offset+len <= ibuffer.length) {
				System.arraycopy(ibuffer, offset, temp, 0, len);
			} else {
				return 0;
			}
			if(len > WRITEBYTEMAX){
				byte bytes[] = new byte[WRITEBYTEMAX];
				Arrays.fill(bytes, (byte)0);
				// Same split as the USB writer: 10000 bytes go out as two 4096-byte blocks and a
				// 1808-byte tail, and an early return counts only full blocks sent.
				int num = len/WRITEBYTEMAX;
				int totallen = WRITEBYTEMAX*num;
				int last = len - totallen;
				boolean isSuccess;
				for(int i = 0; i < num; i++){
					TimeStart = System.currentTimeMillis();
					if(TimeStart > TimeEnd){
						return WRITEBYTEMAX*i;
					}
					System.arraycopy(temp, WRITEBYTEMAX*i, bytes, 0, WRITEBYTEMAX);
					isSuccess = mSocketSDK.write(bytes);
					if(!isSuccess){
						return WRITEBYTEMAX*i;
					}
				}
				if(last != 0) {
					byte lastbytes[] = new byte[last];
					for (int i = 0 ; i<last; i++){
						lastbytes[i] = temp[totallen+i];
					}
					isSuccess = mSocketSDK.write(lastbytes);
					if(!isSuccess){
						return totallen;
					}
				}
				return len;
			} else {
				boolean isSuccess;
				isSuccess = mSocketSDK.write(temp);
				if(!isSuccess){
					return 0;
				}
				return len;
			}
		}
		return 0;
	}
	
	@Override
	public int ReadBuffer(byte[] ibuffer, int offset, int len, int timeout) {
		ReadInput RI = new ReadInput(); 
		int reslen = 0;
		if(mSocketSDK!=null){
			if(len >= 1){
				byte[] data;
				data = new byte[READBYTEMAX];
				if(ThreadFlg==false){
					// The read itself gives up after timeout, so a reader that is left behind ends.
					try { mSocketSDK.socket.setSoTimeout(Math.max(timeout, 1)); } catch (Exception e) { }
					RI.start();
					long TimeStart;
					long TimeEnd;
					TimeStart = System.currentTimeMillis();
					TimeEnd = TimeStart + timeout;
					while(true){
						if(RI.isread()==true){
							break;
						}
						// Polls every 500 ms, so a timeout of 1200 ms is checked at about 500,
						// 1000 and 1500 ms before giving up.
						SystemClock.sleep(500);
						TimeStart = System.currentTimeMillis();
						if(TimeEnd < TimeStart){
							break;
						}
					}
					if(!RI.isread()){
						// The reader gives up by itself at the socket timeout set above.
						ThreadFlg=false;
						return 0;
					}
					reslen = RI.getlen();
					data=RI.gettemp();
				}else{
					// Another reader is still waiting, so nothing was read here.
					return 0;
				}	
				// A read that returns nothing or a non-positive count falls through to return 0.
				if(reslen > 0){
					if(ibuffer == null || offset < 0 || offset >= ibuffer.length){
						return 0;
					}
					// The count is bounded by len, by the 1024-byte read buffer and by the room
					// after offset.
					reslen = Math.min(Math.min(reslen, len), Math.min(data.length, ibuffer.length - offset));
					for(int i = offset; i < (reslen+offset); i++){
						ibuffer[i] = data[i-offset];							
					}
					return reslen;
				}
			}
		}
		return 0;
	}

}
