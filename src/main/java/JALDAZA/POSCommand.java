package JALDAZA;

import POSAPI.POSInterfaceAPI;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Builds printer command bytes and sends them through POSInterfaceAPI. Most methods check ranges
 * first and return ERR_PARAM before any byte is sent. A write counts as successful only when the
 * returned count equals the command length. Results are POS_SUCCESS or one of the codes 1001 ~
 * 1052.
 */
public class POSCommand {
	private static final String LOG_LEVEL_ERROR = "E";
	private static final String LOG_LEVEL_DEBUG = "D";
	private final static String LOG_TAG = "SNBC_POS"; 
	private POSInterfaceAPI self_intface = null;
	/**
	 * Held around multi-write sequences such as image downloads. It must be reentrant because lock
	 * holders call other locking methods, for example _imageDownloadToPrinterRAM calling
	 * _imageFormatConvertForDownload. Single writes are serialized separately by the synchronized
	 * WriteBuffer.
	 */
	private Lock m_Lock = new ReentrantLock();	
	public final static int FIRSTPORT = 0x01;
	public final static int SECONDPORT = 0x02;
	public POSCommand(POSInterfaceAPI intface)
	{
		self_intface = intface;
	}
	
	private char[] getChars(byte[] bytes) { 
	    Charset charset = Charset.forName("UTF-8");
	    ByteBuffer byteBuffer = ByteBuffer.allocate(bytes.length);
	    byteBuffer.put(bytes);
	    ((Buffer) byteBuffer).flip();
	    CharBuffer charBuffer = charset.decode(byteBuffer);
	    // array() returns the whole backing array, which can be longer than the decoded text when
	    // the input holds multibyte UTF-8 sequences; the unused tail holds zero chars.
	    return charBuffer.array();
	}
	
	public int LogTrace(Context context, int nPrintTrace, String Path)
	{
		// RECORD_LOG starts logging and NO_RECODE_LOG stops it; the result is POS_SUCCESS either way.
		if(nPrintTrace == RECORD_LOG)
		{
			LogManager.init(context, Path);
		}
		else if(nPrintTrace == NO_RECODE_LOG)
		{
			LogManager.stop();
		}
		return POS_SUCCESS;
	}
	
	/**************************************************************************
	/* function:	readbuffer
	/* parameter:	byte[] stream :recv buffer
					int index : buffer start index
	/*				int length : buffer length
	/*				int timeout : timeout
	/* return:		int > 0 , recv buffer length
	/*			    if < = 0 fail
	/*************************************************************************/
	public synchronized int ReadBuffer(byte[] stream, int index, int length, int timeout){
		if(stream == null || length <= 0 || index < 0)
			return 0;
		
		// The interface's count is returned unchanged, so a partial read reaches the caller.
		int Rc = self_intface.ReadBuffer(stream, index, length, timeout);		
		// The whole array is logged, including bytes outside index..index + length.
		RecordData.writeLog(LOG_LEVEL_DEBUG, stream);		
		return Rc;
	}

	/**************************************************************************
	/* function:	readbuffer
	/* parameter:	byte[] stream :recv buffer
	/*			    int index : buffer start index
	/*				int length : buffer length
	/*				int timeout : timeout
	/*				int nPort : port to read from
	/* return:		int > 0 , recv buffer length (only when all requested bytes were read)
	/*			    if < = 0 fail
	/*************************************************************************/
	public int ReadBuffer(byte[] stream, int index, int length, int timeout, int nPort){
		synchronized(this)
		{
			RecordData.writeLog(LOG_LEVEL_DEBUG, stream);
			if(stream == null || length <= 0 || index < 0)
				return 0;
			
			int Rc = self_intface.ReadBuffer(stream, index, length, timeout, nPort);		
			RecordData.writeLog(LOG_LEVEL_DEBUG, stream);
			
			// Unlike the four-argument overload, a partial read is reported as 0.
			if(Rc != length){
				return 0;
			}
			else{
				return Rc;
			}
		}
	}
	
	/**************************************************************************
	/* function:	writebuffer
	/* parameter:	byte[] stream :send buffer
					int index : buffer start index
	/*				int length : buffer length
	/*				int timeout : timeout
	/* return:		int > 0 , write buffer length
	/*			    if < = 0 fail
	/*************************************************************************/
	public synchronized int WriteBuffer(byte[] stream, int index, int length, int timeout){
		// Returns 0 without writing for a null buffer, a non-positive length or a negative index.
		if(stream == null || length <= 0 || index < 0)
			return 0;
		
		// Only the slice being sent is copied for the log. If index + length runs past the array
		// end, this copy throws before anything is written.
		byte[] buffer = new byte[length];
		Arrays.fill(buffer, (byte)0x00);
		System.arraycopy(stream, index, buffer, 0, length);
		RecordData.writeLog(LOG_LEVEL_DEBUG, buffer);
		// The interface receives the caller's array and offset, not the copy.
		int Rc = self_intface.WriteBuffer(stream, index, length, timeout);
		return Rc;
	}

	//convert byte to String of hex
	public String byte2hex(byte[] b){
		String hs="";
		String stmp="";
		for(int n=0;n<b.length;n++)
		{
			// & 0xFF stops negative bytes from sign-extending: (byte)0x80 gives "80", not
			// "ffffff80".
			stmp=(Integer.toHexString(b[n] & 0xFF));
			if (stmp.length()==1) 
			{
				hs=hs+" 0"+stmp;
			}
			else
			{
				hs=hs+" "+stmp;
			}
		}
		return hs;
	}

	public static final int POS_SUCCESS = 1000;					//success
	public final static int ERR_PROCESSING = 1001;				//send command failure
	public final static int ERR_PARAM = 1002;					//invalid parameter
	public final static int ERR_SYSTEM_SELECT_PRINT_MODE = 1003;	//fail to select page/standard mode
	public final static int ERR_SYSTEM_SELECT_PAPER_TYPE = 1004; //fail to select paper type
	public final static int ERR_SYSTEM_SET_MOTION_UNIT = 1005;	//fail to set x,y axis
	public final static int ERR_SYSTEM_QUERY_STATUS = 1006;		//fail to query status
	public final static int ERR_SYSTEM_FEED_LINE = 1007;			//fail to line feed
	public final static int ERR_SYSTEM_CUT_PAPER = 1008;			//fail to cut paper
	public final static int ERR_CASH_DRAWER_OPEN = 1009;			//fail to open cash drawer
	public final static int ERR_TEXT_SELECT_CHAR_SET = 1010;		//fail to select char set
	public final static int ERR_TEXT_SELECT_CODE_PAGE = 1011;	//fail to select code page
	public final static int ERR_TEXT_SET_LINE_HEIGHT = 1012;		//fail to set line height
	public final static int ERR_TEXT_SET_CHARACTER_SPACE = 1013;	//fail to set char space
	public final static int ERR_TEXT_STANDARD_MODE_ALIGNMENT = 1014;	//fail to select alignment in standard mode
	public final static int ERR_TEXT_SELECT_FONT_TYPE = 1015;	//fail to select small or normal font type
	public final static int ERR_TEXT_SET_FONT_STYLE_REVERSE = 1016; //fail to set reverse
	public final static int ERR_TEXT_SET_FONT_STYLE_SMOOTH = 1017;	//fail to set smooth
	public final static int ERR_TEXT_SET_FONT_STYLE_BOLD = 1018;		//fail to set bold
	public final static int ERR_TEXT_SET_FONT_STYLE_UNDERLINE = 1019;//fail to set underline
	public final static int ERR_TEXT_STANDARD_MODE_UPSIDEDOWN = 1020;//fail to set/cancel print upside
	public final static int ERR_TEXT_SELECT_MAGNIFY_TIMES = 1021;	//fail to select width/height magnification
	public final static int ERR_TEXT_STANDARD_MODE_ROTATE = 1022;	//fail to set 90 degree rotate
	public final static int ERR_TEXT_ENTER_QUIT_COLOR_PRINT = 1023;  //fail to enter or cancel RGB color model
	public final static int ERR_TEXT_SET_COLOR_PRINT = 1024;			//fail to select color 1 or color 2
	public final static int ERR_TEXT_FONT_USER_DEFINED_ENABLE = 1025; //fail to set enable/cancel user-defined character
	public final static int ERR_TEXT_FONT_USER_DEFINED = 1026;		//fail to set user-defined character
	public final static int ERR_TEXT_FONT_USER_DEFINED_CANCEL = 1027;//fail to cancel user-defined characters
	public final static int ERR_IMAGE_DOWNLOAD_AND_PRINT = 1028;		//fail to download image in standard mode and print
	public final static int ERR_IMAGE_DOWNLOAD_RAM = 1029;			//fail to download image in standard mode to ram
	public final static int ERR_IMAGE_RAM_PRINT = 1030;				//fail to print downloaded image in standard mode
	public final static int ERR_IMAGE_DOWNLOAD_FLASH = 1031;			//fail to download image to flash
	public final static int ERR_IMAGE_FLASH_PRINT = 1032;			//fail to print image stored in flash
	public final static int ERR_IMAGE_STANDARD_MODE_RASTER_PRINT = 1033; //fail to print raster image in standard mode
	public final static int ERR_STANDARD_MODE_SET_PRINTAREA_WIDTH = 1034;//fail to select print area width in standard mode
	public final static int ERR_STANDARD_MODE_SET_LEFT_MARGIN = 1035;//fail to select left margin in standard mode
	public final static int ERR_STANDARD_MODE_SET_HORIZONTAL_STARTING_POSITION = 1036;//fail to set horizontal starting position
	public final static int ERR_PAGE_MODE_SET_VERTICAL_STARTING_POSITION = 1037;//fail to set vertical starting position
	public final static int ERR_PAGE_MODE_SET_PRINT_AREA = 1038;		//fail to select print area in page mode
	public final static int ERR_PAGE_MODE_SET_PRINT_DIRECTION = 1039;//fail to select print direction in page mode
	public final static int ERR_PAGE_MODE_PRINT = 1040;              //fail to print in page mode
	public final static int ERR_PAGE_MODE_CLEAR_BUFFER = 1041;       //fail to clear buffer in page mode
	public final static int ERR_BARCODE_PRINT_1D = 1042;				 //fail to print 1D barcode
	public final static int ERR_BARCODE_PRINT_2D = 1043;				 //fail to print 2D barcode
	public final static int ERR_BARCODE_SELECT_MODULE_WIDTH = 1044;	 //fail to select barcode width
	public final static int ERR_BARCODE_SELECT_BARCODE_HEIGHT = 1045; //fail to select barcode height
	public final static int ERR_BARCODE_SELECT_HRI_FONT_TYPE = 1046;  //fail to select barcode text font
	public final static int ERR_BARCODE_SELECT_HRI_FONT_POSITION = 1047;//fail to select barcode text position
	public final static int ERR_BARCODE_QR_SET_PARAM = 1048;			//fail to set qr code param
	public final static int ERR_BARCODE_PDF417_SELECT_CORRECTION_GRADE = 1049;//fail to select PDF417 correction grade
	public final static int ERR_BARCODE_PDF417_SET_SIZE = 1050;			//fail to set PDF417 size
	public final static int ERR_BARCODE_GS1DATABAR_SET_PARAM = 1051;     //fail to set GS1DataBar param
	public final static int ERR_COMMUNICATE = 1052;                     //fail to communication
	
	public final static int NO_RECODE_LOG = 0x00;
	public final static int RECORD_LOG = 0x01; 
	
	/**
	 * 90 * 1000 = 90000, the timeout the command methods pass to every read and write.
	 */
	public final static int WRITETIMEOUT = 90*1000;		//read and write timeout
	
	/**
	 * parameter HorizontalUnit Introduction:
	 * 		Horizontal motion unit, range 0 ~ 255.
	 * parameter VerticalUnit Introduction:
	 * 		Vertical motion unit, range 0 ~ 255.
	 * Return int:
	 * 		If success, the correct code is returned; otherwise, the error code is returned.
	 */
	public int _systemSetMotionUnit(int HorizontalUnit, int VerticalUnit)
	{
		int nReturn;
		byte[] bData = new byte[4];
		bData[0] = 0x1d;
		bData[1] = (byte)0x50;
		LogManager.writeLog(LOG_LEVEL_DEBUG, "_systemSetMotionUnit --enter,parameter:" + String.valueOf(HorizontalUnit) + "--" +String.valueOf(VerticalUnit));
		
		if(((HorizontalUnit < 0) || (HorizontalUnit > 255)) || ((VerticalUnit < 0) || (VerticalUnit > 255)))
		{
			LogManager.writeLog(LOG_LEVEL_ERROR, "_systemSetMotionUnit --parameter error,parameter:HorizontalUnit=" + String.valueOf(HorizontalUnit) + "VerticalUnit=" + String.valueOf(VerticalUnit));
			return ERR_PARAM;
		}
		
		bData[2] = (byte)HorizontalUnit;
		bData[3] = (byte)VerticalUnit;
		nReturn = WriteBuffer(bData, 0, 4, WRITETIMEOUT);
		LogManager.writeLog(LOG_LEVEL_DEBUG, "_systemSetMotionUnit --out,nReturn=" + String.valueOf(nReturn));
		
		if(nReturn == 4)
		{
			return POS_SUCCESS;
		}
		else
		{
			return ERR_SYSTEM_SET_MOTION_UNIT;
		}
	}

	/**
	 * parameter Mode Introduction:
	 * 		0 : for standard mode ;1 : for page mode
	 * Return int:
	 * 		If success, the correct code is returned; otherwise, the error code is returned.
	 */	
	public int _systemSelectPrintMode(int Mode)
	{
		int nReturn;
		byte[] command4 = new byte[]{0x1b, 0x53};
		byte[] command5 = new byte[]{0x1b, 0x4c};
		LogManager.writeLog(LOG_LEVEL_DEBUG, "_systemSelectPrintMode --enter,parameter:" + String.valueOf(Mode));
		if((Mode < 0) || (Mode > 1))
		{
			LogManager.writeLog(LOG_LEVEL_ERROR, "_systemSelectPrintMode --parameter error,parameter:Mode=" + String.valueOf(Mode));
			return ERR_PARAM;
		}
		
		if(Mode == 0)
		{
			nReturn = WriteBuffer(command4, 0, 2, WRITETIMEOUT);
		}
		else
		{
			nReturn = WriteBuffer(command5, 0, 2, WRITETIMEOUT);
		}
		
		LogManager.writeLog(LOG_LEVEL_DEBUG, "_systemSelectPrintMode --out,nReturn=" + String.valueOf(nReturn));
		if(nReturn == 2)
		{
			return POS_SUCCESS;
		}
		else
		{
			return ERR_SYSTEM_SELECT_PRINT_MODE;
		}
		
	}
	/**
	 * Introduction:
	 * 		Print and feed one line.
	 * Return int:
	 * 		If success, the correct code is returned; otherwise, the error code is returned.
	 */
	public int _systemFeedLine()
	{
		int nReturn;
		byte[] nCommand = new byte[]{0x0a};
		LogManager.writeLog(LOG_LEVEL_DEBUG, "_systemFeedLine---enter");
		nReturn = WriteBuffer(nCommand, 0, 1, WRITETIMEOUT);
		LogManager.writeLog(LOG_LEVEL_DEBUG, "_systemFeedLine---out,nReturn =" + String.valueOf(nReturn));
		if(nReturn == 1)
		{
			return POS_SUCCESS;
		}
		else
		{
			return ERR_SYSTEM_FEED_LINE;
		}
	}
	/**
	 * parameter PaperType Introduction:
	 * 		0: roll paper 
 	 *  	1: Label paper
 	 *  	2: Black mark paper
	 * Return int:
	 * 		If success, the correct code is returned; otherwise, the error code is returned.
	 */
	public int _systemSelectPaperType(int PaperType)
	{
		int nReturn;
		byte[] command6 = new byte[]{0x1b, 0x63, 0x30, 0};
		LogManager.writeLog(LOG_LEVEL_DEBUG, "_systemSelectPaperType --enter,parameter:" + String.valueOf(PaperType));
		if((PaperType < 0) || (PaperType > 2))
		{
			LogManager.writeLog(LOG_LEVEL_ERROR, "_systemSelectPaperType --parameter error,parameter:PaperType=" + String.valueOf(PaperType));
			return ERR_PARAM;
		}
		
		// The last byte equals PaperType; the third byte stays 0x30 for every type.
		if(PaperType == 0)
		{
			command6[3] = 0x00;
		}
		else if(PaperType == 1)
		{
			command6[3] = 0x01;
		}
		else if(PaperType == 2)
		{
			command6[3] = 0x02;
		}
		
		nReturn = WriteBuffer(command6, 0, 4, WRITETIMEOUT);
		LogManager.writeLog(LOG_LEVEL_DEBUG, "_systemSelectPaperType --out,nReturn=" + String.valueOf(nReturn));
		if(nReturn == 4)
		{
			return POS_SUCCESS;
		}
		else
		{
			return ERR_SYSTEM_SELECT_PAPER_TYPE;
		}
	}
	/**
	 * parameter nStatus Introduction:
	 * 		Buffer that receives the status bytes.
	 * parameter StatusLength Introduction:
	 * 		Number of status bytes to read
	 * parameter Type Introduction:
	 * 		1:non-real-time status query   2:real-time status query  3: remote status query   4: detailed non-real-time status query
	 * Return int:
	 * 		If success, the correct code is returned; otherwise, the error code is returned.
	 */
	public int _systemQueryStatus(byte[] nStatus, int StatusLength, int Type)
	{
		int nReturn;
		byte[] nRealTimeBuffer = new byte[]{0x1d, 0x61, 0x0f};
		byte[] command7 = new byte[]{0x1b, 0x76};
		LogManager.writeLog(LOG_LEVEL_DEBUG, "_systemQueryStatus --enter,parameter:" + String.valueOf(nStatus));
		// StatusLength is not compared with nStatus.length. A StatusLength of 0 reads nothing and
		// counts as success, because ReadBuffer returns 0 for it.
		if((nStatus == null) || (Type < 1 || Type > 4))
		{
			return ERR_PARAM;
		}
		
		// Types 1 and 4 send the same 1D 61 0F and read once; only type 4 sends
		// _systemCloseQueryReturn afterwards.
		if(Type == 1)
		{
			nReturn = WriteBuffer(nRealTimeBuffer, 0, 3, WRITETIMEOUT);
			if(nReturn != 3)
			{
				return ERR_SYSTEM_QUERY_STATUS;
			}
			nReturn = ReadBuffer(nStatus, 0, StatusLength, WRITETIMEOUT);
			LogManager.writeLog(LOG_LEVEL_DEBUG, "_systemQueryStatus --out,nReturn=" + String.valueOf(nReturn));
			if(nReturn == StatusLength)
			{
				return POS_SUCCESS;
			}
			else
			{
				return ERR_SYSTEM_QUERY_STATUS;
			}
		}
		else if(Type == 4)
		{
			nReturn = WriteBuffer(nRealTimeBuffer, 0, 3, WRITETIMEOUT);
			if(nReturn != 3)
			{
				return ERR_SYSTEM_QUERY_STATUS;
			}
			nReturn = ReadBuffer(nStatus, 0, StatusLength, WRITETIMEOUT);
			LogManager.writeLog(LOG_LEVEL_DEBUG, "_systemQueryStatus --out,nReturn=" + String.valueOf(nReturn));
			_systemCloseQueryReturn();
			if(nReturn == StatusLength)
			{
				return POS_SUCCESS;
			}
			else
			{
				return ERR_SYSTEM_QUERY_STATUS;
			}
		}		
		else if(Type == 2)
		{
			// Type 2 sends the query twice. The first reply fills the whole buffer and is not
			// checked; only the second read of StatusLength bytes decides the result. Every exit
			// after the first write sends _systemCloseQueryReturn.
			nReturn = WriteBuffer(nRealTimeBuffer, 0, 3, WRITETIMEOUT);
			if(nReturn != 3)
			{
				_systemCloseQueryReturn();
				return ERR_SYSTEM_QUERY_STATUS;
			}
			ReadBuffer(nStatus, 0, nStatus.length, WRITETIMEOUT);
			nReturn = WriteBuffer(nRealTimeBuffer, 0, 3, WRITETIMEOUT);
			if(nReturn != 3)
			{
				_systemCloseQueryReturn();
				return ERR_SYSTEM_QUERY_STATUS;
			}
			nReturn = ReadBuffer(nStatus, 0, StatusLength, WRITETIMEOUT);
			LogManager.writeLog(LOG_LEVEL_DEBUG, "_systemQueryStatus --out,nReturn=" + String.valueOf(nReturn));
			_systemCloseQueryReturn();
			if(nReturn == StatusLength)
			{
				return POS_SUCCESS;
			}
			else
			{
				return ERR_SYSTEM_QUERY_STATUS;
			}
		}
		else if(Type == 3)
		{
			// Type 3 sends ESC v and sends no close command afterwards.
			nReturn = WriteBuffer(command7, 0, 2, WRITETIMEOUT);
			if(nReturn != 2)
			{
				return ERR_SYSTEM_QUERY_STATUS;
			}
			nReturn = ReadBuffer(nStatus, 0, StatusLength, WRITETIMEOUT);
			LogManager.writeLog(LOG_LEVEL_DEBUG, "_systemQueryStatus --out,nReturn=" + String.valueOf(nReturn));
			if(nReturn == StatusLength)
			{
				return POS_SUCCESS;
			}
			else
			{
				return ERR_SYSTEM_QUERY_STATUS;
			}
			
		}
		else
		{
			return ERR_PARAM;
		}
		
	}
	
	/**
	 * CutMode 0 or 1 sends GS V m and ignores FeedDistance, though FeedDistance is still
	 * range-checked. 0x42 sends GS V 66 n with FeedDistance as n.
	 */
	public int _systemCutPaper(int CutMode, int FeedDistance)
	{
		int nReturn;
		byte[] command8 = new byte[]{0x1d, 0x56, 0};
		byte[] command9 = new byte[]{0x1d,0x56,0x42,0};
		
		LogManager.writeLog(LOG_LEVEL_DEBUG, "_systemCutPaper---enter,parameter:" + CutMode + "--" + FeedDistance);
		if((((CutMode != 0x00) && (CutMode != 0x01)) && (CutMode != 0x42)) || ((FeedDistance < 0) || (FeedDistance > 255)))
		{
			LogManager.writeLog(LOG_LEVEL_ERROR, "_systemCutPaper---parameter error,CutMode = " + CutMode + "FeedDistance = " + FeedDistance);
			return ERR_PARAM;
		}
		
		if((CutMode == 0x00) || (CutMode == 0x01))
		{
			command8[2] = (byte)CutMode;
			nReturn = (WriteBuffer(command8, 0, 3, WRITETIMEOUT) == 3) ? POS_SUCCESS : ERR_SYSTEM_CUT_PAPER;
		}
		else if(CutMode == 0x42)
		{
			command9[2] = (byte)CutMode;
			command9[3] = (byte)FeedDistance;
			nReturn = (WriteBuffer(command9, 0, 4, WRITETIMEOUT) == 4) ? POS_SUCCESS : ERR_SYSTEM_CUT_PAPER;
		}
		else
		{
			nReturn = POS_SUCCESS;
		}
		
		LogManager.writeLog(LOG_LEVEL_DEBUG, "_systemCutPaper---out,nReturn =" + String.valueOf(nReturn));
		return nReturn;		
	}
	
	/**
	 * Introduction:
	 * 		Initialize the printer
	 * Return int:
	 * 		If success, the correct code is returned; otherwise, the error code is returned.
	 */
	public int _systemReset()
	{
		int nReturn;
		byte[] command3 = new byte[]{0x1b, 0x40};
		LogManager.writeLog(LOG_LEVEL_DEBUG, "_systemReset --enter.");
		nReturn = WriteBuffer(command3, 0, 2, WRITETIMEOUT);
		LogManager.writeLog(LOG_LEVEL_DEBUG, "_systemReset --out,nReturn=" + String.valueOf(nReturn));
		if(nReturn == 2)
		{
			return POS_SUCCESS;
		}
		else
		{
			return ERR_PROCESSING;
		}
	}
		
	/**
	 * Sends 1D 61 00: the status query command from _systemQueryStatus with last byte 0 instead of
	 * 0x0F. _systemQueryStatus calls it after types 2 and 4.
	 */
	public int _systemCloseQueryReturn()
	{
		int nReturn;
		
		byte[] command41 = new byte[]{0x1d,0x61,0x00};
		
		nReturn = WriteBuffer(command41, 0, 3, WRITETIMEOUT);
		if(nReturn == 3)
		{
			return POS_SUCCESS;
		}
		else
		{
			return ERR_SYSTEM_QUERY_STATUS;
		}
	}
	
	/**
	 * parameter nID Introduction:
	 * 		Cash drawer pin, 0 or 1
	 * parameter PulseOnTimes Introduction:
	 * 		Pulse on time, range 0 ~ 255
	 * parameter PulseOffTimes Introduction:
	 * 		Pulse off time, range 0 ~ 255
	 * Return int:
	 * 		If success, the correct code is returned; otherwise, the error code is returned.
	 */
	public int _cashdrawerOpen(int nID, int PulseOnTimes, int PulseOffTimes)
	{
		int nReturn;
		byte[] command44 = new byte[5];
		command44[0] = 0x1b;
		command44[1] = 0x70;
		LogManager.writeLog(LOG_LEVEL_DEBUG, "_cashdrawerOpen---enter,parameter:" + nID + "--" + PulseOnTimes + "--" + PulseOffTimes);
		
		if((nID != 0) && (nID != 1))
		{
			LogManager.writeLog(LOG_LEVEL_ERROR, "_cashdrawerOpen---parameter error,nID =" + nID);
			return ERR_PARAM;
		}
		
		if(((PulseOnTimes < 0) || (PulseOnTimes > 255)) || ((PulseOffTimes < 0) || (PulseOffTimes > 255)))
		{
			LogManager.writeLog(LOG_LEVEL_ERROR, "_cashdrawerOpen---parameter error,PulseOnTimes =" + PulseOnTimes + "PulseOffTimes =" + PulseOffTimes);
			return ERR_PARAM;
		}
		
		command44[2] = (byte)nID;
		command44[3] = (byte)PulseOnTimes;
		command44[4] = (byte)PulseOffTimes;
		nReturn = WriteBuffer(command44, 0, 5, WRITETIMEOUT);
		LogManager.writeLog(LOG_LEVEL_DEBUG, "_cashdrawerOpen---out,nReturn = " + String.valueOf(nReturn));
		
		if(nReturn == 5)
		{
			return POS_SUCCESS;
		}
		else
		{
			return ERR_CASH_DRAWER_OPEN;
		}
	}
	/**
	 * parameter nMode Introduction:
	 * 		0 : ESC $ is sent; otherwise ESC \ is sent
	 * parameter Distance Introduction:
	 * 		Horizontal starting position, range 0 ~ 65535.
	 * Return int:
	 * 		If success, the correct code is returned; otherwise, the error code is returned.
	 */
	public int _standardModeSetHorStartingPosition(int nMode, int Distance)
	{
		int nReturn = 0;
		LogManager.writeLog(LOG_LEVEL_DEBUG, "_standardModeSetHorStartingPosition---enter,parameter:" + nMode + "--" + Distance);
		
		if((Distance < 0) || (Distance > 65535))
		{
			LogManager.writeLog(LOG_LEVEL_ERROR, "_standardModeSetHorStartingPosition---parameter error,Distance =" + Distance);
			// Out-of-range Distance returns ERR_PROCESSING, not ERR_PARAM like most other methods.
			return ERR_PROCESSING;
		}
		
		// Low byte first: 300 gives nLow 44 and nHor 1.
		int nHor = Distance / 256;
		int nLow = Distance % 256;
		
		byte[] command10 = new byte[4];
		Arrays.fill(command10, (byte)0x00);
		command10[0] = 0x1b;
		command10[1] = 0x00;
		command10[2] = (byte)nLow;
		command10[3] = (byte)nHor;
		
		// nMode has no range check; any nonzero value picks ESC \.
		if(nMode == 0)
		{
			command10[1] = 0x24;
		}
		else
		{
			command10[1] = 0x5c;
		}
		
		nReturn = WriteBuffer(command10, 0, 4, WRITETIMEOUT);
	
		LogManager.writeLog(LOG_LEVEL_DEBUG, "_standardModeSetHorStartingPosition---out,nReturn =" + String.valueOf(nReturn));
		if(nReturn == 4)
		{
			return POS_SUCCESS;
		}
		else
		{
			return ERR_STANDARD_MODE_SET_HORIZONTAL_STARTING_POSITION;
		}		
	}
	
	/**
	 * parameter LeftMargin Introduction:
	 * 		Input left margin, range 0 ~ 65535.
	 * Return int:
	 * 		If success, the correct code is returned; otherwise, the error code is returned.
	 */
	public int _standardModeSeLeftMargin(int LeftMargin)
	{
		int nReturn = 0;
		byte[] command11 = new byte[4];
		
		command11[0] = (byte)0x1d;
		command11[1] = (byte)0x4c;
		LogManager.writeLog(LOG_LEVEL_DEBUG, "_standardModeSeLeftMargin---enter,parameter:" + LeftMargin);
		
		if((LeftMargin < 0) || (LeftMargin > 65535))
		{
			LogManager.writeLog(LOG_LEVEL_ERROR, "_standardModeSeLeftMargin---parameter error,LeftMargin = " + LeftMargin);
			return ERR_PARAM;
		}
		
		int nHigh = LeftMargin / 256;
		int nLow = LeftMargin % 256;
		
		// Low byte first: 10 is sent as 0x0A, 0x00.
		command11[2] = (byte)nLow;
		command11[3] = (byte)nHigh;
		nReturn = WriteBuffer(command11, 0, 4, WRITETIMEOUT);
		
		LogManager.writeLog(LOG_LEVEL_DEBUG, "_standardModeSeLeftMargin---out,nReturn = " + String.valueOf(nReturn));
		if(nReturn == 4)
		{
			return POS_SUCCESS;
		}		
		else
		{
			return ERR_STANDARD_MODE_SET_LEFT_MARGIN;
		}
	}

	/**
	 * parameter Width Introduction:
	 * 		Input print area width, range 0 ~ 65535.
	 * Return int:
	 * 		If success, the correct code is returned; otherwise, the error code is returned.
	 */
	public int _standardModeSetPrintAreaWidth(int Width)
	{
		int nReturn = 0;
		byte[] command12 = new byte[4];
		
		command12[0] = 0x1d;
		command12[1] = (byte)0x57;
		LogManager.writeLog(LOG_LEVEL_DEBUG, "_standardModeSetPrintAreaWidth---enter,parameter:" + Width);
		
		if((Width < 0) || (Width > 65535))
		{
			LogManager.writeLog(LOG_LEVEL_ERROR, "_standardModeSetPrintAreaWidth---parameter error,Width = " + Width);
			return ERR_PARAM;
		}
		
		int nHor = Width / 256;
		int nLow = Width % 256;
		
		// Low byte first: 576 is sent as 0x40, 0x02.
		command12[2] = (byte)nLow;
		command12[3] = (byte)nHor;
		nReturn = WriteBuffer(command12, 0, 4, WRITETIMEOUT);
		
		LogManager.writeLog(LOG_LEVEL_DEBUG, "_standardModeSetPrintAreaWidth---out,nReturn = " + String.valueOf(nReturn));
		if(nReturn == 4)
		{
			return POS_SUCCESS;
		}
		else
		{
			return ERR_STANDARD_MODE_SET_PRINTAREA_WIDTH;
		}
	}
	
	/**
	 * parameter Alignment Introduction:
	 * 		0:Default alignment mode. CJK is aligned to the left, half width characters are aligned to the right.
	 * 		1:Align to the left 2:Align to the right
	 * Return int:
	 * 		If success, the correct code is returned; otherwise, the error code is returned.
	 */
	public int _textStandardModeAlignment(int Alignment)
	{
		int nReturn;
		byte[] command13 = new byte[3];
		command13[0] = (byte)0x1b;
		command13[1] = (byte)0x61;
		LogManager.writeLog(LOG_LEVEL_DEBUG, "_textStandardModeAlignment---enter,parameter:" + Alignment);
		if((Alignment == 0) || (Alignment == 1) || (Alignment == 2))
		{
			command13[2] = (byte)Alignment;
			nReturn = WriteBuffer(command13, 0, 3, WRITETIMEOUT);
			LogManager.writeLog(LOG_LEVEL_DEBUG, "_textStandardModeAlignment---out,nReturn =" + String.valueOf(nReturn));

			if(nReturn == 3)
			{
				return POS_SUCCESS;
			}
			else
			{
				return ERR_TEXT_STANDARD_MODE_ALIGNMENT;
			}
		}
		else
		{
			LogManager.writeLog(LOG_LEVEL_ERROR, "_textStandardModeAlignment---parameter error,Alignment =" + Alignment);
			return ERR_PARAM;
		}
		
	}
	
	/**
	 * parameter CharSet Introduction:
	 * 		Value   Character set name
	 * 		0       U.S.A.
	 * 		1       France
	 * 		2       Germany
	 * 		3       U.K.
	 * 		4       Denmark 1
	 * 		5       Sweden
	 * 		6       Italy
	 * 		7       Spain 1
	 * 		8       Japan
	 * 		9       Norway
	 * 		10      Dnemark 2
	 * 		11      Spain 2
	 * 		12      LatinAmerica
	 * 		13      Korea
	 * Return int:
	 * 		If success, the correct code is returned; otherwise, the error code is returned.
	 */
	public int _textSelectCharSet(int CharSet)
	{
		int nReturn;
		byte[] command14 = new byte[3];
		command14[0] = 0x1b;
		command14[1] = 0x52;
		LogManager.writeLog(LOG_LEVEL_DEBUG, "_textSelectCharSet --enter,parameter:" + String.valueOf(CharSet));
		if((CharSet < 0) || (CharSet > 13))
		{
			Log.e(LOG_TAG, "_textSelectCharSet --parameter error,parameter:CharSet=" + String.valueOf(CharSet));
			LogManager.writeLog(LOG_LEVEL_ERROR, "_textSelectCharSet --parameter error,parameter:CharSet=" + String.valueOf(CharSet));
			return ERR_PARAM;
		}
		
		command14[2] = (byte)CharSet;
		nReturn = WriteBuffer(command14, 0, 3, WRITETIMEOUT);
		
		LogManager.writeLog(LOG_LEVEL_DEBUG, "_textSelectCharSet --out,nReturn=" + String.valueOf(nReturn));
		if(nReturn == 3)
		{
			return POS_SUCCESS;
		}
		else
		{
			return ERR_TEXT_SELECT_CHAR_SET;
		}				
	}
	/**
	 * parameter CodePage Introduction:
	 * 		Code page number, range 0 ~ 255
	 * Return int:
	 * 		If success, the correct code is returned; otherwise, the error code is returned.
	 */
	public int _textSelectCodePage(int CodePage)
	{
		int nReturn;
		byte[] command15 = new byte[3];
		command15[0] = 0x1b;
		command15[1] = 0x74;
		LogManager.writeLog(LOG_LEVEL_DEBUG, "_textSelectCodePage --enter,parameter:" + String.valueOf(CodePage));
		if((CodePage < 0) || (CodePage > 255))
		{
			Log.e(LOG_TAG, "_textSelectCodePage --parameter error,parameter:CodePage=" + String.valueOf(CodePage));
			LogManager.writeLog(LOG_LEVEL_ERROR, "_textSelectCodePage --parameter error,parameter:CodePage=" + String.valueOf(CodePage));
			return ERR_PARAM;
		}
		
		command15[2] = (byte)CodePage;
		nReturn = WriteBuffer(command15, 0, 3, WRITETIMEOUT);
		
		LogManager.writeLog(LOG_LEVEL_DEBUG, "_textSelectCodePage --out,nReturn=" + String.valueOf(nReturn));
		if(nReturn == 3)
		{
			return POS_SUCCESS;
		}
		else
		{
			return ERR_TEXT_SELECT_CODE_PAGE;
		}				
	}
	/**
	 * Introduction:
	 * 		Set line height, 0 restores the default line height
 	 * Return int:
	 * 		If success, the correct code is returned; otherwise, the error code is returned.
	 */

	public int _textSetLineHeight(int Height)
	{
		int nReturn;
		byte[] command26 = new byte[]{0x1b,0x32};
		byte[] command17 = new byte[3];
		
		command17[0] = 0x1b;
		command17[1] = 0x33;
		
		LogManager.writeLog(LOG_LEVEL_DEBUG, "_textSetLineHeight --enter,parameter:" + String.valueOf(Height));
		if((Height < 0) || (Height > 255))
		{
			Log.e(LOG_TAG, "_textSetLineHeight --parameter error,parameter:Height=" + String.valueOf(Height));
			LogManager.writeLog(LOG_LEVEL_ERROR, "_textSetLineHeight --parameter error,parameter:Height=" + String.valueOf(Height));
			return ERR_PARAM;
		}
		
		// 0 sends ESC 2 to restore the default spacing instead of sending ESC 3 with 0.
		if(Height == 0)
		{
			nReturn = WriteBuffer(command26, 0, 2, WRITETIMEOUT);
			LogManager.writeLog(LOG_LEVEL_DEBUG, "_textSetLineHeight --out,nReturn=" + String.valueOf(nReturn));
			if(nReturn == 2)
			{
				return POS_SUCCESS;
			}
			else
			{
				return ERR_TEXT_SET_LINE_HEIGHT;
			}	
		}
		else
		{
			command17[2] = (byte)Height;
			nReturn = WriteBuffer(command17, 0, 3, WRITETIMEOUT);
			LogManager.writeLog(LOG_LEVEL_DEBUG, "_textSetLineHeight --out,nReturn=" + String.valueOf(nReturn));
			if(nReturn == 3)
			{
				return POS_SUCCESS;
			}
			else
			{
				return ERR_TEXT_SET_LINE_HEIGHT;
			}	
		}
	}	

	/**
	 * parameter LeftSpace Introduction:
	 * 		Left spacing, range 0 ~ 255
	 * parameter RightSpace Introduction:
	 * 		Right spacing, range 0 ~ 255
	 * parameter Mode Introduction:
	 * 		0: FS S with left and right spacing 1: ESC SP with right spacing
	 * Return int:
	 * 		If success, the correct code is returned; otherwise, the error code is returned.
	 */
	public int _textSetCharacterSpace(int LeftSpace, int RightSpace, int Mode)
	{
		int nReturn = 0;
		byte[] command18 = new byte[3];
		command18[0] = 0x1b;
		command18[1] = 0x20;
		
		byte[] command19 = new byte[4];
		command19[0] = 0x1c;
		command19[1] = 0x53;
		LogManager.writeLog(LOG_LEVEL_DEBUG, "_textSetCharacterSpace --enter,parameter:" + String.valueOf(LeftSpace) + "--" + String.valueOf(RightSpace) + "--" + String.valueOf(Mode));
		if((LeftSpace < 0 || LeftSpace > 255) || (RightSpace < 0 || RightSpace > 255) || (Mode < 0 || Mode > 1))
		{
			LogManager.writeLog(LOG_LEVEL_ERROR, "_textSetCharacterSpace --enter,parameter:" + String.valueOf(LeftSpace) + "--" + String.valueOf(RightSpace) + "--" + String.valueOf(Mode));
			return ERR_PARAM;
		}
	
		// Mode 1 sends ESC SP with RightSpace only; LeftSpace is still range-checked but not sent.
		if(Mode == 1)
		{
			command18[2] = (byte)RightSpace;
			nReturn = WriteBuffer(command18, 0, 3, WRITETIMEOUT);
			if(nReturn != 3)
			{
				return ERR_TEXT_SET_CHARACTER_SPACE;
			}
		}
		else if(Mode == 0)
		{
			command19[2] = (byte)LeftSpace;
			command19[3] = (byte)RightSpace;
			nReturn = WriteBuffer(command19, 0, 4, WRITETIMEOUT);
			if(nReturn != 4)
			{
				return ERR_TEXT_SET_CHARACTER_SPACE;
			}
		}
		
		LogManager.writeLog(LOG_LEVEL_DEBUG, "_textSetCharacterSpace---out,nReturn =" + String.valueOf(nReturn));
		return POS_SUCCESS;		
	}
	/**
	 * parameter FontType Introduction:
	 * 		Character font name
	 * 		Input 0 or 1 to select Font A, input 2 to select Font B, and input 3 to select Font C.
	 * Return int:
	 * 		If success, the correct code is returned; otherwise, the error code is returned.
	 */
	public int _textSelectFontType(int FontType)
	{
		int nReturn;
		byte[] command20 = new byte[3];
		command20[0] = (byte)0x1b;
		command20[1] = (byte)0x4d;
		LogManager.writeLog(LOG_LEVEL_DEBUG, "_textSelectFontType---enter,parameter:" + FontType);

		if((FontType < 0) || (FontType > 3))
		{
			LogManager.writeLog(LOG_LEVEL_ERROR, "_textSelectFontType---parameter error,FontType =" + FontType);
			return ERR_PARAM;
		}
		
		command20[2] = (byte)FontType;
		nReturn = WriteBuffer(command20, 0, 3, WRITETIMEOUT);
		LogManager.writeLog(LOG_LEVEL_DEBUG, "_textSelectFontType---out,nReturn =" + String.valueOf(nReturn));

		if(nReturn == 3)
		{
			return POS_SUCCESS;
		}
		else
		{
			return ERR_TEXT_SELECT_FONT_TYPE;
		}	
		
	}
	
	/**
	 * parameter Reverse Introduction:
	 * 		0 : Cancel reverse character printing 1 : Set reverse character printing
	 * Return int:
	 * 		If success, the correct code is returned; otherwise, the error code is returned.
	 */
	public int _textStyleReverse(int Reverse)
	{
		int nReturn;
		byte[] command21 = new byte[3];
		command21[0] = 0x1d;
		command21[1] = 0x42;
		LogManager.writeLog(LOG_LEVEL_DEBUG, "_textStyleReverse---enter,parameter:" + Reverse);
		
		if((Reverse != 0x00) && (Reverse != 0x01))
		{
			LogManager.writeLog(LOG_LEVEL_ERROR, "_textStyleReverse---parameter error,Reverse = " + Reverse);
			return ERR_PARAM;
		}
		
		command21[2] = (byte)Reverse;
		nReturn = WriteBuffer(command21, 0, 3, WRITETIMEOUT);
		LogManager.writeLog(LOG_LEVEL_DEBUG, "_textStyleReverse---out,nReturn =" + String.valueOf(nReturn));

		if(nReturn == 3)
		{
			return POS_SUCCESS;
		}
		else
		{
			return ERR_TEXT_SET_FONT_STYLE_REVERSE;
		}				
	}

	/**
	 * parameter Smooth Introduction:
	 * 		0 : Cancel smoothing 1 : Set smoothing
	 * Return int:
	 * 		If success, the correct code is returned; otherwise, the error code is returned.
	 */	
	public int _textStyleSmooth(int Smooth)
	{
		int nReturn;
		byte[] command22 = new byte[3];
		command22[0] = 0x1d;
		command22[1] = 0x62;
		LogManager.writeLog(LOG_LEVEL_DEBUG, "_textStyleSmooth---enter,parameter:" + Smooth);
		
		if((Smooth != 0x00) && (Smooth != 0x01))
		{
			LogManager.writeLog(LOG_LEVEL_ERROR, "_textStyleSmooth---parameter error,Smooth =" + Smooth);
			return ERR_PARAM;
		}
		
		command22[2] = (byte)Smooth;
		nReturn = WriteBuffer(command22, 0, 3, WRITETIMEOUT);
		LogManager.writeLog(LOG_LEVEL_DEBUG, "_textStyleSmooth---out,nReturn =" + String.valueOf(nReturn));
		
		if(nReturn == 3)
		{
			return POS_SUCCESS;
		}
		else
		{
			return ERR_TEXT_SET_FONT_STYLE_SMOOTH;
		}
	}
	/**
	 * parameter Bold Introduction:
	 * 		0 : Cancel bold printing 1 : Set bold printing
	 * Return int:
	 * 		If success, the correct code is returned; otherwise, the error code is returned.
	 */

	public int _textStyleBold(int Bold)
	{
		int nReturn;
		byte[] command23 = new byte[3];
		command23[0] = (byte)0x1b;
		command23[1] = (byte)0x45;
		LogManager.writeLog(LOG_LEVEL_DEBUG, "_textStyleBold---enter,parameter:" + Bold);
		
		if((Bold != 0x00) && (Bold != 0x01))
		{
			LogManager.writeLog(LOG_LEVEL_ERROR, "_textStyleBold---parameter error,Bold = " + Bold);
			return ERR_PARAM;
		}
		
		command23[2] = (byte)Bold;
		nReturn = WriteBuffer(command23, 0, 3, WRITETIMEOUT);
		LogManager.writeLog(LOG_LEVEL_DEBUG, "_textStyleBold---out,nReturn = " + String.valueOf(nReturn));

		if(nReturn == 3)
		{
			return POS_SUCCESS;
		}
		else
		{
			return ERR_TEXT_SET_FONT_STYLE_BOLD;
		}			
	}
	
	/**
	 * parameter Underline Introduction:
	 * 		0 : Cancel underline      		
	 * 		1 : The width of underline is 1 point
	 * 		2 : The width of underline is 2 points
 	 * parameter FontType Introduction:
	 * 		Set the corresponding font type for underline, range 0 ~ 3.
	 * 		3 uses FS -, the other values use ESC -
	 * Return int:
	 * 		If success, the correct code is returned; otherwise, the error code is returned.
	 */		
	public int _textStyleUnderline(int Underline, int FontType)
	{
		int nReturn = 0;
		byte[] command24 = new byte[3];
		command24[0] = 0x1b;
		command24[1] = 0x2d;
		
		byte[] command25 = new byte[3];
		command25[0] = 0x1c;
		command25[1] = 0x2d;
		
		LogManager.writeLog(LOG_LEVEL_DEBUG, "_textStyleUnderline---enter,parameter:" + Underline + "--" + FontType);
		if((Underline == 0x00) || (Underline == 0x01) || (Underline == 0x02))
		{
			if((FontType < 0) || (FontType > 3))
			{
				Log.e(LOG_TAG, "_textStyleUnderline---parameter error,font_type = " + FontType);
				LogManager.writeLog(LOG_LEVEL_ERROR, "_textStyleUnderline---parameter error,font_type = " + FontType);
				return ERR_PARAM;
			}
		}
		else
		{
			Log.e(LOG_TAG, "_textStyleUnderline---parameter error,Underline = " + Underline);
			LogManager.writeLog(LOG_LEVEL_ERROR, "_textStyleUnderline---parameter error,Underline = " + Underline);
			return ERR_PARAM;
		}	
		
		if(FontType != 3)
		{
			command24[2] = (byte)Underline;
			nReturn = WriteBuffer(command24, 0, 3, WRITETIMEOUT);
		}
		else
		{
			command25[2] = (byte)Underline;
			nReturn = WriteBuffer(command25, 0, 3, WRITETIMEOUT);
		}
		LogManager.writeLog(LOG_LEVEL_DEBUG, "_textStyleUnderline---out,nReturn =" + String.valueOf(nReturn));

		if(nReturn == 3)
		{
			return POS_SUCCESS;
		}
		else
		{
			return ERR_TEXT_SET_FONT_STYLE_UNDERLINE;
		}				
	}

	/**
	 * parameter UpsideDown Introduction:
	 * 		Enable or cancel the print upside-down setting. 
	 * 		0 : Cancel 
	 * 		1 : Start
	 * Return int:
	 * 		If success, the correct code is returned; otherwise, the error code is returned.
	 */	
	public int _textStandardModeUpsideDown(int UpsideDown)
	{
		int nReturn;
		byte[] command27 = new byte[3];
		command27[0] = (byte)0x1b;
		command27[1] = (byte)0x7b;
		LogManager.writeLog(LOG_LEVEL_DEBUG, "_textStandardModeUpsideDown---enter,parameter:" + UpsideDown);
		
		if((UpsideDown != 0x00) && (UpsideDown != 0x01))
		{
			Log.e(LOG_TAG, "_textStandardModeUpsideDown---parameter error,UpsideDown =" + UpsideDown);
			LogManager.writeLog(LOG_LEVEL_ERROR, "_textStandardModeUpsideDown---parameter error,UpsideDown =" + UpsideDown);
			return ERR_PARAM;
		}
		
		command27[2] = (byte)UpsideDown;
		nReturn = WriteBuffer(command27, 0, 3, WRITETIMEOUT);
		LogManager.writeLog(LOG_LEVEL_DEBUG, "_textStandardModeUpsideDown---out,nReturn =" + String.valueOf(nReturn));

		if(nReturn == 3)
		{
			return POS_SUCCESS;
		}
		else
		{
			return ERR_TEXT_STANDARD_MODE_UPSIDEDOWN;
		}	
	}
	
	/**
	 * parameter Rotate Introduction:
	 * 		Combination of upside-down (ESC {) and 90 degree rotation (ESC V), range 0 ~ 3
	 * Return int:
	 * 		If success, the correct code is returned; otherwise, the error code is returned.
	 */
	public int _textStandardModeRotate(int Rotate)
	{
		int nReturn;
		byte[] command51;
		LogManager.writeLog(LOG_LEVEL_DEBUG, "_textStandardModeRotate---enter,parameter:" + Rotate);
		
		if((Rotate != 0) && (Rotate != 1) && (Rotate != 2) && (Rotate != 3))
		{
			LogManager.writeLog(LOG_LEVEL_ERROR, "_textStandardModeRotate---parameter error,Rotate = " + Rotate);
			return ERR_PARAM;
		}
		
		// Values combine upside-down and 90 degree rotation: 0 clears both, 1 sets rotation only,
		// 2 sets upside-down only, and 3 sets both. When upside-down is off, ESC { goes first;
		// when it is on, ESC V goes first.
		if(Rotate == 0)
		{
			command51 = new byte[]{0x1b, 0x7b, 0x00, 0x1b, 0x56, 0x00};
		}
		else if(Rotate == 1)
		{
			command51 = new byte[]{0x1b, 0x7b, 0x00, 0x1b, 0x56, 0x01};
		}
		else if(Rotate == 2)
		{
			command51 = new byte[]{0x1b, 0x56, 0x00, 0x1b, 0x7b, 0x01};
		}
		else if(Rotate == 3)
		{
			command51 = new byte[]{0x1b, 0x56, 0x01, 0x1b, 0x7b, 0x01};
		}
		else
		{
			command51 = null;
		}
		
		// Both commands go out in one six-byte write, and success requires all six bytes.
		nReturn = WriteBuffer(command51, 0, command51.length, WRITETIMEOUT);
		LogManager.writeLog(LOG_LEVEL_DEBUG, "_textStandardModeRotate---out,nReturn = " + String.valueOf(nReturn));
		
		if(nReturn == command51.length)
		{
			return POS_SUCCESS;
		}
		else
		{
			return ERR_TEXT_STANDARD_MODE_ROTATE;
		}
	}

	/**
	 * parameter HorizontalTimes Introduction:
	 * 		Set character width magnification in horizontal directions
	 * parameter VerticalTimes Introduction:
	 * 		Set character height magnification in vertical directions
	 * Return int:
	 * 		If success, the correct code is returned; otherwise, the error code is returned.
	 */
	public int _textSelectFontMagnifyTimes(int HorizontalTimes, int VerticalTimes)
	{
		int nReturn;
		byte[] command28 = new byte[3];
		command28[0] = 0x1d;
		command28[1] = 0x21;
		LogManager.writeLog(LOG_LEVEL_DEBUG, "_textSelectFontMagnifyTimes---enter,parameter:" + String.valueOf(VerticalTimes) + "--" + String.valueOf(HorizontalTimes));
		
		if(((VerticalTimes < 1) || (VerticalTimes > 6)) || ((HorizontalTimes < 1) || (HorizontalTimes > 6)))
		{
			LogManager.writeLog(LOG_LEVEL_ERROR, "_textSelectFontMagnifyTimes---parameter error,VerticalTimes = " + VerticalTimes + "HorizontalTimes = " + HorizontalTimes);
			return ERR_PARAM;
		}
		
		// The low nibble holds height - 1 and the high nibble width - 1: width 2 and height 3 give
		// (1 << 4) | 2 = 0x12. The range 1 ~ 6 keeps each nibble within 0 ~ 5.
		int nNum = 0;
		nNum = VerticalTimes - 1;
		nNum |= 0;
		nNum |= ((HorizontalTimes - 1) << 4);
		command28[2] = (byte)nNum;
		nReturn = WriteBuffer(command28, 0, 3, WRITETIMEOUT);
		LogManager.writeLog(LOG_LEVEL_DEBUG, "_textSelectFontMagnifyTimes---out,nReturn = " + String.valueOf(nReturn));

		if(nReturn == 3)
		{
			return POS_SUCCESS;
		}
		else
		{
			return ERR_TEXT_SELECT_MAGNIFY_TIMES;			
		}
	}

	/**
	 * parameter Type Introduction:
	 * 		0 : GS $ is sent; 1 : GS \ is sent
	 * parameter Distance Introduction:
	 * 		Set printing starting position, range 0 ~ 65535
	 * Return int:
	 * 		If success, the correct code is returned; otherwise, the error code is returned.
	 */
	public int _pageModeSetVerStartingPosition(int Type, int Distance)
	{
		int nReturn = 0;
		LogManager.writeLog(LOG_LEVEL_DEBUG, "_pageModeSetVerStartingPosition---enter,parameter:" + String.valueOf(Type) + "--" + String.valueOf(Distance));
		
		if(((Distance <0 ) || (Distance > 65535)) || (Type < 0) || (Type > 1))
		{
			LogManager.writeLog(LOG_LEVEL_ERROR, "_pageModeSetVerStartingPosition---parameter error,nDistance =" + String.valueOf(Distance));
			return ERR_PARAM;
		}
		
		int nHigh = Distance/256;
		int nLow = Distance%256;
		byte[] command29 = new byte[4];
		Arrays.fill(command29, (byte)0x00);
		
		command29[0] = 0x1d;
		command29[1] = 0;
		command29[2] = (byte)nLow;
		command29[3] = (byte)nHigh;

		if(Type == 0)
		{
			command29[1] = 0x24;
		}
		else
		{
			command29[1] = 0x5C;
		}
		nReturn = WriteBuffer(command29, 0, 4, WRITETIMEOUT);
		LogManager.writeLog(LOG_LEVEL_DEBUG, "_pageModeSetVerStartingPosition---out,nReturn = " + String.valueOf(nReturn));

		if(nReturn == 4)
		{
			return POS_SUCCESS;
		}
		else
		{
			return ERR_PAGE_MODE_SET_VERTICAL_STARTING_POSITION;
		}		
		
	}

	/**
	 * Direction parameter Introduction:
	 * 		Rotate the print area by 90 degrees. The initial value is 0.
	 * 		0 : none rotation
	 * 		1 : Rotate 90 degrees clockwise
	 * 		2 : Rotate 180 degrees anticlockwise
	 * 		3 : Rotate 270 degrees from the starting point 
	 * Return int:
	 * 		If success, the correct code is returned; otherwise, the error code is returned.
	 */

	public int _pageModeSetPrintDirection(int Direction)
	{
		int nReturn;
		
		byte[] command30 = new byte[3];
		command30[0] = 0x1b;
		command30[1] = 0x54;
		LogManager.writeLog(LOG_LEVEL_DEBUG, "_pageModeSetPrintDirection---enter,parameter:" + String.valueOf(Direction));
		
		if((Direction < 0) || (Direction > 3))
		{
			LogManager.writeLog(LOG_LEVEL_ERROR, "_pageModeSetPrintDirection---parameter error,Direction = " + Direction);
			return ERR_PARAM;
		}
		
		command30[2] = (byte)Direction;
		nReturn = WriteBuffer(command30, 0, 3, WRITETIMEOUT);
		LogManager.writeLog(LOG_LEVEL_DEBUG, "_pageModeSetPrintDirection---out,nReturn = " + String.valueOf(nReturn));
		
		if(nReturn == 3)
		{
			return POS_SUCCESS;
		}	
		else
		{
			return ERR_PAGE_MODE_SET_PRINT_DIRECTION;
		}
	}

	/**
	 * parameter OrgX Introduction:
	 * 		set x-axis coordinate, range 0 ~ 65535
	 * parameter OrgY Introduction:
	 * 		set y-axis coordinate, range 0 ~ 65535
	 * parameter Width Introduction:
	 * 		set area width, range 0 ~ 65535
	 * parameter Height Introduction:
	 * 		set area height, range 0 ~ 65535
	 * Return int:
	 * 		If success, the correct code is returned; otherwise, the error code is returned.
	 */

	public int _pageModeSetPrintArea(int OrgX, int OrgY, int Width, int Height)
	{
		int nReturn;
		
		byte[] command31 = new byte[10];
		LogManager.writeLog(LOG_LEVEL_DEBUG, "_pageModeSetPrintArea---enter,parameter:nOrgx" + OrgX + "nOrgy" + OrgY + "nWidth" + Width + "nHeight" + Height);
		
		if(((OrgX < 0) || (OrgX > 65535)) || ((OrgY < 0) || (OrgY > 65535)) || ((Width < 0) || (Width > 65535)) || ((Height < 0) || (Height > 65535)))
		{
			LogManager.writeLog(LOG_LEVEL_ERROR, "_pageModeSetPrintArea---enter,parameter:nOrgx" + OrgX + "nOrgy" + OrgY + "nWidth" + Width + "nHeight" + Height);
			return ERR_PARAM;
		}
		
		Arrays.fill(command31, (byte)0x00);
		
		int nXHigh = OrgX/256;
		int nXLow = OrgX%256;
		int nYHigh = OrgY/256;
		int nYLow = OrgY%256;
		int nWidthHigh = Width/256;
		int nWidthLow = Width%256;
		int nHeightHigh = Height/256;
		int nHeightLow = Height%256;
		
		// Eight parameter bytes carry four 16-bit values, each low byte first: Width 576 is sent
		// as 0x40, 0x02.
		command31[0] = 0x1b;
		command31[1] = 0x57;
		command31[2] = (byte)nXLow;
		command31[3] = (byte)nXHigh;
		command31[4] = (byte)nYLow;
		command31[5] = (byte)nYHigh;
		command31[6] = (byte)nWidthLow;
		command31[7] = (byte)nWidthHigh;
		command31[8] = (byte)nHeightLow;
		command31[9] = (byte)nHeightHigh;
		
		nReturn = WriteBuffer(command31, 0, 10, WRITETIMEOUT);
		LogManager.writeLog(LOG_LEVEL_DEBUG, "_pageModeSetPrintArea---out,nReturn = " + String.valueOf(nReturn));
		
		if(nReturn == 10)
		{
			return POS_SUCCESS;
		}
		else
		{
			return ERR_PAGE_MODE_SET_PRINT_AREA;
		}		
	}
	
	/**
	 * Introduction
	 * 		Print data in the print buffer
	 * Return int:
	 * 		If success, the correct code is returned; otherwise, the error code is returned.
	 */

	public int _pageModePrint()
	{
		int nReturn;
		byte[] command32 = new byte[]{0x1b, 0x0c};
		LogManager.writeLog(LOG_LEVEL_DEBUG, "_pageModePrint---enter");
		nReturn = WriteBuffer(command32, 0, 2, WRITETIMEOUT);
		LogManager.writeLog(LOG_LEVEL_DEBUG, "_pageModePrint---out,nReturn = " + String.valueOf(nReturn));
		
		if(nReturn == 2)
		{
			return POS_SUCCESS;
		}
		else
		{
			return ERR_PAGE_MODE_PRINT;
		}
	}
	
	/**
	 * Introduction:
	 * 		clear buffer
	 * Return int:
	 * 		If success, the correct code is returned; otherwise, the error code is returned.
	 */
	public int _pageModeClearBuffer()
	{
		int nReturn;
		
		LogManager.writeLog(LOG_LEVEL_DEBUG, "_pageModeClearBuffer---enter");
		byte[] command33 = new byte[1];
		Arrays.fill(command33, (byte)0x00);
		command33[0] = 0x18;
		
		nReturn = WriteBuffer(command33, 0, 1, WRITETIMEOUT);
		LogManager.writeLog(LOG_LEVEL_DEBUG, "_pageModeClearBuffer---out,nReturn =" + String.valueOf(nReturn));
		if(nReturn != 1)
		{
			return ERR_PAGE_MODE_CLEAR_BUFFER;
		}
		
		return POS_SUCCESS;
	}

	/**
	 * parameter ModuleWidth Introduction:
	 * 		Select the width of printed single dot. Data range: 2 ~ 6.
	 * Return int:
	 * 		If success, the correct code is returned; otherwise, the error code is returned.
	 */
	public int _barcodeSetModuleWidth(int ModuleWidth)
	{
		int nReturn = 0;
		byte[] command34 = new byte[3];
		
		command34[0] = 0x1d;
		command34[1] = 0x77;
		
		LogManager.writeLog(LOG_LEVEL_DEBUG, "_barcodeSetModuleWidth---enter,parameter:" + ModuleWidth);
		
		if((ModuleWidth < 2) || (ModuleWidth > 6))
		{
			LogManager.writeLog(LOG_LEVEL_ERROR, "_barcodeSetModuleWidth---parameter error,ModuleWidth = " + ModuleWidth);
			return ERR_PARAM;
		}	
		
		command34[2] = (byte)ModuleWidth;
		nReturn = WriteBuffer(command34, 0, 3, WRITETIMEOUT);
		LogManager.writeLog(LOG_LEVEL_DEBUG, "_barcodeSetModuleWidth---out,nReturn = " + String.valueOf(nReturn));
		
		if(nReturn == 3)
		{
			return POS_SUCCESS;
		}
		else
		{
			return ERR_BARCODE_SELECT_MODULE_WIDTH;
		}
	}

	/**
	 * parameter BarcodeHeight Introduction:
	 * 		Select barcode height, range 0 ~ 255.
	 * Return int:
	 * 		If success, the correct code is returned; otherwise, the error code is returned.
	 */
	public int _barcodeSelectBarcodeHeight(int BarcodeHeight)
	{
		int nReturn = 0;
		byte[] command35 = new byte[3];
		
		command35[0] = 0x1d;
		command35[1] = 0x68;
		
		LogManager.writeLog(LOG_LEVEL_DEBUG, "_barcodeSelectBarcodeHeight---enter,parameter:" + BarcodeHeight);
		
		if((BarcodeHeight < 0) || (BarcodeHeight > 255))
		{
			LogManager.writeLog(LOG_LEVEL_ERROR, "_barcodeSelectBarcodeHeight---parameter error,BarcodeHeight =" + BarcodeHeight);
			return ERR_PARAM;
		}
		
		command35[2] = (byte)BarcodeHeight;
		nReturn = WriteBuffer(command35, 0, 3, WRITETIMEOUT);
		LogManager.writeLog(LOG_LEVEL_DEBUG, "_barcodeSelectBarcodeHeight---out,nReturn =" + String.valueOf(nReturn));
		
		if(nReturn == 3)
		{
			return POS_SUCCESS;
		}
		else
		{
			return ERR_BARCODE_SELECT_BARCODE_HEIGHT;
		}		
	}
	
	/**
	 * parameter HriFontType Introduction:
	 * 		0 : Select Font A 
	 * 		1 : Select Font B
	 * Return int:
	 * 		If success, the correct code is returned; otherwise, the error code is returned.
	 */
	public int _barcodeSelectHriFontType(int HriFontType)
	{
		int nReturn = 0;
		byte[] command36 = new byte[3];
		
		command36[0] = 0x1d;
		command36[1] = 0x66;
		LogManager.writeLog(LOG_LEVEL_DEBUG, "_barcodeSelectHriFontType---enter,parameter:" + HriFontType);
		
		if((HriFontType != 0x00) && (HriFontType != 0x01))
		{
			LogManager.writeLog(LOG_LEVEL_ERROR, "_barcodeSelectHriFontType---parameter error,HriFontType = " + HriFontType);
			return ERR_PARAM;
		}
		
		command36[2] = (byte)HriFontType;
		nReturn = WriteBuffer(command36, 0, 3, WRITETIMEOUT);
		LogManager.writeLog(LOG_LEVEL_DEBUG, "_barcodeSelectHriFontType---out,nReturn =" + String.valueOf(nReturn));
		
		if(nReturn == 3)
		{
			return POS_SUCCESS;
		}
		else
		{
			return ERR_BARCODE_SELECT_HRI_FONT_TYPE;
		}		
	}
	
	/**
	 * Position parameter Introduction:
	 * 		Text alignment:
	 * 		0: No text 
 	 *  	1: Text above barcode
 	 *  	2: Text below barcode
	 *      3: Above and below barcode
	 * Return int:
	 * 		If success, the correct code is returned; otherwise, the error code is returned.
	 */
	public int _barcodeSetHriFontPosition(int Position)
	{
		int nReturn = 0;
		byte[] command37 = new byte[3];
		
		command37[0] = (byte)0x1d;
		command37[1] = (byte)0x48;
		LogManager.writeLog(LOG_LEVEL_DEBUG, "_barcodeSetHriFontPosition---enter,parameter:" + Position);
		
		if((Position < 0) || (Position > 3))
		{
			LogManager.writeLog(LOG_LEVEL_ERROR, "_barcodeSetHriFontPosition---parameter error,Position =" + Position);
			return ERR_PARAM;
		}
		
		command37[2] = (byte)Position;
		nReturn = WriteBuffer(command37, 0, 3, WRITETIMEOUT);
		LogManager.writeLog(LOG_LEVEL_DEBUG, "_barcodeSetHriFontPosition---out,nReturn = " + String.valueOf(nReturn));

		if(nReturn == 3)
		{
			return POS_SUCCESS;
		}
		else
		{
			return ERR_BARCODE_SELECT_HRI_FONT_POSITION;
		}
	}

	/**
	 * parameter BasicElementWidth Introduction:
	 *      Set barcode size, Data range: 1 ~ 10
	 * parameter SymbolType Introduction:
	 * 		Symbol Type, Data range: 1 ~ 2
	 * parameter LanguageMode Introduction:
	 * 		Set QR Code Language Mode, Data range: 0 ~ 1
	 *Return int:
	 * 		If success, the correct code is returned; otherwise, the error code is returned.
	 */
	public int _barcodePrintQR(int BasicElementWidth, int SymbolType, int LanguageMode)
	{
		int nReturn = 0;
		byte[] command39 = new byte[6];
		LogManager.writeLog(LOG_LEVEL_DEBUG, "_barcodePrintQR---enter,parameter:" + BasicElementWidth + "--" + SymbolType + "--" + LanguageMode);
		
		if((BasicElementWidth < 1) || (BasicElementWidth > 10))
		{
			LogManager.writeLog(LOG_LEVEL_ERROR, "POSSBarcodeQR---parameter error,BasicElementWidth =" + String.valueOf(BasicElementWidth));
			return ERR_PARAM;
		}
		
		// An out-of-range SymbolType or LanguageMode returns ERR_PROCESSING, while a bad
		// BasicElementWidth returns ERR_PARAM.
		if((SymbolType < 0x01) || (SymbolType > 0x02))
		{
			LogManager.writeLog(LOG_LEVEL_ERROR, "POSSBarcodeQR---parameter error,SymbolType = " + String.valueOf(SymbolType));
			return ERR_PROCESSING;
		}
		
		if((LanguageMode < 0x00) || (LanguageMode > 0x01))
		{
			LogManager.writeLog(LOG_LEVEL_ERROR, "POSSBarcodeQR---parameter error,LanguageMode ="  + String.valueOf(LanguageMode));
			return ERR_PROCESSING;
		}

		Arrays.fill(command39, (byte)0X00);
		command39[0] = 0X1D;
		command39[1] = 0X6F;
		command39[2] = 0X00;
		command39[3] = (byte)BasicElementWidth;
		// LanguageMode is sent before SymbolType, the reverse of the parameter order.
		command39[4] = (byte)LanguageMode;
		command39[5] = (byte)SymbolType;
		
		nReturn = WriteBuffer(command39, 0, 6, WRITETIMEOUT);
		LogManager.writeLog(LOG_LEVEL_DEBUG, "_barcodePrintQR---out,nReturn = " + String.valueOf(nReturn));
		
		if(nReturn == 6)
		{
			return POS_SUCCESS;
		}
		else
		{
			return ERR_BARCODE_QR_SET_PARAM;
		}
		
	}

	/**
	*@param  BasicElementWidth          Barcode system, range 65 ~ 73
	*@param  DataLength                 Data size
	*@return if success, the correct code is returned; otherwise, the error code is returned.
	*/
	public int _barcodePrint1Dimension(int BasicElementWidth,  int DataLength){
		int nLength = 0;
		byte[] command42 = new byte[4];
		command42[0] = 0x1d;
	    command42[1] = 0x6b;
	    
	    LogManager.writeLog(LOG_LEVEL_DEBUG, "_barcodePrintDimension---enter,parameter:" + String.valueOf(BasicElementWidth) + "--" +String.valueOf(DataLength));
		if(BasicElementWidth < 65 || BasicElementWidth > 73 || DataLength < 0){
		  LogManager.writeLog(LOG_LEVEL_ERROR, "_barcodePrintDimension---parameter error,BarcodeType =" + String.valueOf(BasicElementWidth)+ ",DataLength=" + String.valueOf(DataLength));
		  return POSCommand.ERR_PARAM;
		}
		
		command42[2] = (byte)BasicElementWidth;
		// Only the low byte of DataLength is sent, so 300 becomes 44. Only this four-byte header
		// is written; the barcode data bytes are not sent here.
		command42[3] = (byte)DataLength;
		
		nLength = WriteBuffer(command42, 0, 4, WRITETIMEOUT);
		LogManager.writeLog(LOG_LEVEL_DEBUG, "_barcodePrintDimension---out,nReturn = " + String.valueOf(nLength));
		if(nLength == 4){
		  return POS_SUCCESS;
		}else{
		  return ERR_BARCODE_PRINT_1D;
		}
	}

	/**
	*@param  BasicElementWidth          Barcode system, range 75 ~ 78
	*@param  DataLength                 Data size
	*@return if success, the correct code is returned; otherwise, the error code is returned.
	*/
	public int _barcodePrint2Dimension(int BasicElementWidth,  int DataLength){
		int nLength = 0;
		byte[] command43 = new byte[4];
		command43[0] = 0x1d;
		command43[1] = 0x6b;
	    
	    LogManager.writeLog(LOG_LEVEL_DEBUG, "_barcodePrintDimension---enter,parameter:" + String.valueOf(BasicElementWidth) + "--" +String.valueOf(DataLength));
		if(BasicElementWidth < 75 || BasicElementWidth > 78 || DataLength < 0){
		  LogManager.writeLog(LOG_LEVEL_ERROR, "_barcodePrintDimension---parameter error,BarcodeType =" + String.valueOf(BasicElementWidth)+ ",DataLength=" + String.valueOf(DataLength));
		  return POSCommand.ERR_PARAM;
		}
		
		command43[2] = (byte)BasicElementWidth;
		// Same header layout as _barcodePrint1Dimension: only the low byte of DataLength, and no
		// data bytes sent here.
		command43[3] = (byte)DataLength;
		
		nLength = WriteBuffer(command43, 0, 4, WRITETIMEOUT);
		LogManager.writeLog(LOG_LEVEL_DEBUG, "_barcodePrintDimension---out,nReturn = " + String.valueOf(nLength));
		if(nLength == 4){
		   return POS_SUCCESS;
		}else{
		   return ERR_BARCODE_PRINT_2D;
		}
	}
	
	/**
	 * Introduction
	 * 		Error correction level, range 0 ~ 8
	 * Return int:
	 * 		If success, the correct code is returned; otherwise, the error code is returned.
	 */

	public int _barcodePrintPDF417CorrectionGrade(int CorrectionGrade)
	{
		int nReturn;
		byte[] command40 = new byte[3];
		
		command40[0] = 0x1d;
		command40[1] = 0x71;
		
		LogManager.writeLog(LOG_LEVEL_DEBUG, "_barcodePrintPDF417CorrectionGrade---enter,parameter:" + String.valueOf(CorrectionGrade));
		if((CorrectionGrade < 0x00) || (CorrectionGrade > 0X08))
		{
			LogManager.writeLog(LOG_LEVEL_ERROR, "_barcodePrintPDF417CorrectionGrade---parameter error,CorrectionGrade =" + String.valueOf(CorrectionGrade));
			return ERR_PARAM;
		}
		
		command40[2] = (byte)CorrectionGrade;
		nReturn = WriteBuffer(command40, 0, 3, WRITETIMEOUT);
		LogManager.writeLog(LOG_LEVEL_DEBUG, "_barcodePrintPDF417CorrectionGrade---out,nReturn = " + String.valueOf(nReturn));
		if(nReturn == 3)
		{
			return POS_SUCCESS;
		}		
		else
		{
			return ERR_BARCODE_PDF417_SELECT_CORRECTION_GRADE;
		}
	}

	/**
	*@param  AppearanceHeight           	bar code height        		range(1~10)
	*@param  AppearanceWidth            	bar code width         		range(1~100)
	*@param  RowNumber                  	row number                  range(3~90)
	*@param  ColNumber                  	col number                  range(1~30)
	*@param  Magnification              	bar size                 range(1~7)
	*@param  ratio                      	the ratio of w and b bars  range(2~25)
	*@return if success, the correct code is returned; otherwise, the error code is returned.
	*/
	public int _barcodePrintPDF417( int AppearanceHeight,  int AppearanceWidth,  int RowNumber,  int ColNumber,  int Magnification,  int ratio){
	   int nLength = 0;
	  
	   byte[] command69 = new byte[8];
	   
	   LogManager.writeLog(LOG_LEVEL_DEBUG, "_barcodePrintPDF417---enter,parameter:" +";AppearanceToHeight:"+ String.valueOf(AppearanceHeight) + ";AppearanceToWidth:"+ String.valueOf(AppearanceWidth) +
			                                                                   "RowsNumber:" + String.valueOf(RowNumber) + ";ColumnsNumber:" + String.valueOf(ColNumber) + ";Xsize:" + String.valueOf(Magnification) + ";LineHeight:" +  String.valueOf(ratio));
	   if(RowNumber < 3 || RowNumber > 90 || ColNumber < 1 || ColNumber > 30 ||
	      AppearanceHeight < 1 || AppearanceHeight > 10  || AppearanceWidth < 1 || AppearanceWidth > 100
	      || Magnification < 1 || Magnification > 7 || ratio < 2 || ratio > 25){
		   LogManager.writeLog(LOG_LEVEL_ERROR, "_barcodePrintPDF417---error,parameter:" +";AppearanceToHeight:"+ String.valueOf(AppearanceHeight) + ";AppearanceToWidth:"+ String.valueOf(AppearanceWidth) +
                "RowsNumber:" + String.valueOf(RowNumber) + ";ColumnsNumber:" + String.valueOf(ColNumber) + ";Xsize:" + String.valueOf(Magnification) + ";LineHeight:" +  String.valueOf(ratio));
		   return ERR_PARAM;
	   }
	   
	   Arrays.fill(command69, (byte)0X00);
	   
	   command69[0] = 0x1D;
	   command69[1] = 0x70;
	   command69[2] = (byte)AppearanceHeight;
	   command69[3] = (byte)AppearanceWidth;
	   command69[4] = (byte)RowNumber;
	   command69[5] = (byte)ColNumber;
	   command69[6] = (byte)Magnification;
	   command69[7] = (byte)ratio;
	   
	   nLength = WriteBuffer(command69, 0, 8, WRITETIMEOUT);
	   LogManager.writeLog(LOG_LEVEL_DEBUG, "_barcodePrintPDF417---out,nReturn = " + String.valueOf(nLength));
	   if(nLength == 8){
	      return POS_SUCCESS;
	   }else{
	      return ERR_BARCODE_PDF417_SET_SIZE;
	   }
	}

	/**
	 *Set GS1 DataBar parameters
	 *@param  ModuleWidth                range is [1~7]
	 *@param  PrintAreaWidth             range is [1~6]
	 *@param  ModulesNumberRow           range is [2~250]
	 *@param  RowNumber                  range is [1~10]
	 *@param  ModulesNumberCol           range is [1~10]
	 *@param  ColNumber                  range is [2~20]
	 *@param  Ratio                      range is [1~4]
	 *@param  modeFlag                   range is [0~1]
	 *@return if success, the correct code is returned; otherwise, the error code is returned.
	 */
	public int _barcodePrintGS1DataBar1Dimension( int ModuleWidth, int PrintAreaWidth, int ModulesNumberRow, int RowNumber, int ModulesNumberCol, int ColNumber,
	                                              int Ratio, int modeFlag){
	   int nLength = 0;
	  
	   byte[] command70 = new byte[10];
	   LogManager.writeLog(LOG_LEVEL_DEBUG, "_barcodePrintGS1DataBar1Dimension---enter,parameter:" + String.valueOf(ModuleWidth) + "--" + String.valueOf(PrintAreaWidth) + ModulesNumberRow + "--" + RowNumber + "--" +
	                                                                                                       ModulesNumberCol + "--" + ColNumber + "--" + Ratio + "--" + modeFlag);
	   if(ModuleWidth < 1 || ModuleWidth > 7 || PrintAreaWidth < 1 || PrintAreaWidth > 6 || ModulesNumberRow < 2 ||
	      ModulesNumberRow > 250 || RowNumber < 1 || RowNumber > 10 || ModulesNumberCol < 1 || ModulesNumberCol > 10 ||
		  ColNumber < 2 || ColNumber > 20 || Ratio < 1 || Ratio > 4 || modeFlag < 0 || modeFlag > 1){
		   LogManager.writeLog(LOG_LEVEL_ERROR, "_barcodePrintGS1DataBar1Dimension---error,parameter:" + String.valueOf(ModuleWidth) + "--" + String.valueOf(PrintAreaWidth) + ModulesNumberRow + "--" + RowNumber + "--" +
                                                                                                           ModulesNumberCol + "--" + ColNumber + "--" + Ratio + "--" + modeFlag);
		   return ERR_PARAM;
	   }
	   
	   Arrays.fill(command70, (byte)00);
	   
	   command70[0] = 0x1D;
	   command70[1] = 0x73;
	   command70[2] = (byte)ModuleWidth;
	   command70[3] = (byte)PrintAreaWidth;
	   command70[4] = (byte)ModulesNumberRow;
	   // Bytes 5 to 7 carry ColNumber, ModulesNumberCol and RowNumber, which differs from the
	   // parameter order.
	   command70[5] = (byte)ColNumber;
	   command70[6] = (byte)ModulesNumberCol;
	   command70[7] = (byte)RowNumber;
	   command70[8] = (byte)Ratio;
	   command70[9] = (byte)modeFlag;
	   
	   nLength = WriteBuffer(command70, 0, 10, WRITETIMEOUT);
	   LogManager.writeLog(LOG_LEVEL_DEBUG, "_barcodePrintGS1DataBar1Dimension---out,nReturn = " + String.valueOf(nLength));
	   if(nLength == 10){
	      return POS_SUCCESS;
	   }else{
	      return ERR_BARCODE_GS1DATABAR_SET_PARAM;
	   }
	}

	/**
	 * Introduction:
	 * 		Init the communication data record file
	 * parameter context Introduction:
	 * 		Context
	 * parameter Enable Introduction:
	 * 		0:		No record file 
	 *      1:      Record the communication data to the file
	 * parameter path Introduction:
	 * 		File path
	 * Return int:
	 * 		If success, the correct code is returned; otherwise, the error code is returned.
	 */	
	public int recordCommunicationData(Context context, int Enable, String path){
		// 1 starts recording and 0 stops it; the result is POS_SUCCESS either way.
		if(Enable == 1){
			RecordData.init(context, path);
		}else if(Enable == 0){
			RecordData.stop();
		}

		return POS_SUCCESS;
	}
	
	/**
	 * parameter ColorPrint Introduction:
	 * 		0 or 1, enter or exit the RGB color mode
	 * Return int:
	 * 		If success, the correct code is returned; otherwise, the error code is returned.
	 */
	public int _textEnterOrQuitColorPrint(int ColorPrint)
	{
		int nReturn = 0;
		byte[] command46 = new byte[3];
		command46[0] = (byte)0x1b;
		command46[1] = 0x72;
		
		LogManager.writeLog(LOG_LEVEL_DEBUG, "_textEnterOrQuitColorPrint---enter,parameter:" + ColorPrint);
		
		if((ColorPrint < 0) || (ColorPrint > 1))
		{
			LogManager.writeLog(LOG_LEVEL_ERROR, "_textEnterOrQuitColorPrint---parameter error,ColorPrint = " + ColorPrint);
			return ERR_PARAM;
		}
		
		command46[2] = (byte)ColorPrint;
		nReturn = WriteBuffer(command46, 0, 3, WRITETIMEOUT);
		LogManager.writeLog(LOG_LEVEL_DEBUG, "_textEnterOrQuitColorPrint---out,nReturn = " + String.valueOf(nReturn));
		
		if(nReturn == 3)
		{
			return POS_SUCCESS;
		}
		else
		{
			return ERR_TEXT_ENTER_QUIT_COLOR_PRINT;
		}
	}
		
	/**
	 * parameter Color Introduction:
	 * 		0: Select color 1
	 * 		1: Select color 2
	 * Return int:
	 * 		If success, the correct code is returned; otherwise, the error code is returned.
	 */	
	public int _textSetColorPrint(int Color)
	{
		int nReturn = 0;
		byte[] command45 = new byte[3];
		command45[0] = (byte)0x1b;
		command45[1] = (byte)0x43;
		
		LogManager.writeLog(LOG_LEVEL_DEBUG, "_textSetPrintColor---enter,parameter:" + Color);
		if((Color < 0x00) || (Color > 0x01))
		{
			LogManager.writeLog(LOG_LEVEL_ERROR, "_textSetPrintColor---parameter error,Color = " + Color);
			return ERR_PARAM;			
		}
		
		command45[2] = (byte)Color;
		
		nReturn = WriteBuffer(command45, 0, 3, WRITETIMEOUT);
		LogManager.writeLog(LOG_LEVEL_DEBUG, "_textSetPrintColor---out,nReturn = " + String.valueOf(nReturn));
		
		if(nReturn == 3)
		{
			return POS_SUCCESS;
		}
		else
		{
			return ERR_TEXT_SET_COLOR_PRINT;
		}
	}

	/**************************************************************************
	/* 
	/*                      POS printing image interface
	/* 
	/*************************************************************************/

	/**
	 * parameter Print_area_width Introduction:
	 *		Set the print area width, the unit is pixcel.
	 * parameter image Introduction:
	 *		The user-defined image
	 * Return Bitmap:
	 * 		The image scaled down to the print area width, or a copy of the image.
	 */
	public Bitmap _imageInitWithUIImage(Bitmap image, int Print_area_width)
	{
		m_Lock.lock();
		int origin_image_height = image.getHeight();
		int origin_image_width = image.getWidth();
		Bitmap scale_image = null;
		
		LogManager.writeLog(LOG_LEVEL_DEBUG, "_imageInitWithUIImage---enter,parameter:PrintAreaWidth=" + Print_area_width + "--image.getWidth()=" +image.getWidth());
		// Scales down only when the image is wider than the area; a width of 0 turns scaling off.
		// 800 x 600 into 576 gives 576 x 432.
		if((origin_image_width > Print_area_width) && (Print_area_width != 0))
		{
			// Height keeps the aspect ratio and is truncated by the int cast.
			double scale_height = (double)origin_image_height * (float)Print_area_width / origin_image_width;
			scale_image = Bitmap.createScaledBitmap(image, Print_area_width, (int)scale_height, false);
			LogManager.writeLog(LOG_LEVEL_DEBUG, "_imageInitWithUIImage---out,scale_image");
			m_Lock.unlock();
			return scale_image;
		}
		else
		{
			m_Lock.unlock();
			LogManager.writeLog(LOG_LEVEL_DEBUG, "_imageInitWithUIImage---out,image");
			// A copy at the same size, so the caller's bitmap is never the one recycled.
			scale_image = image.copy(image.getConfig(), false);
			return scale_image;
		}
	}
	
	/**
	 * Introduction:
	 *		Scale the image to the given width, keeping the aspect ratio
	 */
	public Bitmap _scaleImage(Bitmap image, int width)
	{
		int origin_image_width = image.getWidth();
		// Multiplying before dividing keeps integer precision: 800 x 600 scaled to width 576 gives
		// 600 * 576 / 800 = 432. A zero-width image throws ArithmeticException.
		return Bitmap.createScaledBitmap(image, width, image.getHeight() * width / origin_image_width, false);
	}

	/**
	 * Introduction:
	 *		Get the grey level of the pixcel
	 * parameter px Introduction:
	 *		The color to set grey value
	 * parameter scale_rate Introduction:
	 *		The scale rate
	 * Return int:
	 * 		The grey value, at most 255.
	 */
	public int _getGreyLevel(int px, float scale_rate)
	{  
		int rgb_sum, grey_value;
		float rgb_mean;
		// Alpha is ignored. An opaque mid grey 0xFF808080 sums to 384 and averages 128.
		rgb_sum = Color.red(px) + Color.green(px) + Color.blue(px);
		rgb_mean = (float)(rgb_sum / 3.0);
		grey_value = (int)(rgb_mean * scale_rate);
		// Only the top is clamped, which matters only when scale_rate is above 1; every caller
		// here passes 1.0.
		if(grey_value > 255)
			grey_value = 255;
		
		return grey_value;	
	}
	

	/**
	 * Introduction:
	 *		Convert image to the image format used for download
	 * parameter map Introduction:
	 *		The bitmap to convert
	 * parameter bytesbuf Introduction:
	 *		The placeholder data to used to receive the converted image
	 * Return int:
	 * 		If success, the correct ststus POS_SUCCESS returned; otherwise, the error code.
	 */
	public int _imageFormatConvertForDownload(Bitmap map, byte[] bytesbuf)
	{
		int image_height, image_width;
		int page_height;
		int MODULUS, DIVIDER;
		
		int h_index, w_index;
		int gradations, triggle_value;
		byte mask[] = new byte[] {(byte) 0x80, (byte)0x40, (byte)0x20, (byte)0x10, (byte)0x08, (byte)0x04, (byte)0x02, (byte)0x01};
		
		LogManager.writeLog(LOG_LEVEL_DEBUG, "_imageFormatConvertForDownload---enter");
		// A null bitmap returns before the lock is taken, so this path needs no unlock.
		if(null == map)
		{
			return ERR_PARAM;
		}
		
		m_Lock.lock();
		image_height = map.getHeight();
		image_width = map.getWidth();
		// A pixel becomes a dot only when its grey level is below 127, so a mid grey of 128 stays
		// blank.
		triggle_value = 127;
		
		MODULUS = 8;
		DIVIDER = 3;
		
		page_height = image_height + MODULUS - 1;
		// Rounds the height up to whole bytes: a 20-row image gives (20 + 7) >> 3 = 3 bytes per
		// column.
		page_height = page_height>>DIVIDER;    //bytes per column
	
		gradations = image_height - 1;
		// gradations starts at h_index and steps with it, so each row lands at its own bit
		// position; scanning bottom up gives the same result as top down.
		for(h_index = image_height - 1; h_index >= 0; h_index--, gradations--)
		{
			for(w_index = 0; w_index < image_width; w_index++)
			{
				if(_getGreyLevel(map.getPixel(w_index, h_index), (float)1.0) < triggle_value)
				{
					// Column-major layout: column w_index owns the page_height bytes starting at
					// w_index * page_height. Row r goes to byte r >> 3 of that column under mask[r
					// & 7], so the top row sits in the high bit. In a 20-row image, row 10 of
					// column 2 sets bit 0x20 of byte 2 * 3 + 1 = 7. The caller must pass a zeroed
					// buffer of at least width * page_height bytes, because bits are only ever
					// set.
					bytesbuf[w_index * page_height + (gradations >> 3)] |= mask[gradations & 7];
				}
			}
		}
		
		m_Lock.unlock();	
		LogManager.writeLog(LOG_LEVEL_DEBUG, "_imageFormatConvertForDownload---out");
		return POS_SUCCESS;
	}
	
	/**
	 * Introduction:
	 *		Convert image to the column format used for user-defined characters
	 * parameter map Introduction:
	 *		The bitmap to convert
	 * parameter bytesbuf Introduction:
	 *		Receives the converted data
	 * Return int:
	 * 		POS_SUCCESS
	 */
	public int _imageFormatConvertToUserDefinedData(Bitmap map, byte[] bytesbuf)
	{
		int image_height, image_width;
		int page_height;
		int h_index, w_index;
		byte mask[] = new byte[] {(byte) 0x80, (byte)0x40, (byte)0x20, (byte)0x10, (byte)0x08, (byte)0x04, (byte)0x02, (byte)0x01};
		
		m_Lock.lock();
		image_width = map.getWidth();
		image_height = map.getHeight();
		// Shifts bind looser than +, so this is ((h + 7) >> 3) << 3, the height rounded up to a
		// multiple of 8. 20 rows give 24, and page_height >> 3 = 3 bytes per column.
		page_height = image_height + 7 >> 3 << 3;
		
		for(w_index = 0; w_index < image_width; w_index++)
		{
			for(h_index = 0; h_index < image_height; h_index++)
			{
				if(_getGreyLevel(map.getPixel(w_index, h_index), (float)1.0) < 127)
				{
					// Same column-major layout as the download format, scanned top down. The
					// caller must pass a zeroed buffer of at least (page_height >> 3) * width
					// bytes.
					bytesbuf[(page_height >> 3) * w_index + (h_index >> 3)] |= mask[h_index & 7];
				}
			}
		}
		
		m_Lock.unlock();
		return POS_SUCCESS;
	}
	
	/**
	 * Introduction:
	 *		Downlaod the image to printer's RAM
	 * parameter logo Introduction:
	 *		The bitmap used to download
	 * parameter nID Introduction:
	 *		The id of this bitmap, set by user, max value is 7;
	 * Return int:
	 * 		If success, the correct code POS_SUCCESS returned; otherwise, the error code.
	 */
	public int _imageDownloadToPrinterRAM(Bitmap logo, int nID)
	{
		byte[] command48 = new byte[3];
		byte[] command47 = new byte[4];
		
		int nReturn;
		int image_height = 0;
		int image_width = 0;
		byte[] bytes = null;
		int array_length, trans_length, ok;
		int page_height, page_width;
		
		command47[0] = 0x1d;
		command47[1] = 0x2a;
		
		command48[0] = (byte)0x1d;
		command48[1] = 0x23;		
		LogManager.writeLog(LOG_LEVEL_DEBUG, "_imageDownloadToPrinterRAM---enter,parameter:" + "nID=" + String.valueOf(nID));
		if(((nID < 0) || (nID > 0X07)))
		{
			LogManager.writeLog(LOG_LEVEL_ERROR, "_imageDownloadToPrinterRAM --error,parameter,nID=" + String.valueOf(nID));
			return ERR_PARAM;
		}
		
		m_Lock.lock();
		image_height = logo.getHeight();
		image_width = logo.getWidth();
				
		// Heights of 0x7F0 and above are rejected before any byte is sent, and the lock is
		// released on this path.
		if(image_height >= 0x7F0)
		{
			m_Lock.unlock();
			LogManager.writeLog(LOG_LEVEL_ERROR, "_imageDownloadToPrinterRAM --error,parameter,image_height=" + String.valueOf(image_height));
			return ERR_PARAM;
		}
		
		page_height = image_height + 8 - 1;
		page_height = page_height>>3;

		page_width = image_width + 32 - 1;
		// Rounds the width up to a multiple of 32 dots: (w + 31) >> 3 with the low two bits
		// cleared, then times 8. A 100-dot image gives 131 >> 3 = 16, 16 & ~3 = 16, and 16 << 3 =
		// 128; a 96-dot image stays at 96.
		page_width = (page_width>>3&0xfffffffc)<<(3);
		
		// Each byte holds 8 vertical dots of one column, so the buffer size is columns times bytes
		// per column. A 100 x 20 image needs 128 x 3 = 384 bytes.
		array_length = page_height*page_width;
		bytes = new byte[array_length];
		Arrays.fill(bytes, (byte)0x00);
		
		// The buffer was just zero-filled; the converter only sets bits and never clears them.
		nReturn = _imageFormatConvertForDownload(logo, bytes);
		if(nReturn != POS_SUCCESS)
		{
			m_Lock.unlock();
			return ERR_IMAGE_DOWNLOAD_RAM;
		}
		
		// Order on the wire is GS # with the id, then the GS * header with width and height in
		// bytes, then the dot data. Each step runs only if the previous write sent its full
		// length.
		command48[2] = (byte)nID;
		ok = WriteBuffer(command48, 0, 3, WRITETIMEOUT);
		if(ok == 3)
		{
			// page_width is already a multiple of 32, so adding 7 leaves page_width >> 3
			// unchanged. The header gets the width in bytes: 128 dots give 16.
			page_width += 8 - 1;
			command47[2] = (byte)(page_width>>3 & 0x000000ff);
			// Heights are below 0x7F0, so page_height is at most (0x7EF + 7) >> 3 = 254 and fits
			// the single byte sent.
			command47[3] = (byte)(page_height & 0x000000ff);			
			ok = WriteBuffer(command47, 0, 4, WRITETIMEOUT);
			if(ok == 4)
			{
				trans_length = WriteBuffer(bytes, 0, array_length, WRITETIMEOUT);
				LogManager.writeLog(LOG_LEVEL_DEBUG, "_imageDownloadToPrinterRAM---out, nReturn=" + String.valueOf(trans_length));
				if(trans_length == array_length)
				{
					nReturn = POS_SUCCESS;
				}
				else
				{
					// After a short write the rest of the announced data is still written, so the
					// byte count matches the header. The call reports ERR_IMAGE_DOWNLOAD_RAM
					// regardless of how that second write goes.
					WriteBuffer(bytes, trans_length, array_length - trans_length, WRITETIMEOUT);
					nReturn = ERR_IMAGE_DOWNLOAD_RAM;
				}
			}
			else
			{
				nReturn = ERR_IMAGE_DOWNLOAD_RAM;
			}
		}
		else
		{
			nReturn = ERR_IMAGE_DOWNLOAD_RAM;
		}
		m_Lock.unlock();
		return nReturn;
	}
	
	/**
	 * Introduction:
	 *		Set the horizontal starting position and print an image stored in printer's RAM
	 * parameter nID Introduction:
	 *		The id of this image, range 0 ~ 7
	 * parameter nOrgx Introduction:
	 *		The horizontal starting position, range 0 ~ 65535
	 * parameter nMode Introduction:
	 *		Print mode, range 0 ~ 3
	 * Return int:
	 * 		If success, the correct code POS_SUCCESS returned; otherwise, the error code.
	 */
	public int _imagePrinterRAM(int nID, int nOrgx, int nMode)
	{
		int nReturn;
		LogManager.writeLog(LOG_LEVEL_DEBUG, "_imagePrinterRAM---enter,parameter" + String.valueOf(nID) + "--" + String.valueOf(nOrgx) + "--" + String.valueOf(nMode));
		if(((nID < 0) || (nID > 7)) || ((nOrgx < 0) || (nOrgx > 65535)) || ((nMode < 0) || (nMode > 3)))
		{
			LogManager.writeLog(LOG_LEVEL_ERROR, "_imagePrinterRAM---parameter error,nID =" + String.valueOf(nID) + ",nOrgx=" + String.valueOf(nOrgx) + ",nMode" + String.valueOf(nMode));
			return ERR_PARAM;
		}
		
		// Holding m_Lock keeps the position command and the print command together, relative to
		// other methods that take m_Lock.
		m_Lock.lock();
		nReturn = _standardModeSetHorStartingPosition(0, nOrgx);
		if(nReturn != POS_SUCCESS)
		{
			m_Lock.unlock();
			return nReturn;
		}
		
		nReturn = _imageRAMPrint(nID, nMode);
		m_Lock.unlock();
		LogManager.writeLog(LOG_LEVEL_DEBUG, "_imagePrinterRAM---out, nReturn=" + String.valueOf(nReturn));
		return nReturn;
	}

	/**
	 * Introduction:
	 *		Print image using printer's RAM
	 * parameter nID Introduction:
	 *		The id of this image, set by user, max value is 7;
	 * parameter nMode Introduction:
	 *		Print mode, range 0 ~ 3
	 * Return int:
	 * 		If success, the correct code POS_SUCCESS returned; otherwise, the error code.
	 */
	public int _imageRAMPrint(int nID, int nMode)
	{
		byte[] command49 = new byte[6];
		
		command49[0] = 0x1d;
		command49[1] = 0x23;
		
		command49[3] = 0x1d;
		command49[4] = 0x2f;	
		LogManager.writeLog(LOG_LEVEL_DEBUG, "_imageRAMPrint---enter,parameter" + String.valueOf(nID) + "--" + String.valueOf(nMode));
		if(((nID < 0x00) || (nID > 0X07)) || ((nMode < 0) || (nMode > 3)))
		{
			LogManager.writeLog(LOG_LEVEL_ERROR, "_imageRAMPrint---parameter error,ImageID =" + String.valueOf(nID) + ",Mode=" + String.valueOf(nMode));
			return ERR_PARAM;
		}
		
		command49[2] = (byte)nID;
		command49[5] = (byte)nMode;
		
		// GS # n and GS / m go out in one six-byte write. nID selects the image stored by
		// _imageDownloadToPrinterRAM.
		int ok = WriteBuffer(command49, 0, 6, WRITETIMEOUT);
		LogManager.writeLog(LOG_LEVEL_DEBUG, "_imageRAMPrint---out, nReturn=" + String.valueOf(ok));
		
		if(ok == 6)
		{
			return POS_SUCCESS;
		}
		else
		{
			return ERR_IMAGE_RAM_PRINT;
		}
	}

	/**
	 * Introduction:
	 *		Print image using printer's FLASH
	 * parameter nID Introduction:
	 *		The id of this image, range 0 ~ 255;
	 * parameter nMode Introduction:
	 *		Print mode
	 * return int:
	 * 		If success, the correct code POS_SUCCESS returned; otherwise, the error code.
	 */
	public int _imageFlashPrint(int nID, int nMode)
	{
		byte[] command50 = new byte[4];
		
		command50[0] = 0x1c;
		command50[1] = 0x70;	
		LogManager.writeLog(LOG_LEVEL_DEBUG, "_imageFlashPrint --enter,parameter:" + String.valueOf(nID) + "--" + String.valueOf(nMode));
		if((nID < 0x00) || (nID > 0xFF))
		{
			LogManager.writeLog(LOG_LEVEL_ERROR, "_imageFlashPrint --parameter error,parameter:nID= " + String.valueOf(nID));
			return ERR_PARAM;
		}
		
		command50[2] = (byte)nID;
		// nMode has no range check; only its low byte is sent.
		command50[3] = (byte)nMode;
		
		int ok = WriteBuffer(command50, 0, 4, WRITETIMEOUT);
		LogManager.writeLog(LOG_LEVEL_DEBUG, "_imagePrinterRAM---out,nReturn =" + String.valueOf(ok));
		
		if(ok == 4)
		{
			return POS_SUCCESS;
		}
		else
		{
			return ERR_IMAGE_FLASH_PRINT;
		}
	}
	

	/**
	 * Introduction:
	 *		Download bit images to printer's flash
	 * parameter logos_num Introduction:
	 *		The number of bitmaps, range 0 ~ 255;
	 * parameter logo Introduction:
	 *		The array contains the bitmaps
	 * Return int:
	 * 		If success, the correct code POS_SUCCESS returned; otherwise, the error code.
	 */
	public int _imageDownloadToPrinterFlash(int logos_num, Bitmap[] logo)
	{
		byte[] command6 = new byte[3];
		byte[] command5 = new byte[4];
		
		int k;
		
		int nReturn;
		int image_height = 0;
		int image_width = 0;
		byte[] bytes = null;
		int array_length, trans_length;
		int page_height, page_width;
			
		LogManager.writeLog(LOG_LEVEL_DEBUG, "_imageDownloadToPrinterFlash---enter,parameter,image_num=" + String.valueOf(logos_num));
		if((logos_num < 0) || (logos_num > 0XFF))
		{			
			return ERR_PARAM;
		}
		
		m_Lock.lock();
		command6[0] = 0x1c;
		command6[1] = 0x71;
		// All images share one count that is sent first. With logos_num 0 only this header is
		// written. logo must hold at least logos_num bitmaps.
		command6[2] = (byte)logos_num;
		
		if(WriteBuffer(command6, 0, 3, WRITETIMEOUT) != 3)
		{
			m_Lock.unlock();
			return ERR_PROCESSING;
		}
		
		for(k = 0; k < logos_num; k++)
		{
			image_height = logo[k].getHeight();
			image_width = logo[k].getWidth();
			
			// A too-tall image aborts the loop after the count and any earlier images have already
			// been sent.
			if(image_height >= 0x7F0)
			{
				LogManager.writeLog(LOG_LEVEL_ERROR, "_imageDownloadToPrinterFlash --error,parameter,image_height=" + String.valueOf(image_height));
				m_Lock.unlock();
				return ERR_PARAM;
			}
			
			page_height = image_height + 8 - 1;
			page_height = page_height>>3;

			page_width = image_width + 32 - 1;
			page_width = (page_width>>3&0xfffffffc)<<(3);
			
			array_length = page_height*page_width;
			bytes = new byte[array_length];
			Arrays.fill(bytes, (byte)0x00);
			
			nReturn = _imageFormatConvertForDownload(logo[k], bytes);
			if(nReturn != POS_SUCCESS)
			{
				m_Lock.unlock();
				return nReturn;
			}
			
			// page_width is a multiple of 32, so the added 7 leaves page_width >> 3 unchanged.
			page_width += 8 - 1;
			//width in bytes and height in bytes, low byte first
			command5[0] = (byte)(page_width>>3 & 0x000000ff);
			command5[1] = (byte)(page_width>>3>>8 & 0x000000ff);
			command5[2] = (byte)(page_height & 0x000000ff);
			command5[3] = (byte)(page_height>>8 & 0x000000ff);

			if(WriteBuffer(command5, 0, 4, WRITETIMEOUT) != 4)
			{
				m_Lock.unlock();
				return ERR_IMAGE_DOWNLOAD_FLASH;
			}
			
			trans_length = WriteBuffer(bytes, 0, array_length, WRITETIMEOUT);
			if(trans_length == array_length)
			{
				nReturn = POS_SUCCESS;
			}
			else
			{
				// The unsent tail is still written, but the call reports ERR_IMAGE_DOWNLOAD_FLASH.
				WriteBuffer(bytes, trans_length, array_length - trans_length, WRITETIMEOUT);
				m_Lock.unlock();
				return ERR_IMAGE_DOWNLOAD_FLASH;
			}
		}
		
		m_Lock.unlock();	
		LogManager.writeLog(LOG_LEVEL_DEBUG, "_imagePrinterRAM---out");
		return POS_SUCCESS;		
	}
	

	/**
	 * Introduction:
	 *		Print a bit image slice by slice in standard mode
	 * parameter logo Introduction:
	 *		picture
	 * parameter SingleDoubleFlag Introduction:
	 *		0---SingleDensity 8-dot mode
	 *		1---DoubleDensity 8-dot mode
	 *		32---SingleDensity 24-dot mode
	 *		33---DoubleDensity 24-dot mode
	 * parameter StartHorPos Introduction:
	 *		The horizontal starting position
	 * Return int:
	 * 		If success, the correct code POS_SUCCESS returned; otherwise, the error code.
	 */
	public int _imageDownLoadAndPrint(Bitmap logo, int SingleDoubleFlag, int StartHorPos)
	{
		byte[] bytes = null;
		int image_height,image_width;
		int page_height, page_width, data_length, last_row;
		int k, w_index, row;
		
		byte[] printModel = new byte[]{(byte)0x80,(byte)0x40,(byte)0x20,(byte)0x10,(byte)0x08,(byte)0x04,(byte)0x02,(byte)0x01};
		//line space set to the slice height
		byte[] n_feed_n1= new byte[]{(byte)0x1b,(byte)0x33, 0};
		byte[] image_ctr = new byte[]{(byte)0x1b,(byte)0x2a, 0, 0, 0};
		//line space 2
		byte[] n_feed_2= new byte[]{(byte)0x1b,0x32};
		//line feed
		byte[] n_next_line = new byte[]{(byte)0x0a};
		
		int slice_height;//total 8/ 24
		
		LogManager.writeLog(LOG_LEVEL_DEBUG, "_imageDownLoadAndPrint---enter,parameter,SingleDoubleFlag=" + String.valueOf(SingleDoubleFlag) + ",StartHorPos" + String.valueOf(StartHorPos));

		m_Lock.lock();
		image_height = logo.getHeight();
		image_width = logo.getWidth();

		// Only 0, 1, 0x20 and 0x21 are accepted. The flag goes unchanged into the ESC * mode byte
		// and picks 8- or 24-dot slices. Any other value returns ERR_PROCESSING, not ERR_PARAM.
		if(SingleDoubleFlag == 0x00) {//SingleDensity 8-dot mode
			image_ctr[2] = 0x00;
			slice_height = 8;
		} else if(SingleDoubleFlag == 0x01) {//DoubleDensity 8-dot mode
			image_ctr[2] = 0x01;
			slice_height = 8;
		} else if(SingleDoubleFlag == 0x20) {//SingleDensity 24-dot mode
			image_ctr[2] = 0x20;
			slice_height = 24;
		} else if(SingleDoubleFlag == 0x21) {//DoubleDensity 24-dot mode
			image_ctr[2] = 0x21;
			slice_height = 24;
		} else {
			LogManager.writeLog(LOG_LEVEL_ERROR, "_imageDownLoadAndPrint---error,parameter,SingleDoubleFlag=" + String.valueOf(SingleDoubleFlag));
			m_Lock.unlock();
			return ERR_PROCESSING;
		}
		// Line spacing equals the slice height, so each line feed after a slice moves the paper
		// down by exactly one slice.
		n_feed_n1[2] = (byte)slice_height;

		//bytes per dot row, the width is rounded up to 32 dots
		page_width = (image_width + 31)/32*4;
		// Rounded up to whole slices: 50 rows with 24-dot slices give 72, so the loop runs three
		// times.
		page_height = (image_height + slice_height - 1)/slice_height*slice_height;
		
		// The ESC * header carries the dot count page_width * 8, low byte then high byte: 16 bytes
		// give 128, sent as 0x80, 0x00.
		image_ctr[3]=(byte)((page_width<<3) & 0x000000ff);		
		image_ctr[4]=(byte)((page_width<<3) >> 8);

		// Each slice sends slice_height / 8 bytes per column for page_width * 8 columns. In 24-dot
		// mode that is 16 * 24 = 384 bytes, i.e. 128 columns of 3 bytes.
		data_length = page_width*slice_height;
		bytes = new byte[data_length];
		Arrays.fill(bytes, (byte)0x00);
		
		if(WriteBuffer(n_feed_n1, 0, 3, WRITETIMEOUT) != 3)
		{
			m_Lock.unlock();
			return ERR_IMAGE_DOWNLOAD_AND_PRINT;
		}
		
		for(k = 0; k < page_height; k += slice_height)
		{
			// The horizontal position and the ESC * header are sent again for every slice. A
			// failure of either aborts with the lock released.
			if(_standardModeSetHorStartingPosition(0, StartHorPos) != POS_SUCCESS || WriteBuffer(image_ctr, 0, 5, WRITETIMEOUT) != 5)
			{
				m_Lock.unlock();
				return ERR_IMAGE_DOWNLOAD_AND_PRINT;
			}
			
			// Bits are only OR-ed in, so the buffer must be cleared before each slice.
			Arrays.fill(bytes, (byte)0);
			//the last slice may cover fewer rows than the slice height
			last_row = (k + slice_height <= image_height) ? slice_height - 1 : image_height % slice_height - 1;

			for(w_index = 0; w_index < image_width; w_index++)
			{
				for(row = last_row; row >= 0; row--)
				{
					// Byte (slice_height >> 3) * w_index + (row >> 3) gets bit printModel[row &
					// 7]. In 24-dot mode, row 9 of column 5 sets 0x40 of byte 3 * 5 + 1 = 16.
					if(_getGreyLevel(logo.getPixel(w_index, k + row), (float) 1.0) < 127)
						bytes[(slice_height >> 3) * w_index + (row >> 3)] |= printModel[row & 7];
				}
			}
			
			if(WriteBuffer(bytes, 0, data_length, WRITETIMEOUT) != data_length)
			{
				m_Lock.unlock();
				return ERR_IMAGE_DOWNLOAD_AND_PRINT;
			}
			WriteBuffer(n_next_line, 0, 1, WRITETIMEOUT);
		}
		
		//Restore line spacing
		WriteBuffer(n_feed_2, 0, 2, WRITETIMEOUT);
		m_Lock.unlock();
		LogManager.writeLog(LOG_LEVEL_DEBUG, "_imageDownLoadAndPrint---out");
		return POS_SUCCESS;
	}
	

	/**
	 * Introduction:
	 *		Print the raster image in standard mode
	 * parameter logo Introduction:
	 *		picture
	 * Return int:
	 * 		If success, the correct code POS_SUCCESS returned; otherwise, the error code.
	 */
	public int _imageStandardModeRasterPrint(Bitmap logo)
	{
		int image_height, image_width;
		int width_bit,width_byte;
		int w,h;
		int ok;			
		
		byte nBuffer[] = {0x1B,0x40,0X1D,0X44,0X01};		
		byte DataTransEnd[] = {0X15,0X01};	
		byte DataEnd[] = new byte[3];
		byte DataHead[] = new byte[2];
		// The third byte stays 0, so DataEnd is sent as 1D 44 00. nBuffer sends the same two bytes
		// with 01 before the rows.
		DataEnd[0]=0x1D;
		DataEnd[1]=0x44;
		
		byte[] command1 = new byte[]{(byte)0x80,(byte)0x40,(byte)0x20,(byte)0x10,(byte)0x08,(byte)0x04,(byte)0x02,(byte)0x01};
		
		LogManager.writeLog(LOG_LEVEL_DEBUG, "_imageStandardModeRasterPrint---enter");
		m_Lock.lock();
		image_height = logo.getHeight();
		image_width = logo.getWidth();
		// Rejected only when both height and width exceed 0x7F0; a single large side passes.
		if((image_height > 0X7F0) && (image_width > 0X7F0))
		{
			m_Lock.unlock();
			return ERR_PARAM;
		}

		// Bytes per row are rounded up, and width_bit is the pixel count of a partial last byte.
		// 100 dots give 13 bytes, with 4 pixels in the last one.
		width_byte = (image_width + 7)>>3;
		width_bit = image_width&0x07;
		DataHead[0]=0x16;
		DataHead[1]= (byte)width_byte;
		
		// nBuffer starts with 1B 40, the same bytes _systemReset sends, so the printer is
		// initialized before the raster rows.
		ok = WriteBuffer(nBuffer, 0, nBuffer.length, WRITETIMEOUT);
		if(ok != nBuffer.length)
		{
			m_Lock.unlock();
			return ERR_IMAGE_STANDARD_MODE_RASTER_PRINT;
		}
		
				
		byte[] myBuf = new byte[width_byte];
		// Each row is framed as 2 head bytes, the row bytes and 2 end bytes. A 100 x 50 image
		// needs (13 + 4) * 50 = 850 bytes, all sent in one write.
		int myCount = (width_byte + 2 + 2) * image_height;
		byte[] m_pSendBuf = new byte[myCount];

		myCount=0;
		for(h = 0;h < image_height;h++)
		{
			System.arraycopy(DataHead, 0, m_pSendBuf, myCount, 2);
			myCount+=2;
			Arrays.fill(myBuf, (byte)0x00);

			for(w = 0; w < width_byte; w++)
			{
				int myBitCnt;
				//the last byte holds only the remaining pixels when the width is not a multiple of 8
				myBitCnt = ((w == (width_byte-1)) && (width_bit != 0))?width_bit:8;
				// Limiting the last byte to width_bit keeps x below the image width; getPixel
				// would throw beyond it.
				for(int b = 0; b < myBitCnt; b++)
				{						
					if(_getGreyLevel(logo.getPixel(w * 8 + b, h), (float) 1) < 0x7F)
						myBuf[w] |= command1[b];
				}
			}
			System.arraycopy(myBuf, 0, m_pSendBuf, myCount, width_byte);
			myCount+=width_byte;
			System.arraycopy(DataTransEnd, 0, m_pSendBuf, myCount, 2);
			myCount+=2;
		}
		
		ok = WriteBuffer(m_pSendBuf, 0, m_pSendBuf.length, WRITETIMEOUT);
		
		if(ok != m_pSendBuf.length)
		{
			// On a short write the remaining bytes and the end command are still sent, but the
			// result is ERR_IMAGE_STANDARD_MODE_RASTER_PRINT.
			WriteBuffer(m_pSendBuf, ok, m_pSendBuf.length - ok, WRITETIMEOUT);							
			//Send failure
			WriteBuffer(DataEnd, 0, DataEnd.length, WRITETIMEOUT);
			m_Lock.unlock();
			return ERR_IMAGE_STANDARD_MODE_RASTER_PRINT;
		}
		
		ok = WriteBuffer(DataEnd, 0, DataEnd.length, WRITETIMEOUT);
		if(ok != 3)
		{
			//Send failure
			m_Lock.unlock();
			return ERR_IMAGE_STANDARD_MODE_RASTER_PRINT;		
		}
		else
		{
			m_Lock.unlock();
			LogManager.writeLog(LOG_LEVEL_DEBUG, "_imageStandardModeRasterPrint---out");
			return POS_SUCCESS;
		}
	}

	/**
	 * Introduction:
	 *		 Draw the string onto a bitmap with a serif typeface
	 * parameter strPrintTemp Introduction:
	 *		The string to print
	 * parameter nWidth Introduction:
	 *		Half of the text size, range 1 ~ 200
	 * parameter alLineNumber Introduction:
	 *		The typeface style, range 1 ~ 5
	 * Return Bitmap:
	 *		The drawn bitmap, or null for invalid parameters.
	 */
	public Bitmap _createRasterBitmap(String strPrintTemp, int nWidth, int alLineNumber)
	{
		int height = 0;
		if((alLineNumber < 1 || alLineNumber > 5) || (nWidth < 1 || nWidth > 200) )
		{
			return null;
		}

		m_Lock.lock();
	  	Typeface font;
	  	Layout layout;
	  	Paint paint = new Paint();
	    paint.setStyle(Paint.Style.FILL);
	    paint.setColor(Color.BLACK); 
	    paint.setAntiAlias(true);
	    
	  	try
	  	{  
	  		// alLineNumber is passed as the Typeface style argument. The catch falls back to the
	  		// default family with the same style.
	  		font = Typeface.create( Typeface.SERIF, alLineNumber );
	   	}
	  	catch(Exception e)
	  	{  
	    	font = Typeface.create( Typeface.DEFAULT, alLineNumber );  
	  	}
	    
	    paint.setTypeface(font);
	   	    
	    // Text size is twice nWidth: 12 gives 24.
	    paint.setTextSize(nWidth * 2);
	    paint.setLinearText(true);
	    TextPaint tp=new TextPaint(paint); 	    
	    tp.setLinearText(true); 	    
	    
	    // layout.getWidth() returns this 576, so the bitmap is always 576 wide whatever the text
	    // length.
	    layout=new StaticLayout(strPrintTemp,tp,576, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F,false);//lines are broken at 576 dots
	    height =  layout.getHeight();
	    
	    Bitmap bm = Bitmap.createBitmap(layout.getWidth(),height,Bitmap.Config.RGB_565);      
	    Canvas canvas = new Canvas(bm);
	    // The white background goes down first, so pixels the text does not touch read as grey 255
	    // and print blank.
	    canvas.drawColor(Color.WHITE);
	    canvas.translate(0 , 0);
	    layout.draw(canvas);
	    m_Lock.unlock();
	    
	    return bm;
 	}

	/**
	 * Introduction
	 * 		Define user-defined characters
	 * Parameter:   [in] FontType: character font type 1,2,3
	 *		        [in] FontHeight: range 1 ~ 48
	 *				[in] FirstCode: User defined code beginning, range 32 ~ 127
	 *              [in] LastCode: User defined code end, range 32 ~ 127
	 *              [in] data: one bitmap per character
	 *	[data stream] ESC & FontType FirstCode Lastcode FontHeight FontDate...
	 */
	public int _textUserDefinedCharacterDefine(int FontType, int FontHeight, int FirstCode, int LastCode, Bitmap[] data)
	{
		int nReturn;
		int k, char_num, data_length;
		byte[] bytes = null;
		byte[] command52 = new byte[6];
		command52[0] = 0x1b;
		command52[1] = 0x26;
		
		LogManager.writeLog(LOG_LEVEL_DEBUG, "_textUserDefinedCharacterDefine---enter,parameter:" + FontType + "--" + FontHeight + "--" + FirstCode + "--" + LastCode);
		if((FontType < 1 || FontType > 3) || (FontHeight < 1 || FontHeight > 48) || (FirstCode < 32 || FirstCode > 127) || (LastCode < 32 || LastCode > 127) || (FirstCode > LastCode))
		{
			return ERR_PARAM;
		}
		
		m_Lock.lock();
		command52[2] = (byte)FontType;
		command52[3] = (byte)FirstCode;
		command52[4] = (byte)LastCode;
		command52[5] = (byte)FontHeight;
		
		// Only the first five bytes are sent here. Byte 5, FontHeight, is sent again before each
		// character's data.
		if(WriteBuffer(command52, 0, 5, WRITETIMEOUT) != 5)
		{
			m_Lock.unlock();
			return ERR_TEXT_FONT_USER_DEFINED;
		}
		
		// One bitmap per code: FirstCode 65 and LastCode 70 need data[0] ~ data[5]. data must hold
		// at least that many, and FontHeight is not compared with the bitmap heights.
		char_num = LastCode - FirstCode + 1;
		for(k = 0; k < char_num; k++)
		{
			// Bytes per column times columns: a 12 x 24 bitmap needs ((24 + 7) >> 3) * 12 = 36
			// bytes.
			data_length = ((data[k].getHeight() + 7) >> 3) * data[k].getWidth();
			bytes = new byte[data_length];
			Arrays.fill(bytes, (byte)0x00);
			
			if(WriteBuffer(command52, 5, 1, WRITETIMEOUT) != 1)
			{
				m_Lock.unlock();
				return ERR_TEXT_FONT_USER_DEFINED;
			}
			
			nReturn = _imageFormatConvertToUserDefinedData(data[k], bytes);
			if(nReturn != POS_SUCCESS)
			{
				m_Lock.unlock();
				return nReturn;
			}
			
			if(WriteBuffer(bytes, 0, data_length, WRITETIMEOUT) != data_length)
			{
				m_Lock.unlock();
				return ERR_TEXT_FONT_USER_DEFINED;
			}
		}
		
		LogManager.writeLog(LOG_LEVEL_DEBUG, "_textUserDefinedCharacterDefine---out,nReturn = 1000");
		m_Lock.unlock();
		return POS_SUCCESS;
	}

	/**
	 * Introduction Cancel user-defined characters
	 *Parameter   [in] charcode The character to be cancelled, range 32 ~ 127
*/
	public int _textUserDefinedCharacterCancel(int charcode)
	{
		int nReturn;
		byte[] command53 = new byte[3];
		command53[0] = 0x1b;
		command53[1] = 0x3f;
		LogManager.writeLog(LOG_LEVEL_DEBUG, "_textUserDefinedCharacterCancel---enter,parameter:" + charcode);
		
		if((charcode < 32) || (charcode > 127))
		{
			LogManager.writeLog(LOG_LEVEL_ERROR, "_textUserDefinedCharacterCancel---parameter error,CharCode = " + charcode);
			return ERR_PARAM;
		}
		
		command53[2] = (byte)charcode;
		nReturn = WriteBuffer(command53, 0, 3, WRITETIMEOUT);
		LogManager.writeLog(LOG_LEVEL_DEBUG, "_textUserDefinedCharacterCancel---out,nReturn = " + String.valueOf(nReturn));
		
		if(nReturn == 3)
		{
			return POS_SUCCESS;
		}
		else
		{
			return ERR_TEXT_FONT_USER_DEFINED_CANCEL;
		}
	}
	
	/**
	 * Introduction Enable or cancel user-defined characters
	 *Parameter   [in] Enable 0 or 1
*/
	public int _textUserDefinedCharacterEnable(int Enable)
	{
		int nReturn;
		byte[] command54 = new byte[3];
		command54[0] = 0x1b;
		command54[1] = 0x25;
		LogManager.writeLog(LOG_LEVEL_DEBUG, "_textUserDefinedCharacterEnable---enter,parameter:" + Enable);
		
		if((Enable < 0) || (Enable > 1))
		{
			LogManager.writeLog(LOG_LEVEL_ERROR, "_textUserDefinedCharacterEnable---parameter error,ColorPrint = " + Enable);
			return ERR_PARAM;
		}
		
		command54[2] = (byte)Enable;
		nReturn = WriteBuffer(command54, 0, 3, WRITETIMEOUT);
		LogManager.writeLog(LOG_LEVEL_DEBUG, "_textUserDefinedCharacterEnable---out,nReturn = " + String.valueOf(nReturn));
		
		if(nReturn == 3)
		{
			return POS_SUCCESS;
		}
		else
		{
			return ERR_TEXT_FONT_USER_DEFINED_ENABLE;
		}
	}


	/**************************************************************************
	/*
	/*                           Communication transfer
	/*
	/*************************************************************************/
	public int _systemDownloadFile(String file, int port)
	{
		int nReturn;
		Log.d(LOG_TAG, "_systemDownloadFile---enter,parameter:" + file);
		LogManager.writeLog(LOG_LEVEL_DEBUG, "_systemDownloadFile---enter,parameter:" + file);
		FileInputStream fis = null;
		int file_size = 0;
		
		// Every return below releases m_Lock itself; there is no finally block.
		m_Lock.lock();
		try
		{
			fis = new FileInputStream(file);
		}
		catch(FileNotFoundException e1)
		{
			e1.printStackTrace();
			m_Lock.unlock();
			return ERR_PARAM;
		}
		
		try
		{
			file_size = fis.available();
			Log.d(LOG_TAG, "_systemDownloadFile---into,file_size =" + file_size);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			m_Lock.unlock();
			return ERR_PARAM;
		}
				
		// Larger files are sent in 1 MiB chunks through one reused buffer: 3,000,000 bytes give 2
		// full chunks and a remainder of 902,848.
		if(file_size > 1024*1024)
		{
			byte[] bytes = new byte[1024*1024];
			Arrays.fill(bytes, (byte)0x00);
			
			int list_num = file_size /(1024*1024);
			int rem = file_size % (1024*1024);
			int i = 0;
			
			for(i = 0; i<list_num; i++)
			{
				try
				{
					nReturn = fis.read(bytes, 0, 1024*1024);
				}
				catch (IOException e)
				{
					e.printStackTrace();
					m_Lock.unlock();
					return ERR_COMMUNICATE;
				}
				// A short read counts as failure and is not retried.
				if(nReturn != 1024*1024)
				{
					m_Lock.unlock();
					return ERR_COMMUNICATE;
				}
				nReturn = WriteBuffer(bytes, 0, 1024*1024, WRITETIMEOUT);
				if(nReturn != 1024*1024)
				{
					m_Lock.unlock();
					return ERR_COMMUNICATE;
				}
			}
			
			if(rem != 0)
			{
				try
				{
					nReturn = fis.read(bytes, 0, rem);
				}
				catch (IOException e)
				{
					e.printStackTrace();
					m_Lock.unlock();
					return ERR_COMMUNICATE;
				}
				if(nReturn != rem)
				{
					m_Lock.unlock();
					return ERR_COMMUNICATE;
				}
				nReturn = WriteBuffer(bytes, 0, rem, WRITETIMEOUT);
				if(nReturn != rem)
				{
					m_Lock.unlock();
					return ERR_COMMUNICATE;
				}	
			}
		}
		else
		{
			// Files up to 1 MiB are read and written in one call. An empty file gives size 0, and
			// WriteBuffer returns 0 for it, which matches and counts as success.
			byte[] bytes = null;
			int size = 0;
			try
			{
				size = fis.available();
				bytes = new byte[size];
				nReturn = fis.read(bytes);
			}
			catch (IOException e)
			{
				e.printStackTrace();
				m_Lock.unlock();
				return ERR_COMMUNICATE;
			}
			nReturn = WriteBuffer(bytes, 0, size, WRITETIMEOUT);
			if(nReturn != size)
			{
				m_Lock.unlock();
				return ERR_COMMUNICATE;
			}
		}
		m_Lock.unlock();
		Log.d(LOG_TAG, "_systemDownloadFile---out,write_size =" + file_size);
		return POS_SUCCESS;
	}
}
