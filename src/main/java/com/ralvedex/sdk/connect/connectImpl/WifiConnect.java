/*
 * Connects to a printer over a TCP socket and finds printers on the local network by UDP
 * broadcast. searchDevice runs searchPort twice, once per query command, and merges the replies
 * into a map from IP address to device name, skipping second-round replies whose MAC was already
 * found. Once OpenDevice or connect has opened the socket, write sends data, and reads go either
 * through read and readDataToString, which block on the socket with its timeout, or through
 * ReadBuffer, which hands the read to a ReadThread and waits for it against its own deadline.
 * ReadThread fills mTempData, mReadbyte and mBExceptionBoolean, and ReadBuffer reads them only
 * after joining that thread.
 */
package com.ralvedex.sdk.connect.connectImpl;

import POSAPI.POSInterfaceAPI;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.util.Log;

import com.ralvedex.sdk.connect.IConnect.DeviceConnect;

import selvilor.SearchPortInfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class WifiConnect extends POSInterfaceAPI implements DeviceConnect {

 /**
  * Set to true by a ReadInput thread for the duration of its single blocking read.
  */
 private   boolean ThreadFlg = false;
    public Socket socket = null;
    public String host;
    public int port;
    public OutputStream outputStream = null;
    public InputStream inputStream = null;

    public int timeout = 3000;
    public int waitTimeAfterRead = 100;
    public int waitTimeAfterWrite = 100;
    /**
     * Filled by ReadThread and copied out by ReadBuffer after the thread has been joined; reset to
     * a new 2048-byte array and zero count at the start of each ReadThread run.
     */
    private byte[] mTempData =null;
    private int mReadbyte =0;
    private  Boolean  mBExceptionBoolean =false;
    /**
     * Overall limit in milliseconds for readDataToString to see its end tag.
     */
    public final static int READTIMEOUT =90*1000;//90秒超时
    public final static int SEARCHTIOMEOUT =8*1000;//8秒超时
    /**
     * Size of each search result array, and the most entries searchDevice will collect.
     */
    public final static int printer_num_max = 20;

    public WifiConnect(String host, int port) {
        super();
        this.host = host;
        this.port = port;
    }

    /**
     * Returns true as soon as any network entry has the type name "WIFI" and reports itself
     * connected; false when the service or the list is null.
     */
    public static boolean isWiFiActive(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getTypeName().equals("WIFI") && info[i].isConnected()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * WIFI开启 关闭
     * @param context
     * @param enabled
     */
    public static void toggleWiFi(Context context, boolean enabled) {
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        wm.setWifiEnabled(enabled);
    }

    /**
     * The map is keyed by IP address, so two replies with the same IP keep only the name put last.
     */
    public static Map<String,String> searchDevice(){
        Map<String,String> dataMap=new HashMap<String,String>();
        int udpmanarray1 =0;
        int udpmanarray2 =0;
        SearchPortInfo[] searchPortInfo1 = new SearchPortInfo[printer_num_max];
        SearchPortInfo[] searchPortInfo2 = new SearchPortInfo[printer_num_max];
        for(int i=0;i<printer_num_max;i++){
            searchPortInfo1[i]=new SearchPortInfo();
            searchPortInfo2[i]=new SearchPortInfo();
        }
        // The two searches run one after the other, each taking up to SEARCHTIOMEOUT, because
        // searchPort locks on the class.
        udpmanarray1=searchPort(searchPortInfo1,printer_num_max,1);
        udpmanarray2=searchPort(searchPortInfo2,printer_num_max,2);
        for(int i=0;i<udpmanarray1;i++){
            dataMap.put(searchPortInfo1[i].GetIPAddress(), searchPortInfo1[i].GetPrtName());
        }


        // Second-round results are merged only while there is room; udpmanarray1 now counts merged
        // entries rather than first-round slots.
        if(udpmanarray1 <printer_num_max){
            boolean flag = false;
            for(int j=0;j<udpmanarray2;j++)
            {
                for(int k=0;k<udpmanarray1;k++)
                { flag = (searchPortInfo1[k].GetMACAddress ().equals(searchPortInfo2[j].GetMACAddress()));
                    if(flag) break;
                }
                if(!flag)
                {
                    udpmanarray1++;
                    dataMap.put(searchPortInfo2[j].GetIPAddress(), searchPortInfo2[j].GetPrtName());
                    if (udpmanarray1 >= printer_num_max)
                    {
                        break;
                    }
                }
            }
        }
        return  dataMap;
    }

    /**
     * Broadcasts the query chosen by nSearch (1 or 2) to UDP port 3000 and fills info with parsed
     * replies until SEARCHTIOMEOUT passes or num printers are stored, returning how many were
     * stored; any other nSearch, or a socket that cannot be opened, returns 0.
     */
    public static int searchPort(SearchPortInfo[] info, int num,int nSearch)
    {

        // Locking on the class keeps searches from different threads from running at the same
        // time.
        synchronized(WifiConnect.class)
        {

            DatagramSocket datagramSocket = null;
            int SearchPort = 3000;	//udp port
            byte[] bCmd;
            int nprtcnt = 0;
            DatagramPacket recive;
            long endTime = System.currentTimeMillis() + SEARCHTIOMEOUT;
            byte[] readbuf = new byte[1024];
            InetAddress broadcastAddress = null;
            boolean flag = false;

            try {

                datagramSocket = new DatagramSocket();

            } catch (SocketException e) {

                e.printStackTrace();
                return 0;
            }

            switch(nSearch)
            {
                case 1:
                    //B,G
                    bCmd = "BG".getBytes();
                    break;
                case 2:
                    //B,[,],G
                    bCmd = "B[]G".getBytes();
                    break;
                default:

                    return 0;

            }
            // broadcast the query repeatedly until the search time is over
            while (true) {
                try {
                    // The broadcast address is looked up again on each round of the outer loop.
                    broadcastAddress = InetAddress.getByName(searchAddress());
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                }
                DatagramPacket DpSend = new DatagramPacket(bCmd, bCmd.length, broadcastAddress, SearchPort);
                try {
                    datagramSocket.send(DpSend);
                    recive = new DatagramPacket(readbuf, readbuf.length);
                    // Each receive waits up to 3 seconds; a timeout surfaces as an IOException
                    // that ends the inner loop, and the outer loop then broadcasts again.
                    datagramSocket.setSoTimeout(3000);	//3s
                    // Collects replies to one broadcast until a receive fails, a reply is empty,
                    // the array is full, or a reply repeats a MAC already stored.
                    do {
                        try {
                            datagramSocket.receive(recive);
                        } catch (IOException e) {
                            e.printStackTrace();
                            break;
                        }
                        if (recive.getLength() == 0){

                            break;
                        }

                        String s = new String(readbuf, 0, recive.getLength());
                        char[] readByte = s.toCharArray();
                        if(s.length()<1){

                            break;
                        }

                        // The whole reply text is kept in the current slot before the IP, name and
                        // MAC fields are cut out.
                        info[nprtcnt].SetAllinfo(s);

                        int ipIndex=s.indexOf("IP:");
                        for(int k=ipIndex;ipIndex>=0&&k<readByte.length;k++) {
                            if (readByte[k] == ';') {
                                info[nprtcnt].SetIPAddress(s.substring(ipIndex+"IP:".length(), k));
                                break;
                            }
                        }

                        int nameIndex=s.indexOf("DEVICENAME:");
                        for(int k=nameIndex;nameIndex>=0&&k<readByte.length;k++) {
                            if (readByte[k] == ';') {
                                info[nprtcnt].SetPrtName(s.substring(nameIndex+"DEVICENAME:".length(), k));
                                break;
                            }
                        }
                        //读取mac地址,扫描端口，只获取信息中有mac字段
                        int macIndex=s.indexOf("MAC:");
                        // A reply without a MAC tag is not counted, so the next reply overwrites
                        // its slot.
                        if(macIndex<0) continue;
                        for(int k=macIndex;k<readByte.length;k++) {
                            if (readByte[k] == ';') {
                                info[nprtcnt].SetMACAddress(s.substring(macIndex+"MAC:".length(), k));
                                break;
                            }
                        }

                        // The count rises before the duplicate check so that the newest entry sits
                        // at index nprtcnt-1.
                        nprtcnt++;
                        // Reaching num stops before the duplicate check, so the last stored entry
                        // is not compared with the others.
                        if(nprtcnt>= num)break;
                        // Compares the newest MAC with every earlier one; a match takes the count
                        // back down, which drops that entry, and ends the inner loop.
                        for(int j=0;j<nprtcnt-1;j++)
                        {
                            flag = (info[j].GetMACAddress ().equals(info[nprtcnt-1].GetMACAddress()));
                            if(flag) break;
                        }
                        // a printer that answers again is stored once
                        if(flag) nprtcnt--;
                    } while(!flag);

                    SystemClock.sleep(100);	//100ms
                    // The 8-second deadline is checked only between broadcasts, so a search can
                    // run past it by up to one 3-second receive wait plus the 100 ms pause.
                    if (endTime < System.currentTimeMillis() || nprtcnt >= num) {
                        break;
                    }
                } catch (IOException e) {

                    e.printStackTrace();
                    break;
                }
            }

            datagramSocket.close();
            return nprtcnt;
        }//synchronized

    }

    /**
     * Performs one blocking read of up to 1024 bytes into its own buffer and sets isread once that
     * read has returned or failed.
     */
    public class ReadInput extends Thread {
        private int len;
        private boolean isread = false;
        private byte[] temp = new byte[1024];

        private ReadInput() {
        }

        public int getlen() {
            return len;
        }

        public byte[] gettemp() {
            return temp;
        }

        public boolean isread() {
            return isread;
        }

        @Override
        public void run() {
            super.run();
            ThreadFlg = true;
            try {
                len = inputStream.read(temp);
            } catch (IOException e) {
                e.printStackTrace();
            }
            isread = true;
            ThreadFlg = false;
        }
    }

    /**
     * Reads into the shared mTempData until at least nBytesToRead bytes have arrived, the
     * 2048-byte buffer is full, the stream ends, or close is called.
     */
    public class ReadThread extends Thread {

        private int nBytesToRead = 0;
        private volatile boolean isRun =true;

        private ReadThread() {
        }

        public void close(){
            isRun =false;
        }

        public void setnBytesToRead(int nBytesToRead) {
            this.nBytesToRead = nBytesToRead;
        }

        @Override
        public void run() {
            super.run();

            mTempData = new byte[2048];
            mReadbyte =0;
            mBExceptionBoolean =false;
            // isRun is volatile so that close, called from the thread running ReadBuffer, is seen
            // by this loop.
            while(isRun && nBytesToRead>mReadbyte && mReadbyte < mTempData.length){
                if(isRun){
                    try {
                        byte[] data = new byte[2048];
                        // The length is capped by the space left in mTempData; e.g. with 2000
                        // bytes stored, at most 48 more are read.
                        int NUM =inputStream.read(data, 0, Math.min(data.length, mTempData.length - mReadbyte));
                        if(NUM>0){
                            System.arraycopy(data,0, mTempData, mReadbyte, NUM);
                            mReadbyte+=NUM;
                        } else if (NUM < 0) {
                            break;
                        }
                        Log.i("Wi-Fi", new String(mTempData));
                    } catch (IOException e) {
                        // A socket timeout is also an IOException, so it sets this flag too, and
                        // the loop tries to read again while isRun stays true.
                        mBExceptionBoolean =true;
                        e.printStackTrace();
                    }
                }
            }

        }
    }

    /**
     * Returns 1000 when connect succeeds and 1001 when it throws.
     */
    @Override //打开端口,Wi-Fi连接打印机方法
    public int OpenDevice(String host,int port) {
        try {
            //Open Device
            this.host = host;
            this.port = port;
            connect();

            return 1000;

        } catch (IOException e) {
        }
        return 1001;
    }

    @Override  //Wi-Fi关闭端口
    public int CloseDevice() {
        // Returns 1000 whether or not disconnect throws.
        try {

            this.disconnect();
            return 1000;
        } catch (IOException e) {

        }
        return 1000;
    }

    @Override //读取打印机返回信息
    public int ReadBuffer(byte[] readbuffer, int offset,
                          int len, int timeout) {
        // Data always lands from index 0 of readbuffer.
        return this.ReadBuffer(readbuffer,len,timeout);
    }

    /**
     * 读取打印机返回信息具体实现方法，使用线程类
     * @param buf
     * @param bytes
     * @param timeOut
     */

    public int ReadBuffer(byte[] buf, int bytes,int timeOut)
    {
        // A null buffer returns 0 before any read starts.
        if (buf  == null)
        {
            return 0 ;
        }
        int length = buf.length;


        // each read of the reader gives up after timeOut, so the reader ends soon after it
        try {
            // The socket timeout is at least 1 ms, because a timeout of 0 would let a read block
            // without limit and keep the reader thread alive.
            socket.setSoTimeout(Math.max(timeOut, 1));
        } catch (Exception e) {
        }
        ReadThread myReadThread = new ReadThread();
        myReadThread.setnBytesToRead(bytes);
        myReadThread.start(); // 线程开启，读取打印机返回信息

        // Busy-waits until the reader ends by itself or timeOut milliseconds pass.
        long endTime = System.currentTimeMillis() + timeOut;
        while(myReadThread.isAlive()&&System.currentTimeMillis()<endTime);
        // close stops the loop from issuing another read, and interrupt is sent if the thread is
        // still running; the join below then waits for any read in progress, which ends within the
        // socket timeout.
        myReadThread.close();
        if(myReadThread.isAlive()){
            myReadThread.interrupt();//退出线程
        }
        // no reader is left behind to take the data of a later read
        try {
            // The socket timeout is put back to the instance's timeout value once the reader has
            // finished.
            myReadThread.join();
            socket.setSoTimeout(timeout);
        } catch (Exception e) {
        }


        // Any IOException seen by the reader makes this call return 0, even when some bytes had
        // arrived, and clears the flag for the next call.
        if(mBExceptionBoolean){
            mBExceptionBoolean =false;
            return 0;
        }

        // Data is copied only when the count fits in buf; e.g. bytes=4 and a 6-byte reply into an
        // 8-byte buf copies 6 bytes and returns 6.
        if(mReadbyte>0&&mReadbyte<=length){

            System.arraycopy(mTempData, 0, buf, 0, mReadbyte);//返回的byte数组复制到 回调传进来的 buffer中

            Log.i("Test", new String(buf));
        }

        return mReadbyte;
    }

    @Override   //读取打印机返回信息，字符串读取
    public int ReadBuffer(byte[] readbuffer, String pTagName, String pEndTagName) {
        try {
            // Any IOException from readDataToString, including a socket timeout, is turned into a
            // return of 0.
            return this.readDataToString(readbuffer,pTagName,pEndTagName);
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            return 0;
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
    }

    @Override //写数据到打印机
    public int WriteBuffer(byte[] writebuf, int offset,
                           int len, int timeout) {
        try {

            // Sends only the slice from offset to offset+len; returns len on success and 0 when
            // write throws.
            this.write(Arrays.copyOfRange(writebuf, offset, offset + len));

        } catch (SocketTimeoutException e) {

            e.printStackTrace();
            return 0;

        } catch (IOException e) {

            e.printStackTrace();
            return 0;

        }
        return len;
    }


    /**连接打印机
     * @throws IOException
     * */
    @Override
    public void connect() throws IOException {

        try {
            // The socket is opened with the current host and port, and the timeout value then
            // bounds each blocking read on it, 3000 ms by default.
            socket = new Socket(host, port);
            socket.setSoTimeout(timeout);
            outputStream = socket.getOutputStream();
            inputStream = socket.getInputStream();
        } catch (Exception ex) {
            Log.i("Error", new String("wifi connect Io Error!"));
            throw new IOException();
        }
    }

    /**断开与打印机的连接
     * @throws IOException
     * */
    @Override
    public void disconnect() throws IOException {
        try {
            // The output stream is closed first; if any close throws, the rest are skipped and a
            // plain IOException is thrown.
            outputStream.close();
            inputStream.close();
            socket.close();
        } catch (Exception ex) {
            Log.i("Error", new String("wifi disconnect Io Error!"));
            throw new IOException();
        }
    }

    /**写数据到打印机
     * @see #write(java.lang.String)
     * @throws IOException
     * */
    @Override
    public void write(byte[] data) throws IOException {
        if (data == null)
            return;
        try {

            outputStream.write(data);
            outputStream.flush();
            // Pauses after sending for one millisecond per five bytes, at least 1 ms; e.g. 1000
            // bytes wait 200 ms and 3 bytes wait 1 ms.
            long t = data.length / 5;
            if (t == 0)
                t = 1;

            try {
                Thread.sleep(t);
            } catch (InterruptedException e) {
            }
            Log.i("write", new String(data));
        } catch (SocketTimeoutException ste) {
            // A timeout is rethrown as SocketTimeoutException so that callers can tell it apart
            // from other failures, which all become a plain IOException.
            throw new SocketTimeoutException();
        } catch (Exception ex) {
            throw new IOException();
        }
    }

    /** 写字符串到打印机
     * @see #write(byte[])
     * @param data   需要写入的字符串
     * @throws IOException
     */
    @Override
    public void write(String data) throws IOException {
        if (data == null)
            return;
        try {
            // The string is sent as UTF-8 bytes, but the pause below is based on its character
            // count, not its byte count.
            outputStream.write(data.getBytes("UTF-8"));
            outputStream.flush();
            long t = data.length() / 5;
            if (t == 0)
                t = 1;

            try {
                Thread.sleep(t);
            } catch (InterruptedException e) {
            }
            Log.i("write", data);
        } catch (SocketTimeoutException ste) {
            throw new SocketTimeoutException();
        } catch (Exception ex) {
            throw new IOException();
        }
    }

    /**读打印机返回数据
     * @see #readDataToString
     * @param data  读取的数据
     * @return 返回收到的数据长度
     * @throws IOException
     */
    @Override
    public int read(byte[] data) throws IOException {
        if (data == null) {
            return 0;
        }
        int ReadBytes = 0;
        byte[] buf = new byte[2048];
        int length = data.length;

        try {
            // One read of up to 2048 bytes, blocking at most for the socket timeout; it then
            // sleeps waitTimeAfterRead ms before copying.
            ReadBytes = inputStream.read(buf);
            Thread.sleep(waitTimeAfterRead);//休眠100ms
            Log.i("read", new String(buf));
            Log.i("read", String.format("ReadBytes = %d", ReadBytes));
            // A read longer than data is not copied and returns 0.
            if (ReadBytes <= length) {
                System.arraycopy(buf, 0, data, 0, ReadBytes);
            } else {
                Log.i("read", new String("read fail"));
                return 0;
            }
        } catch (SocketTimeoutException ste) {
            throw new SocketTimeoutException();
        } catch (InterruptedException ex) {
            throw new IOException();
        } catch (Exception ex) {
            throw new IOException();
        }
        return ReadBytes;
    }

    /** 读打印机返回的字符数据
     * @see #read(byte[])
     * @param data
     * @param SubString
     * @param EndStringFlag
     * @throws IOException
     */
    @Override
    public int readDataToString(byte[] data, String SubString, String EndStringFlag)
            throws IOException {
        String strTemp = new String();
        int DataLen = 10*1024;
        byte[] temp_buffer = new byte[DataLen];
        int byte_len = data.length;
        int totalBytes = 0;
        String tempp = new String();
        StringBuffer sb = new StringBuffer();
        strTemp = "";
        // Reads repeat, 200 ms apart, until the collected text contains EndStringFlag or 90
        // seconds have passed, in which case 0 is returned; a socket timeout inside read ends the
        // call with SocketTimeoutException.
        long endTime = System.currentTimeMillis() + READTIMEOUT;  //超时时间90秒
        while (true) {
            Arrays.fill(temp_buffer, (byte) 0);
            int bytes_read = this.read(temp_buffer);
            // A read that returns no bytes goes straight to the next read, without the pause or
            // the deadline check.
            if (bytes_read <= 0) continue;
            tempp = new String(temp_buffer);
            sb.append(tempp.substring(0, bytes_read));
            strTemp = sb.toString();
            // The end tag is searched in all the text collected so far, so a tag split across two
            // reads is still found.
            if (strTemp.indexOf(EndStringFlag) >= 0) {
                break;
            }
            SystemClock.sleep(200);
            if(endTime < System.currentTimeMillis())
            {
                return 0;
            }
        }
        int EndStgLen = EndStringFlag.length();
        int offset = strTemp.indexOf(EndStringFlag);
        Arrays.fill(temp_buffer, (byte) 0);
        temp_buffer = strTemp.getBytes();
        // Copies the text up to and including the end tag only if it fits with room to spare; e.g.
        // "OK;END" with tag "END" gives offset 3 and 6 bytes, which needs data to hold more than 6
        // bytes.
        if ( offset >= 0 && offset + EndStgLen < byte_len)
        {
            totalBytes = offset + EndStgLen;
            for (int i = 0; i < totalBytes; i++)
                data[i] = temp_buffer[i];
            return totalBytes;
        }
        return 0;
    }

    /**设置超时时间
     * @param timeout
     */
    @Override
    public void setTimeout(int timeout) {
        if (timeout < 0)
            throw new IllegalArgumentException();
        // The new value is applied to the socket on the next connect and after each ReadBuffer
        // call.
        this.timeout = timeout;
    }

    /**
     *设置读数据后休眠时间
     * @param millis
     */
    @Override
    public void setWaitTimeAfterRead(int millis) {
        if (millis < 0)
            throw new IllegalArgumentException();
        // Sets the pause in milliseconds that read takes after each socket read.
        this.waitTimeAfterRead = millis;
    }

    /**设置写数据后休眠时间
     * @param millis
     */
    @Override
    public void setWaitTimeAfterWrite(int millis) {
        if (millis < 0)
            throw new IllegalArgumentException();
        this.waitTimeAfterWrite = millis;
    }

}
