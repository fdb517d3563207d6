/*
 * Opens and holds one TCP connection to a fixed host and port, then reads, writes, checks and
 * releases it. The constructor calls createSocket, which sets socket, the two streams and the
 * cached connectedToPos flag. That flag is shared by getConnectedToPos, isConnected, the monitor
 * thread and the synchronized read and write. On port 9100, write goes straight to the channel
 * with a time limit, and the status check reads ahead into a buffer that read drains before the
 * stream. On other ports, write checks the link first, then sends through the data stream in
 * 4096-byte chunks.
 */
package selvilor;

import android.util.Log;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.channels.AlreadyConnectedException;
import java.nio.channels.SocketChannel;
import java.nio.channels.UnresolvedAddressException;
import java.nio.channels.UnsupportedAddressTypeException;

/**
 * Wraps one TCP link to a host. Port 9100 goes through a SocketChannel that connects without
 * blocking, with a 3000 ms limit, and then blocks like a Socket; any other port uses a Socket.
 */
public class SocketSDK {
	private static final String LOG_TAG="SNBC_SOCKET_SDK";
	/**
	 * Public and shared with the monitor thread; on port 9100 it is the channel's own socket, so
	 * its state flags follow the channel.
	 */
	public Socket socket = null;
	private SocketChannel socketChannel = null;
	private int dstPort;
	/**
	 * Only on this port does the monitor thread started by isConnected do any checking.
	 */
	private static final int STATEPORT=4000;
	private static final int POSPORT=9100;
	private static final int POSOKSTATE = 0x14;
	/**
	 * The stream path of write, and read, refresh this through getConnectedToPos before touching
	 * the streams.
	 */
	private boolean connectedToPos = false;
	private String dstName;
	private byte[] posState = new byte[1];
	private boolean ThreadFlg = false;
	private InputStream inputStream = null;
	private OutputStream outputStream = null;
	private DataOutputStream bufOutPutStream = null;
	// Bytes that the drop check in getConnectedToPos took off the 9100 channel; read hands them
	// out first.
	private ByteBuffer probed = ByteBuffer.allocate(MAX_DATA_LENGTH);
	
	/**
	 * Chunk size in write and capacity of probed; as a compile-time constant it is already 4096
	 * when probed is built above.
	 */
	private static final int MAX_DATA_LENGTH = 4096;
	public SocketSDK(String dstName, int dstPort)
	{
		Log.d(LOG_TAG, "constructor dstName: " + dstName + " dstPort: " + dstPort);
		this.dstName = dstName;
		this.dstPort = dstPort;
		// A failed connect is not thrown; callers learn of it only through getConnectedToPos or
		// isConnected.
		createSocket(dstName, dstPort);
	}
	public boolean createSocket(String dstName, int dstPort)
	{	
		try
		{
			if(dstPort==POSPORT)
			{
				// A null return makes socketChannel.socket() throw, and the catch below then
				// leaves both streams null.
				socketChannel= openPortForwrite(dstName, dstPort, 3000);
				socket=socketChannel.socket();
			}
			else
			{
				socket = new Socket(dstName, dstPort);
				
			}
			inputStream = socket.getInputStream();
			outputStream = socket.getOutputStream();
			// The wrapper shares outputStream, so its flush also pushes bytes written to
			// outputStream directly.
			bufOutPutStream= new DataOutputStream(outputStream);
			connectedToPos = true;
		}
		catch (Exception e)
		{
			Log.e(LOG_TAG, "error in createSocket(String dstName, int dstPort) method");
			e.printStackTrace();
		}
		// True once the streams are open; a failed connect leaves the cached flag as it was.
		return connectedToPos;
	}
	/**
	 * Connects in non-blocking mode so the wait can be capped at timeout ms, then switches back to
	 * blocking, which the socket's streams require.
	 */
	private SocketChannel openPortForwrite(String host,int port,int timeout){


		SocketChannel channel = null;
		InetSocketAddress dstAddress = new InetSocketAddress(host, port);

		try {
			channel = SocketChannel.open();
			channel.configureBlocking(false);
			Log.e(LOG_TAG, "connect "+host+" beginning");
			// connect can finish at once; otherwise it returns false and the loop below completes
			// it.
			boolean connect = channel.connect(dstAddress);
			Log.e(LOG_TAG, "connect "+host+" succeed");
			if (connect == false) {
				// 非阻塞连接：在超时之前反复尝试完成连接
				long now = System.currentTimeMillis();
				long deadline = timeout + now;
				// Polls with no sleep: finishConnect returns false while pending, so with timeout
				// 3000 this spins for up to about 3 s and then isConnected decides.
				while (deadline > now && !channel.finishConnect()) {
					now = System.currentTimeMillis();
				}
			}
			// Covers the deadline passing before the connect finished; the pending channel is
			// closed before returning null.
			if(!channel.isConnected()){
				writeSocketClose(channel);
				return null;
			}
			channel.configureBlocking(true);
			} catch (UnresolvedAddressException e) {
			} catch (UnsupportedAddressTypeException e) {
			} catch (SecurityException e) {
			} catch (AlreadyConnectedException e) {
			} catch (IOException e) {
				// A refused connect throws from finishConnect.
				Log.e(LOG_TAG, "connect "+host+" failed: " + e);
				writeSocketClose(channel);
				return null;
			}
			// The other exceptions are swallowed, so the returned channel may be unconnected or null.
			return channel;
	}
	/**
	 * Writes through the channel until the buffer drains or the timeout ends; true only if every
	 * byte went out.
	 */
	private boolean writeData(byte[] data, int lenght,int inttimeout) {
		// write passes buffer.length, so put fills the buffer exactly.
		ByteBuffer writeBuffer = ByteBuffer.allocate(lenght);// 分配写缓冲区,lenght制定大小
		writeBuffer.clear();// 清空写缓冲区，恢复写数据状态
		writeBuffer.put(data);// 向写缓冲区写数据

		// rewind sets position to 0 and keeps the limit at lenght, so the whole buffer is sent.
		writeBuffer.rewind();// 将写缓冲区的位置设为0，准备写数据到channel
		boolean writetrue=false;
		try {
			// Timeouts under 5000 ms are raised to 5000, so the deadline is at least 5 s away.
			long writetime = System.currentTimeMillis()
					+ (inttimeout < 5000 ? 5000 : inttimeout);
			while (writeBuffer.hasRemaining()) {
				if (writetime < System.currentTimeMillis()) {
					break;
				}
				// The loop repeats while bytes remain after a partial write, and stops at the
				// deadline.
				socketChannel.write(writeBuffer);
					
			}
			if (writeBuffer.hasRemaining()) {
				writetrue = false;
			} else {
				writetrue = true;
			}
		} catch (IOException e) {
			writetrue = false;
		}
		return writetrue;
	}
	
	/**
	 * Shuts down both directions before closing; any failure is logged and not rethrown.
	 */
	private void writeSocketClose(SocketChannel mChannel) {
		if (mChannel == null) {
			return;
		}
		try {
			mChannel.socket().shutdownInput();
			mChannel.socket().shutdownOutput();
			mChannel.close();
		} catch (Exception e) {
			Log.e(LOG_TAG, "写Socket关闭发生例外");
		}
	}
	
	
	public synchronized boolean getConnectedToPos()
	{
		
		// All five conditions must hold, so a null socket, a socket never connected or a closed
		// one gives false.
		connectedToPos =
				(
						socket != null
						&& !socket.isClosed()
						&& socket.isConnected()
						&& !socket.isInputShutdown()
						&& !socket.isOutputShutdown()
				);
		// A peer that dropped the 9100 link shows only when reading the channel without blocking:
		// end of stream or an error. What the read takes is kept in probed.
		if(connectedToPos && socketChannel != null)
		{
			try {
				// Non-blocking only for this read, so a quiet link returns 0 at once: 0 counts as
				// connected and -1, the peer's end of stream, as dropped.
				socketChannel.configureBlocking(false);
				// If probed has no room left, the read takes nothing and returns 0, so the check
				// passes without testing the link.
				connectedToPos = socketChannel.read(probed) >= 0;
				// Restored because read uses the socket's input stream, which needs blocking mode.
				socketChannel.configureBlocking(true);
			} catch (IOException e) {
				connectedToPos = false;
			}
		}
		
		return connectedToPos;
	}
	public boolean isConnected()
	{
		try
		{
			// A null socket throws here, and the catch turns that into false.
			if(!socket.isClosed() && socket.isConnected())
			{
				connectedToPos = true;
				Log.e(LOG_TAG, "Socket dstName: " + dstName + " dstPort: " + dstPort + "处于活跃状态");
				// A new monitor thread starts on every call that finds the socket open.
				new CheckSocketConnectionState().start();
			}
			
		}
		catch(Exception e)
		{
			Log.e(LOG_TAG, "error in createSocket(String dstName, int dstPort) method");
			e.printStackTrace();
			return false;
		}
		
		return connectedToPos;
	}
	public class CheckSocketConnectionState extends Thread
	{
		
		public void run()
		{
			// On any other port the thread ends at once.
			if(dstPort == STATEPORT){
				String log = "Socket状态监控线程启动";
				// Every pass returns, so each thread checks the socket once.
				while(true)
				{
					Log.e(LOG_TAG, log);
					if(socket != null && !socket.isClosed() && socket.isConnected())
					{
						return;
					}
		            else
		            {
		              connectedToPos = false;
		              Log.e(LOG_TAG, "Socket不存在或已经断开连接，程序将保证Socket所占用的资源得到释放。");
		              clearSocket();
		              // The monitor ends once it has released the socket.
		              log = "Socket状态监控线程关闭";
		              Log.e(LOG_TAG, log);
		              return;
		           }
				}
			}
		}
	}
	/**
	 * Calls available() up to 50 times back to back with no wait, returns the first non-empty
	 * batch, or null if nothing arrives.
	 */
	private static byte[] inputStreamToByte(InputStream is) throws IOException
	{
		byte[] msgBuffer = null;
		int length = 0;	
		int count=0;
		do
		{
			length = is.available();
			
			if(length != 0)
			{	
				msgBuffer = new byte[length];
			 	is.read(msgBuffer);
			 							
			 	return msgBuffer;
			}
			count++;
		}while(count<50);
		return msgBuffer;
	
	}
	
	/**
	 * Returns 0 when the link check fails, -1 on an exception or end of stream, otherwise the
	 * number of bytes copied into buffer.
	 */
	public synchronized int read(byte[] buffer)
	{
		int size=0;
		if(!getConnectedToPos() || inputStream == null)
		{
			Log.e(LOG_TAG, "当前Socket已经关闭或输出缓冲区不存在");
			return size;
		}
		try
		{
			// Bytes taken by the status check go out first; e.g. 10 held bytes and a 4-byte buffer
			// return 4 and keep 6 for the next call.
			if(probed.position() > 0)
			{
				probed.flip();
				size = Math.min(buffer.length, probed.remaining());
				probed.get(buffer, 0, size);
				// compact moves the leftover bytes to the front and leaves probed ready for the
				// next channel read.
				probed.compact();
			}
			else
			{
				// Blocks until data arrives, since the channel is back in blocking mode.
				size = inputStream.read(buffer);
			}
		}
		catch(Exception e)
		{
			size=-1;
			Log.e(LOG_TAG, "error in read method");
			e.printStackTrace();
		}
		return size;
	}
	public synchronized boolean write(byte[] buffer)
	{
		// E.g. 10000 bytes give Times 2 and SurTimes 1808: two 4096-byte chunks, then one of 1808.
		int lenght=buffer.length;
		int Times = lenght / MAX_DATA_LENGTH;
		int SurTimes = lenght % MAX_DATA_LENGTH;
		
		if(dstPort==POSPORT && socketChannel != null){
			// Port 9100 skips the connection check unless its connect failed; timeout is 10 s per
			// started 10 KiB, so 25000 bytes gives 30000 ms.
			return writeData(buffer,lenght,(lenght/(10*1024)+1)*10000);
		}
		
		if(!getConnectedToPos() || outputStream == null)
		{
			Log.e(LOG_TAG, "当前Socket已经关闭或输出缓冲区不存在");
			return false;
		}
		// Fewer than 4096 bytes, an empty array included, go out in a single write.
		if(Times!=0){
			
			for (int i = 0; i < Times; i++) {
				byte[] Data = new byte[MAX_DATA_LENGTH];
				int x=i*MAX_DATA_LENGTH;
				System.arraycopy(buffer, x, Data, 0, MAX_DATA_LENGTH);
				try {
					bufOutPutStream.write(Data);
					// Each chunk is flushed before the next is copied; a failure returns false
					// with earlier chunks already sent.
					bufOutPutStream.flush();

				} catch (Exception e) {
					Log.e(LOG_TAG, "error in write method");
					e.printStackTrace();
					return false;
				}
			}
			if (SurTimes>0) {
				byte[] Data = new byte[SurTimes];
				int x =Times*MAX_DATA_LENGTH;
				System.arraycopy(buffer, x, Data, 0, SurTimes);
				try {
					// Goes to the underlying stream; the wrapper's flush still pushes it.
					outputStream.write(Data);
					bufOutPutStream.flush();
				} catch (Exception e) {
					Log.e(LOG_TAG, "error in write method");
					e.printStackTrace();
					return false;
				}
			}
		}else{
			try {
				bufOutPutStream.write(buffer);
				bufOutPutStream.flush();

			} catch (Exception e) {
				Log.e(LOG_TAG, "error in write method");
				e.printStackTrace();
				return false;
			}
		}
		return true;
	}
	/**
	 * Closes the 9100 channel first, then runs at most one of the three close branches below.
	 */
	public boolean clearSocket()
	{
		try
		{
			if(dstPort==POSPORT){
				writeSocketClose(socketChannel);
			}
			// Closing a socket's output stream also closes the socket, so this branch alone
			// normally releases everything; the later branches run only when output was already
			// shut down.
			if(!socket.isOutputShutdown())
			{
				outputStream.close();
				Log.e(LOG_TAG, "Socket的输出缓冲区已关。");
			}
			else if(!socket.isInputShutdown())
			{
				inputStream.close();
				Log.e(LOG_TAG, "Socket的输入缓冲区已关。");
			}
			else if(!socket.isClosed())
			{
				socket.close();
				Log.e(LOG_TAG, "Socket已彻底关闭。");
			}
			Log.e(LOG_TAG, "Socket所占用的资源得到释放。");
		}
		catch (Exception e)
		{
			Log.e(LOG_TAG, "Socket所占用的部分资源没有得到释放。");
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
}
