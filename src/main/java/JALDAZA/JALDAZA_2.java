/*
 * Exposes a receipt-printer API on top of a POSCommand object: each public method logs its entry
 * and exit through LogManager, checks argument ranges where it defines them, issues one or more
 * POSCommand calls and returns one of the POS_SUCCESS or ERR_* codes. Methods that send several
 * commands in a row hold the instance's ReentrantLock for the whole sequence and stop at the first
 * step that does not return POS_SUCCESS. Barcode methods encode their text as GB18030, send a
 * header that announces the byte count, then write exactly that many raw bytes with WriteBuffer.
 * The latest result is kept in the shared error_code field. An instance must be built with a
 * POSInterfaceAPI, or have pos_command assigned, before any printer method is called.
 */
package JALDAZA;

import POSAPI.POSInterfaceAPI;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * POS SDK 接口
 */
public class JALDAZA_2
{
    /**
     * Tag for the android.util.Log calls that the barcode methods make alongside their LogManager
     * traces.
     */
    private static final String LOG_TAG = "SNBC_POS";
    /**
     * Level strings passed as the first argument of LogManager.writeLog: D marks entry and exit
     * traces, E marks rejected parameters.
     */
    private static final String D = "D";
    private static final String E = "E";


    /**端口配置**/
    public static final int FIRSTPORT = 1;		//第一设备
    /**
     * Device selectors; no method in this class reads them.
     */
    public static final int SECONDPORT = 2;		//第二设备

    /**
     * Switch values compared against the type argument of LogTrace and recordCommunicationData.
     */
    public static final int RECORD_LOG = 1;		//记录命令日志
    public static final int NO_RECODE_LOG = 0;   //不记录命令日志

    /**
     * Passed as the timeout argument of every WriteBuffer call, which sends raw text and barcode
     * data after the command headers.
     */
    public static final int WRITETIMEOUT = 90000;	//写数据超时时间


    //文字对齐方式
    public static final int TextAlignmentLeft = 0;
    /**
     * Alignment values listed as the inputs of textStandardModeAlignment, which passes its
     * argument to POSCommand unchanged.
     */
    public static final int TextAlignmentCenter = 1;
    public static final int TextAlignmentRight = 2;
    //旋转方式
    public static final int RotatePrintNormal = 0;
    /**
     * Rotation values listed as the inputs of textStandardModeRotate, which passes its argument on
     * unchanged.
     */
    public static final int RotatePrintR90 = 1;
    public static final int RotatePrint180 = 2;
    public static final int RotatePrintL90 = 3;

    //切纸类型
    public static final int CutPartImmdediately = 0x01;		//立即半切
    /**
     * Cutter codes; systemCutPaper passes both of its arguments to POSCommand without comparing
     * them with these values.
     */
    public static final int CutPartAfterFeed = 0x42;			//退纸后半切
    public static final int CutFullImmdediately = 0x00;		//立即全切


    //纸张类型
    public static final int PaperTypeCoutinuous = 0;
    /**
     * Paper types accepted by systemSelectPaperType, which passes its argument on unchanged.
     */
    public static final int PaperTypeMarked = 1;
    public static final int PaperTypeWhiteMarked = 2;

    //文字样式
    public static final int FontStyleUnderlineOneDotThick = 128;		//下划线1点粗
    /**
     * Each style is a single bit, so styles combine by addition or OR, for example 8 + 1024 = 1032
     * for bold reversed text; textSelectFont splits the sum into the bits 256, 512, 1024, 2048 of
     * the high byte and 8, 128 of the low byte.
     */
    public static final int FontStyleUpsideDown = 512;				//文字上下颠倒打印
    public static final int FontStyleUnderlineTwoDotThick = 256;		//下划线2点粗
    public static final int FontStyleReverse = 1024;					//反白打印
    public static final int FontStyleSmooth = 2048;					//圆角打印
    public static final int FontStyleNormal = 0; 					//正常字型
    public static final int FontStyleBold = 8;						//加粗

    //字型
    public static final int FontTypeStandardASCII = 0;				//标准ASCII字型
    /**
     * The chosen font type goes to textSelectFont, which also passes it to the underline command,
     * and is the first argument of textUserDefinedCharacterDefine.
     */
    public static final int FontTypeCompressedASCII = 1;				//压缩ASCII
    public static final int FontTypeUserDefined = 2;					//用户自定义
    public static final int FontTypeChinese = 3;          //汉字字型

    //字符集
    public static final int CharacterSetUSA = 0;             //USA
    /**
     * Character set numbers for textSelectCharSetAndCodePage, which sends the value unchanged
     * before the code page.
     */
    public static final int CharacterSetFrance = 1;          //France
    public static final int CharacterSetGermany = 2;         //Germany
    public static final int CharacterSetUK = 3;              //UK
    public static final int CharacterSetDenmark_I = 4;       //Denmark_I
    public static final int CharacterSetSweden = 5;          //Sweden
    public static final int CharacterSetItaly = 6;           //Italy
    public static final int CharacterSetSpain_I = 7;         //Spain_I
    public static final int CharacterSetJapan = 8;           //Japan
    public static final int CharacterSetNorway = 9;          //Norway
    public static final int CharacterSetDenmark_II = 10;     //Denmark_II
    public static final int CharacterSetSpain_II = 11;       //Spain_II
    public static final int CharacterSetLatin_America = 12;  //Latin_America
    public static final int CharacterSetKorea = 13;          //korea

    //条码类型
    public static final int BarcodeUPC_A = 0x41;			//UPC-A
    /**
     * These nine codes run consecutively from 0x41 to 0x49 (65 to 73), so barcodePrint1Dimension
     * rejects any other type with one range test before applying its per-type length rules.
     */
    public static final int BarcodeUPC_E = 0x42;			//UPC-E
    public static final int BarcodeJAN13orEAN13 = 0x43;	//JAN13(EAN13)
    public static final int BarcodeJAN8orEAN8 = 0x44;	//JAN8(EAN8)
    public static final int BarcodeCODE39 = 0x45;		//CODE39
    public static final int BarcodeITF = 0x46;			//ITF
    public static final int BarcodeCODABAR = 0x47;		//CODABAR
    public static final int BarcodeCODE93 = 0x48;		//CODE93
    public static final int BarcodeCODE128 = 0x49;		//CODE128

    /**
     * Mode values for systemSelectPrintMode, forwarded unchanged.
     */
    public static final int PRINT_MODE_STANDARD = 0x00;
    public static final int PRINT_MODE_PAGE = 0x01;
    //POS SDK 返回错误码
    public static final int POS_SUCCESS						= 1000;	//接口执行成功
    /**
     * POSCommand results are compared against POS_SUCCESS; ERR_PARAM is returned when arguments
     * fail a range or length check before anything is sent, ERR_PROCESSING when an image
     * conversion fails or WriteBuffer reports a short write.
     */
    public static final int ERR_PROCESSING					= 1001;	//接口执行失败
    public static final int ERR_PARAM						= 1002;	//接口参数错误


    /**
     * Result of the latest printer call, overwritten by each method that reaches POSCommand;
     * methods that reject their arguments early return without changing it.
     */
    private int error_code = 0;
    /**
     * Per-instance lock held across multi-command sequences such as margin plus width or barcode
     * settings plus data, so that another thread's locked sequence on this instance cannot insert
     * its bytes in between; each path releases it before returning.
     */
    private Lock m_Lock = new ReentrantLock();
    /**
     * Stays null after the no-argument constructor; every printer method calls through it, so it
     * must be set before use.
     */
    public POSCommand pos_command = null;

    /**
     * 初始化POSSDK_2 对象
     */
    public JALDAZA_2()
    {
    }

    public JALDAZA_2(POSInterfaceAPI pt_Object)
    {
        // Builds the command layer over the supplied interface object, which carries the bytes to
        // the device.
        pos_command = new POSCommand(pt_Object);
    }

    /**
     * 启动/关闭记录发送、接收的原始命令的功能
     *
     * @param type      0：不记录命令日志 1：记录命令日志 默认不记录日志
     * @param pszPath	日志保存路径
     * @return
     */
    public int LogTrace(Context pt_Context, int type, String pszPath)
    {
        // RECORD_LOG starts logging and NO_RECODE_LOG stops it. Any other value does nothing and
        // still returns POS_SUCCESS.
        if (type == RECORD_LOG) {
            LogManager.init(pt_Context, pszPath);
        } else if (type == NO_RECODE_LOG) {
            LogManager.stop();
        }

        return POS_SUCCESS;
    }

    /**
     * 记录与设备通讯的数据。 启动/关闭记录发送、接收的原始命令的功能 默认不记录日志
     *
     * @param type
     *            操作命令： RECORD_LOG、NO_RECODE_LOG
     * @return
     */
    public int recordCommunicationData(Context pt_Context, int type,
                                       String pszPath)
    {
        // RECORD_LOG starts communication recording and NO_RECODE_LOG stops it. Other values have
        // no effect and still report success.
        if (type == RECORD_LOG)
        {
            RecordData.init(pt_Context, pszPath);
        }
        else if (type == NO_RECODE_LOG)
        {
            RecordData.stop();
        }

        return POS_SUCCESS;
    }

    /**
     * 标准模式下左边距和打印区域宽度的设定
     *
     * @param atrrLeftMargin
     *            0-65535
     * @param atrrDistance
     *            0-65535
     * @return
     */
    public int standardModeSetPrintAreaWidth(int atrrLeftMargin,
                                             int atrrDistance)
    {
        // Trace of both arguments written before validation, so even rejected calls appear in the
        // log.
        LogManager.writeLog(D, "standardModeSetPrintAreaWidth---enter,parameter:" + atrrLeftMargin
                + "--" + atrrDistance);

        // Both values must fit 0 to 65535; a value of 70000 for either returns ERR_PARAM and sends
        // no command.
        if (atrrLeftMargin < 0 || atrrLeftMargin > 65535 || atrrDistance < 0
                || atrrDistance > 65535)
        {
            return ERR_PARAM;
        }
        else
        {
            // The lock keeps the margin and width commands together.
            m_Lock.lock();
            // The left margin is sent first; if it fails, the width command is skipped and the
            // margin's error code is returned.
            error_code = pos_command._standardModeSeLeftMargin(atrrLeftMargin);
            if (error_code != POS_SUCCESS)
            {
                m_Lock.unlock();
                return error_code;
            }

            // The width result becomes the method's result.
            error_code = pos_command._standardModeSetPrintAreaWidth(atrrDistance);

            m_Lock.unlock();
            LogManager.writeLog(D, "standardModeSetPrintAreaWidth---out,error_code = " + error_code);
            return error_code;
        }
    }


    /**
     * 进纸
     * @param atrrLine
     *            进纸行数 1-255
     * @return
     */
    public int systemFeedLine(int atrrLine)
    {
        LogManager.writeLog(D, "systemFeedLine --enter,parameter:" + atrrLine);
        // Only 1 to 255 lines are accepted; 0 or 256 returns ERR_PARAM without feeding.
        if (atrrLine > 0 && atrrLine <= 255)
        {
            m_Lock.lock();
            // One feed command per line: a request for 3 lines makes three calls, and error_code
            // ends up holding the result of the last one.
            for(int i=0;i<atrrLine;i++)
            {
                error_code = pos_command._systemFeedLine();
            }
            m_Lock.unlock();
            LogManager.writeLog(D, "systemFeedLine --out,error_code=" + error_code);
            return error_code;
        }
        else
        {
            return ERR_PARAM;
        }
    }

    /**
     * 设定文字打印时列间隔和行间隔的设定
     *
     * @param atrrColumnSpacing
     *            0-255
     * @param atrrRowSpacing
     *            0-255
     * @return
     */
    public int textSetCharacterSpace(int atrrColumnSpacing, int atrrRowSpacing, int unit)
    {
        LogManager.writeLog(D, "textSetCharacterSpace --enter,parameter:" + atrrColumnSpacing
                + "--" + atrrRowSpacing + "--" + unit);

        // A single command, so no lock is taken; the three values go to POSCommand as given.
        error_code = pos_command._textSetCharacterSpace(atrrColumnSpacing, atrrRowSpacing, unit);
        LogManager.writeLog(D, "textSetCharacterSpace --out,error_code=" + error_code);
        return error_code;
    }

    /**
     * 打印文本
     * @param venderCommand   打印的文本
     * @return
     */
    public int textPrint(byte[] venderCommand, int bytesOfBuffer)
    {
        LogManager.writeLog(D, "textPrint --enter");
        // A null array or negative count returns ERR_PROCESSING without writing; a count of 0
        // passes and writes nothing.
        if(venderCommand!=null&&bytesOfBuffer>=0)
        {
            // Writes the first bytesOfBuffer bytes from offset 0; the call succeeds only when
            // WriteBuffer returns exactly that count, so 20 requested and 15 written gives
            // ERR_PROCESSING.
            if (pos_command.WriteBuffer(venderCommand, 0, bytesOfBuffer, WRITETIMEOUT) == bytesOfBuffer)
                error_code = POS_SUCCESS;
            else
                error_code = ERR_PROCESSING;
            LogManager.writeLog(D, "textPrint --out,error_code=" + error_code);
            return error_code;
        }
        else
        {
            return ERR_PROCESSING;
        }
    }

    /**
     * 页模式打印并返回标准模式
     *
     * @return
     */
    public int pageModePrint()
    {
        LogManager.writeLog(D, "pageModePrint---enter");

        // One command prints the page buffer, with no lock and no argument check.
        error_code = pos_command._pageModePrint();

        LogManager.writeLog(D, "pageModePrint---out,error_code = " + error_code);

        return error_code;
    }

    /**
     * 页模式下起始位置的设定
     *
     * @param atrrHorizontalMoving
     * @param atrrVerticalMoving
     * @return
     */
    public int pageModeSetStartingPosition(int atrrHorizontalMoving, int atrrVerticalMoving)
    {
        LogManager.writeLog(D, "pageModeSetStartingPosition---enter,parameter:"
                + atrrHorizontalMoving + "--" + atrrVerticalMoving);

        // The lock keeps the horizontal and vertical position commands together.
        m_Lock.lock();

        // Horizontal movement reuses the standard-mode horizontal position command with 0 as its
        // first argument; if it fails, the vertical command is not sent.
        error_code = pos_command._standardModeSetHorStartingPosition(0, atrrHorizontalMoving);
        if (error_code != POS_SUCCESS)
        {
            m_Lock.unlock();
            return error_code;
        }

        // Vertical movement uses the page-mode vertical command, again with 0 as first argument.
        error_code = pos_command._pageModeSetVerStartingPosition(0, atrrVerticalMoving);

        m_Lock.unlock();

        LogManager.writeLog(D, "pageModeSetStartingPosition---out,error_code = " + error_code);

        return error_code;
    }

    /**
     * 参照原点和水平起始位置的设定
     *
     * @param atrrStartPosition
     *            0-65535
     * @return
     */
    public int standardModeSetStartingPosition(int atrrStartPosition)
    {
        LogManager.writeLog(D, "standardModeSetStartingPosition---enter,parameter:"
                + atrrStartPosition);

        // Same horizontal position command as pageModeSetStartingPosition, sent alone and without
        // the lock; the documented 0 to 65535 range is not tested here.
        error_code = pos_command._standardModeSetHorStartingPosition(0, atrrStartPosition);

        LogManager.writeLog(D, "standardModeSetStartingPosition---out,error_code = " + error_code);

        return error_code;
    }


    /**
     * 图片打印
     *
     * @param bmp_img
     *              已经加载好
     * @param x
     *            0-65535
     * @param y
     *            0-65535
     * @param targetWidth
     *            0 或 64-65535
     * @return
     */
    public int imageStandardModePrint(Bitmap bmp_img, int x, int y,
                                      int targetWidth)
    {
        // Accepted widths are 0 or 64 to 65535: 32 returns ERR_PARAM, while 0 and 384 pass; the
        // check runs before the entry log, so rejected calls leave no trace.
        if ((targetWidth >= 64 || targetWidth == 0) && targetWidth <= 65535)
        {
            LogManager.writeLog(D, "imagePrint --enter,parameter:" + x + "--" + y
                    + "--" + targetWidth);

            m_Lock.lock();
            Bitmap pt_Bitmap = null;

            // The caller's bitmap is converted into a printable bitmap according to targetWidth; a
            // null result ends the call with ERR_PROCESSING.
            pt_Bitmap = pos_command._imageInitWithUIImage(bmp_img, targetWidth);

            if(pt_Bitmap==null)
            {
                m_Lock.unlock();
                return ERR_PROCESSING;
            }
            // The converted image is downloaded and printed at the given x and y.
            error_code = pos_command._imageDownLoadAndPrint(pt_Bitmap, x, y);

            // The converted bitmap is recycled once sent, releasing its pixel memory before the
            // lock is dropped.
            pt_Bitmap.recycle();

            m_Lock.unlock();
            LogManager.writeLog(D, "imagePrint --out,error_code=" + error_code);
            return error_code;
        }
        return ERR_PARAM;
    }


    /**
     * 标准模式下光栅位图打印
     *
     * @param bmp_img
     *          已经加载好
     * @param targetWidth
     *            图片展示宽度 0 或 64-2040
     * @return
     */
    public int  imageStandardModeRasterPrint(Bitmap bmp_img,int targetWidth)
    {
        LogManager.writeLog(D, "imageStandardModeRasterPrint --enter,parameter:" + targetWidth);

        // Here the upper bound is 2040 rather than 65535: 2048 returns ERR_PARAM, while 0 and 576
        // pass.
        if ((targetWidth >= 64 || targetWidth == 0) && targetWidth <= 2040)
        {

            m_Lock.lock();
            Bitmap pt_Bitmap = null;

            // Same conversion step as imageStandardModePrint; a null result returns ERR_PROCESSING
            // after releasing the lock.
            pt_Bitmap = pos_command._imageInitWithUIImage(bmp_img, targetWidth);

            if(pt_Bitmap==null)
            {
                m_Lock.unlock();
                return ERR_PROCESSING;
            }
            // The raster command takes only the converted bitmap, without a position.
            error_code = pos_command._imageStandardModeRasterPrint(pt_Bitmap);
            pt_Bitmap.recycle();

            m_Lock.unlock();

            LogManager.writeLog(D, "imageStandardModeRasterPrint --out,error_code=" + error_code);

            return error_code;
        }
        else
        {
            return ERR_PARAM;
        }
    }

    /**
     * 切纸
     *
     * @param atrrCutterType
     * @param atrrCutterType1
     * @return
     */
    public int systemCutPaper(int atrrCutterType, int atrrCutterType1)
    {
        LogManager.writeLog(D, "systemCutPaper --enter,parameter:" + atrrCutterType + "--" + atrrCutterType1);

        // Both cutter arguments are forwarded in one command, without lock or range check.
        error_code = pos_command._systemCutPaper(atrrCutterType, atrrCutterType1);

        LogManager.writeLog(D, "systemCutPaper --out,error_code=" + error_code);


        return error_code;
    }

    public int	cashdrawerOpen(int iPinNumber, int iOnTime, int iOffTime)
    {
        LogManager.writeLog(D, "cashdrawerOpen --enter,parameter:" + iPinNumber + "--" + iOnTime + "--" + iOffTime);

        // Pin number and on/off times are forwarded unchanged in one command.
        error_code = pos_command._cashdrawerOpen(iPinNumber, iOnTime, iOffTime);
        LogManager.writeLog(D, "cashdrawerOpen --out,error_code=" + error_code);

        return error_code;
    }

    /**
     * 从文件创建光栅Bitmap对象
     *
     * @param filename
     * @param imageWidth
     * @param imageHeigth
     * @return
     */
    public Bitmap imageCreateRasterBitmap(String filename, int imageWidth, int imageHeigth)
    {
        LogManager.writeLog(D, "createRasterBitmap --enter,parameter:" + filename + "--" + imageWidth + "--" + imageHeigth);
        Bitmap pt_Bitmap = null;

        // Delegates the file load to POSCommand and returns its bitmap to the caller; no lock is
        // taken and error_code is not updated.
        pt_Bitmap = pos_command._createRasterBitmap(filename, imageWidth, imageHeigth);
        LogManager.writeLog(D, "createRasterBitmap --out,error_code=" + error_code);
        return pt_Bitmap;
    }

    /**
     * 下载图片到打印机RAM
     *
     * @param index
     *          图片索引
     * @param bmp
     *          图片对象
     * @param targetWidth
     *            图片展示宽度
     * @return
     */
    public int imageDownloadToPrinterRAM(int index, Bitmap bmp, int targetWidth)
    {
        LogManager.writeLog(D, "imageDownloadToPrinterRAM --enter,parameter:" + index + "--" + targetWidth);
        m_Lock.lock();
        // The image is converted under the lock exactly as for printing, then stored on the
        // printer under index rather than printed.
        Bitmap pt_Bitmap = pos_command._imageInitWithUIImage(bmp, targetWidth);

        if(pt_Bitmap==null)
        {
            m_Lock.unlock();
            return ERR_PROCESSING;
        }
        // The converted bitmap is recycled after the download, whatever its result.
        error_code = pos_command._imageDownloadToPrinterRAM(pt_Bitmap, index);

        pt_Bitmap.recycle();

        m_Lock.unlock();
        LogManager.writeLog(D, "imageDownloadToPrinterRAM --out,error_code=" + error_code);
        return error_code;
    }

    /**
     * 保存图片集合到打印机闪存
     *
     * @param size
     *            图片数量
     * @param bitmap
     *          图片数据集合
     * @param targetWidth
     *            图片展示宽度
     * @return
     */
    public int imageDownloadToPrinterFlash(int size, Bitmap bitmap[], int targetWidth)
    {
        // The holding array is sized by size, so bitmap must have at least size entries; size 0
        // downloads an empty set, and a negative size makes the array creation throw
        // NegativeArraySizeException.
        Bitmap pt_Bitmap[] = new Bitmap[size];
        LogManager.writeLog(D, "imageDownloadToPrinterFlash --enter,parameter:" + size + "--" + targetWidth);
        m_Lock.lock();
        Bitmap pt_BitmapReturn = null;
        for(int i=0;i<size;i++)
        {
            // Every image is converted before anything is sent; the first conversion that returns
            // null ends the call with ERR_PROCESSING and no download.
            pt_BitmapReturn = pos_command._imageInitWithUIImage(bitmap[i], targetWidth);

            if(pt_BitmapReturn==null)
            {
                m_Lock.unlock();
                return ERR_PROCESSING;
            }
            pt_Bitmap[i] = pt_BitmapReturn;
        }
        // All converted images go to the printer in one call, in array order.
        error_code = pos_command._imageDownloadToPrinterFlash(size, pt_Bitmap);

        // Each converted bitmap is recycled after the download, whatever its result.
        for(int i=0;i<size;i++)
        {
            pt_Bitmap[i].recycle();
        }
        m_Lock.unlock();
        LogManager.writeLog(D, "imageDownloadToPrinterFlash --out,error_code=" + error_code);
        return error_code;
    }

    /**
     * 临时打印一张图片
     *
     * @param atrrIndex			图片索引
     * @param atrrEnablePrintMode 图片打印方式
     * @return
     */
    public int imageRAMPrint(int atrrIndex, int atrrEnablePrintMode)
    {
        LogManager.writeLog(D, "imageRAMPrint --enter,parameter:" + atrrIndex + "--" + atrrEnablePrintMode);
        // Prints a RAM image chosen by index, forwarding the print mode unchanged.
        error_code = pos_command._imageRAMPrint(atrrIndex, atrrEnablePrintMode);
        LogManager.writeLog(D, "imageRAMPrint --out,error_code=" + error_code);

        return error_code;
    }

    /**
     * 打印一张flash里保存的图片
     *
     * @param atrrIndex		  图片索引
     * @param atrrEnablePrintMode 图片打印方式
     * @return
     */
    public int imageFlashPrint(int atrrIndex, int atrrEnablePrintMode)
    {
        LogManager.writeLog(D, "imageFlashPrint --enter,parameter:" + atrrIndex + "--" + atrrEnablePrintMode);
        // Same as imageRAMPrint but for an image stored in flash.
        error_code = pos_command._imageFlashPrint(atrrIndex, atrrEnablePrintMode);
        LogManager.writeLog(D, "imageFlashPrint --out,error_code=" + error_code);

        return error_code;
    }


    /**
     * 清除页模式缓存里的数据
     *
     * @return
     */
    public int pageModeClearBuffer() {
        // Single command, with neither logging nor lock.
        error_code = pos_command._pageModeClearBuffer();
        return error_code;
    }


    /**
     * 设置页模式参数
     *
     * @param atrrHorStart
     *            0-65535
     * @param atrrVerStart
     *            0-65535
     * @param atrrPrintAreaWidth
     *            0-65535
     * @param nPrintAreaHeight
     *            0-65535
     * @param nDirection
     *            0-3
     * @return
     */
    public int pageModeSetPrintArea(int	atrrHorStart, int	atrrVerStart,
                                    int	atrrPrintAreaWidth, int	nPrintAreaHeight,
                                    int	nDirection)
    {
        LogManager.writeLog(D, "pageModeSetPrintArea---enter,parameter:" + atrrHorStart + "--" + atrrVerStart
                + "--" + atrrPrintAreaWidth + "--" + nPrintAreaHeight  + "--" + nDirection);

        // Each of the four coordinates must fit 0 to 65535 and the direction 0 to 3; any failure
        // returns ERR_PARAM before the lock is taken.
        if(atrrHorStart<0||atrrHorStart>65535||atrrVerStart<0||atrrVerStart>65535||atrrPrintAreaWidth<0||atrrPrintAreaWidth>65535
                ||nPrintAreaHeight<0||nPrintAreaHeight>65535||nDirection<0||nDirection>3)
        {
            return ERR_PARAM;
        }
        else
        {
            m_Lock.lock();

            // The area is set before the direction; if the area command fails, the direction is
            // not sent.
            error_code = pos_command._pageModeSetPrintArea(atrrHorStart, atrrVerStart, atrrPrintAreaWidth, nPrintAreaHeight);
            if (error_code != POS_SUCCESS)
            {
                m_Lock.unlock();
                LogManager.writeLog(D, "pageModeSetPrintArea---out,error_code = " + error_code);
                return error_code;
            }

            // The direction result becomes the method's result.
            error_code = pos_command._pageModeSetPrintDirection(nDirection);

            m_Lock.unlock();
            LogManager.writeLog(D, "pageModeSetPrintArea---out,error_code = " + error_code);

            return error_code;
        }

    }


    /**
     * 打印条码
     *
     * @param venderCommand
     *            条码信息
     * @param bytesOfBuffer
     *            条码长度
     * @param nType
     *            条码类型 65-73
     * @param nWidthX
     *            2-6
     * @param nHeight
     *            1-255
     * @param nHriFontType
     *            0-标准型 1-压缩型
     * @param nHriFontPosition
     *            0-不打印 1-上方 2-下方 3-上下都打印
     * @return
     */
    public int barcodePrint1Dimension(String venderCommand, int bytesOfBuffer, int nType,
                                      int nWidthX, int nHeight, int nHriFontType, int nHriFontPosition) {
        // Trace of every argument but nHriFontPosition, written before validation.
        LogManager.writeLog(D, "_barcodePrint1Dimension---parameter error, nType:"+nType+
                " nWidthX:"+nWidthX+
                " nHeight:"+nHeight+
                " nHriFontType:"+nHriFontType+
                " nBytesOfBuffer:"+bytesOfBuffer );

        // bytesOfBuffer is a byte count and must be at least 1 for every type before the per-type
        // limits below apply.
        if((nType < BarcodeUPC_A || nType > BarcodeCODE128) ||
                (nWidthX < 2 || nWidthX > 6) ||
                (nHeight < 1 || nHeight > 255) ||
                (nHriFontType < 0 || nHriFontType > 1) ||
                (nHriFontPosition < 0 || nHriFontPosition > 3)||
                (bytesOfBuffer < 1))
        {
            // Rejected arguments are reported both to the Android log and to LogManager at level
            // E.
            Log.e(LOG_TAG, "_barcodePrint1Dimension---parameter error, nType:"+nType+
                    " nWidthX:"+nWidthX+
                    " nHeight:"+nHeight+
                    " nHriFontType:"+nHriFontType+
                    " nBytesOfBuffer:"+bytesOfBuffer );

            LogManager.writeLog(E, "_barcodePrint1Dimension---parameter error, nType:"+nType+
                    " nWidthX:"+nWidthX+
                    " nHeight:"+nHeight+
                    " nHriFontType:"+nHriFontType+
                    " nBytesOfBuffer:"+bytesOfBuffer );

            return ERR_PARAM;
        }
        else
        {
            // Per-type byte counts: UPC-A and UPC-E 11 or 12, EAN13 12 or 13, EAN8 7 or 8, CODE39,
            // CODABAR and CODE93 1 to 255, ITF 1 to 255 and even, CODE128 2 to 255.
            if(nType == BarcodeUPC_A){
                if(bytesOfBuffer <  11 || bytesOfBuffer > 12){
                    return ERR_PARAM;
                }
            }
            else if(nType == BarcodeUPC_E){
                if(bytesOfBuffer <  11 || bytesOfBuffer > 12){
                    return ERR_PARAM;
                }
            }
            else if(nType == BarcodeJAN13orEAN13){
                if(bytesOfBuffer <  12 || bytesOfBuffer > 13){
                    return ERR_PARAM;
                }
            }
            else if(nType == BarcodeJAN8orEAN8){
                if(bytesOfBuffer <  7 || bytesOfBuffer > 8){
                    return ERR_PARAM;
                }
            }
            else if(nType == BarcodeCODE39){
                if(bytesOfBuffer <  1 || bytesOfBuffer > 255){
                    return ERR_PARAM;
                }
            }
            else if(nType == BarcodeITF){
                // ITF needs an even count: 14 passes, 13 returns ERR_PARAM.
                if(bytesOfBuffer <  1 || bytesOfBuffer > 255 || (0 != bytesOfBuffer %2)){
                    return ERR_PARAM;
                }
            }
            else if(nType == BarcodeCODABAR){
                if(bytesOfBuffer <  1 || bytesOfBuffer > 255){
                    return ERR_PARAM;
                }
            }
            else if(nType == BarcodeCODE93){
                if(bytesOfBuffer <  1 || bytesOfBuffer > 255){
                    return ERR_PARAM;
                }
            }
            else if(nType == BarcodeCODE128){
                if(bytesOfBuffer <  2 || bytesOfBuffer > 255){
                    return ERR_PARAM;
                }
            }

            byte buffer[] = null;
            try {
                // GB18030 encodes ASCII characters as one byte each and Chinese characters as two
                // or more, so bytesOfBuffer counts encoded bytes, not characters.
                buffer = venderCommand.getBytes("GB18030");
            } catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }

            // The encoded text must hold at least bytesOfBuffer bytes; longer text is cut, so
            // "1234567890123" with bytesOfBuffer 12 as UPC-A sends only "123456789012".
            if (buffer.length < bytesOfBuffer) {
                return ERR_PARAM;
            } else {
                m_Lock.lock();

                // Module width, height, HRI font and HRI position are sent in that order under the
                // lock; the first step that fails releases the lock and returns its code.
                int nRet = pos_command._barcodeSetModuleWidth(nWidthX);
                if (nRet != POS_SUCCESS) {
                    m_Lock.unlock();
                    return nRet;
                }

                nRet = pos_command._barcodeSelectBarcodeHeight(nHeight);
                if (nRet != POS_SUCCESS) {
                    m_Lock.unlock();
                    return nRet;
                }

                nRet = pos_command._barcodeSelectHriFontType(nHriFontType);
                if (nRet != POS_SUCCESS) {
                    m_Lock.unlock();
                    return nRet;
                }

                nRet = pos_command._barcodeSetHriFontPosition(nHriFontPosition);
                if (nRet != POS_SUCCESS) {
                    m_Lock.unlock();
                    return nRet;
                }

                // The header carries the type and byte count, so exactly bytesOfBuffer data bytes
                // must follow it before any other command.
                nRet = pos_command._barcodePrint1Dimension(nType, bytesOfBuffer);
                if (nRet != POS_SUCCESS) {
                    m_Lock.unlock();
                    return nRet;
                }

                // Success requires WriteBuffer to report the full count; a shorter write gives
                // ERR_PROCESSING.
                if (pos_command.WriteBuffer(buffer, 0, bytesOfBuffer, WRITETIMEOUT) == bytesOfBuffer) {
                    error_code = POS_SUCCESS;
                } else {
                    error_code = ERR_PROCESSING;
                }

                m_Lock.unlock();
                Log.d(LOG_TAG, "_barcodePrint1Dimension---out,error_code =" + error_code);
                LogManager.writeLog(D, "_barcodePrint1Dimension---out,error_code =" + error_code);

                return error_code;
            }
        }
    }

    /**
     * 打印PDF417二维条码
     *
     * @return
     */
    public int barcodePrintPDF417(String pszBuffer,//条码信息
                                  int DataLength,//条码字节数
                                  int AppearanceToHeight,			//pdf417高度
                                  int AppearanceToWidth,			//pdf417宽度
                                  int RowsNumber,					//pdf417行
                                  int ColumnsNumber,				//pdf417列
                                  int Xsize,						//条形码宽度
                                  int LineHeight, 					//条形码高度
                                  int nCorrectGrade)				//纠错
    {
        LogManager.writeLog(D, "barcodePrintPDF417---enter,parameter:pszBuffer:"+pszBuffer+
                ";DataLength:"+DataLength+
                ";AppearanceToHeight:"+AppearanceToHeight+
                ";AppearanceToWidth:"+AppearanceToWidth+
                ";RowsNumber:"+RowsNumber+
                ";ColumnsNumber:"+ColumnsNumber+
                ";Xsize:"+Xsize+
                ";LineHeight:"+LineHeight+
                ";nCorrectGrade:"+nCorrectGrade);
        // A DataLength below 1 or an empty string returns ERR_PARAM; the symbol size and shape
        // values are not range-checked here.
        if(DataLength<1||pszBuffer.length()<=0)
        {
            return ERR_PARAM;
        }
        else
        {
            byte buffer[] = null;
            try
            {
                // Encoded as GB18030, so DataLength counts bytes, not characters.
                buffer = pszBuffer.getBytes("GB18030");
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }
            // Encoded text shorter than DataLength is rejected; longer text is cut to its first
            // DataLength bytes.
            if(buffer.length<DataLength)
            {
                return ERR_PARAM;
            }
            else
            {
                m_Lock.lock();
                // The correction grade goes first; its failure is reported as ERR_PROCESSING
                // rather than the code POSCommand returned.
                if (pos_command._barcodePrintPDF417CorrectionGrade(nCorrectGrade) != POS_SUCCESS)
                {
                    m_Lock.unlock();
                    return ERR_PROCESSING;
                }

                // The six shape values are forwarded as given; a failure here is returned with its
                // own code.
                error_code = pos_command._barcodePrintPDF417(
                        AppearanceToHeight,
                        AppearanceToWidth,
                        RowsNumber,
                        ColumnsNumber,
                        Xsize,
                        LineHeight);
                if (error_code != POS_SUCCESS)
                {
                    m_Lock.unlock();
                    return error_code;
                }
                // 75-PDF417
                error_code = pos_command._barcodePrint2Dimension(75, DataLength);
                if (error_code != POS_SUCCESS)
                {
                    m_Lock.unlock();
                    return error_code;
                }

                //print data
                if (pos_command.WriteBuffer(buffer, 0, DataLength, WRITETIMEOUT) == DataLength)
                    error_code = POS_SUCCESS;
                else
                    error_code = ERR_PROCESSING;

                m_Lock.unlock();
                LogManager.writeLog(D, "barcodePrintPDF417---out,error_code = " + error_code);
                return error_code;
            }
        }
    }

    /**
     * 打印QRCODE二维码
     *
     * @param pszInfo		条码信息
     * @param nBytesOfBuffer条码长度
     * @param nOrgx			X轴位置
     * @param BasicElementWidth	二维码宽度
     * @param SymbolType	   QR码的符号类型:Symbol_Model1,  Symbol_Model2
     * @param iLanguageMode	 码种模式 QR码数据输入模式
     * @return
     */
    public int barcodePrintQR(String pszInfo,//二维码信息
                              int nBytesOfBuffer,//条码长度,
                              int nOrgx,//X轴位置,
                              int BasicElementWidth,//二维码宽度
                              int SymbolType, 		//QR码的符号类型:Symbol_Model1,  Symbol_Model2
                              int iLanguageMode) 	//码种模式 QR码数据输入模式
    {
        Log.d(LOG_TAG, "barcodePrintQR---enter,parameter:pszInfo:"+pszInfo+
                ";nOrgx:"+nOrgx+
                ";BasicElementWidth:"+BasicElementWidth+
                ";SymbolType:"+SymbolType+
                ";iLanguageMode:"+iLanguageMode+
                ";nBytesOfBuffer:"+nBytesOfBuffer);

        LogManager.writeLog(D, "barcodePrintQR---enter,parameter:pszInfo:"+pszInfo+
                ";nOrgx:"+nOrgx+
                ";BasicElementWidth:"+BasicElementWidth+
                ";SymbolType:"+SymbolType+
                ";iLanguageMode:"+iLanguageMode+
                ";nBytesOfBuffer:"+nBytesOfBuffer);

        // The checks run in order and the first failure is logged at level E and returns
        // ERR_PARAM, so nOrgx 10000 with width 0 reports only the position.
        if(nOrgx<0||nOrgx>9999)
        {
            Log.e(LOG_TAG, "barcodePrintQR---parameter error,nOrgx = " + nOrgx);
            LogManager.writeLog(E, "barcodePrintQR---parameter error,nOrgx = " + nOrgx);
            return ERR_PARAM;
        }
        else if(BasicElementWidth<1||BasicElementWidth>10)
        {
            Log.e(LOG_TAG, "barcodePrintQR---parameter error,BasicElementWidth =" + BasicElementWidth);
            LogManager.writeLog(E, "barcodePrintQR---parameter error,BasicElementWidth =" + BasicElementWidth);

            return ERR_PARAM;
        }
        else if(SymbolType<1||SymbolType>2)
        {
            Log.e(LOG_TAG, "barcodePrintQR---parameter error,iSymbolType = " + SymbolType);
            LogManager.writeLog(E, "barcodePrintQR---parameter error,iSymbolType = " + SymbolType);

            return ERR_PARAM;
        }
        else if(iLanguageMode<0||iLanguageMode>1)
        {
            Log.e(LOG_TAG, "barcodePrintQR---parameter error,iLanguageMode =" + iLanguageMode);
            LogManager.writeLog(E, "barcodePrintQR---parameter error,iLanguageMode =" + iLanguageMode);

            return ERR_PARAM;
        }
        else if(nBytesOfBuffer<1||pszInfo.length()<=0)
        {
            Log.e(LOG_TAG, "barcodePrintQR---parameter error,pszInfo = " + pszInfo);
            LogManager.writeLog(E, "barcodePrintQR---parameter error,pszInfo = " + pszInfo);

            return ERR_PARAM;
        }
        else
        {
            byte buffer[] = null;
            try
            {
                // Encoded as GB18030; nBytesOfBuffer counts the encoded bytes.
                buffer = pszInfo.getBytes("GB18030");
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }
            // Text that encodes to fewer than nBytesOfBuffer bytes is rejected; extra bytes beyond
            // that count are not sent.
            if(buffer.length<nBytesOfBuffer)
            {
                return ERR_PARAM;
            }
            else
            {
                m_Lock.lock();
                // The symbol's horizontal position is set before its parameters; a failure here is
                // returned as ERR_PROCESSING.
                if (pos_command._standardModeSetHorStartingPosition(0, nOrgx) != POS_SUCCESS)
                {
                    m_Lock.unlock();
                    return ERR_PROCESSING;
                }
                // Module width, symbol model and input mode go in one command; a failure returns
                // that command's code.
                error_code = pos_command._barcodePrintQR(BasicElementWidth,	//基本单元宽度
                        SymbolType,			//符号类型
                        iLanguageMode);		//码种模式
                if (error_code != POS_SUCCESS)
                {
                    m_Lock.unlock();
                    return error_code;
                }
                // 76-QR Code
                error_code = pos_command._barcodePrint2Dimension(76, nBytesOfBuffer);
                if (error_code != POS_SUCCESS)
                {
                    m_Lock.unlock();
                    return error_code;
                }

                //print data
                if (pos_command.WriteBuffer(buffer, 0, nBytesOfBuffer, WRITETIMEOUT) == nBytesOfBuffer)
                    error_code = POS_SUCCESS;
                else
                    error_code = ERR_PROCESSING;

                m_Lock.unlock();
                Log.d(LOG_TAG, "barcodePrintQR---out,error_code = " + error_code);
                LogManager.writeLog(D, "barcodePrintQR---out,error_code = " + error_code);

                return error_code;
            }
        }
    }

    /**
     * 打印maxicode二维码
     *
     * @param pszBuffer
     *            条码信息
     * @param DataLength
     *            条码长度
     * @return
     */
    public int barcodePrintMaxicode(String pszBuffer,//条码数据
                                    int DataLength)									//条码字节数
    {
        LogManager.writeLog(D, "barcodePrintMaxicode---enter,parameter:pszBuffer:"+pszBuffer+
                ";DataLength:"+DataLength);
        byte buffer[] = null;
        try
        {
            // Encoded as GB18030; no symbol settings are sent for this code, only the header and
            // the data.
            buffer = pszBuffer.getBytes("GB18030");
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        // The only check is that the encoded text holds at least DataLength bytes; longer text is
        // cut to that length.
        if(buffer.length<DataLength)
        {
            return ERR_PARAM;
        }
        else
        {
            m_Lock.lock();
            // 77-MaxiCode
            error_code = pos_command._barcodePrint2Dimension(77, DataLength);
            if (error_code != POS_SUCCESS)
            {
                m_Lock.unlock();
                return error_code;
            }

            //print data
            if (pos_command.WriteBuffer(buffer, 0, DataLength, WRITETIMEOUT) == DataLength)
                error_code = POS_SUCCESS;
            else
                error_code = ERR_PROCESSING;

            m_Lock.unlock();
            Log.d(LOG_TAG, "barcodePrintMaxicode---out,error_code = " + error_code);
            LogManager.writeLog(D, "barcodePrintMaxicode---out,error_code = " + error_code);

            return error_code;
        }
    }

    /**
     * 打印GS1 DataBar条码
     *
     * @param pszBuffer
     *            条码信息
     * @param DataLength
     *            条码长度
     * @return
     */
    public int barcodePrintGS1DataBar(String pszBuffer, int DataLength, int BarcodeType,
                                      int BasicElementWidth, int BarcodeHeight, int BasicElementHeight,
                                      int SeparatorHeight, int SegmentHeight, int HRI, int AI)
    {
        LogManager.writeLog(D, "barcodePrintGS1DataBar---enter,parameter:pszBuffer:"+pszBuffer+
                ";DataLength:"+DataLength+
                ";BarcodeType:"+BarcodeType+
                ";BasicElementWidth:"+BasicElementWidth+
                ";BarcodeHeight:"+BarcodeHeight+
                ";BasicElementHeight:"+BasicElementHeight+
                ";SeparatorHeight:"+SeparatorHeight+
                ";SegmentHeight:"+SegmentHeight+
                ";HRI:"+HRI+
                ";AI:"+AI);
        byte buffer[] = null;
        try
        {
            // Encoded as GB18030; DataLength counts the encoded bytes.
            buffer = pszBuffer.getBytes("GB18030");
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        // Encoded text must hold at least DataLength bytes; the eight layout values are not
        // range-checked here.
        if(buffer.length<DataLength)
        {
            return ERR_PARAM;
        }
        else
        {
            m_Lock.lock();
            // All GS1 DataBar settings go in one command before the header; its failure returns
            // that code and nothing else is sent.
            error_code = pos_command._barcodePrintGS1DataBar1Dimension(BarcodeType, BasicElementWidth, BarcodeHeight,
                    BasicElementHeight, SeparatorHeight, SegmentHeight, HRI, AI);
            if (error_code != POS_SUCCESS)
            {
                m_Lock.unlock();
                return error_code;
            }
            // 78-GS1 DataBar
            error_code = pos_command._barcodePrint2Dimension(78, DataLength);
            if (error_code != POS_SUCCESS)
            {
                m_Lock.unlock();
                return error_code;
            }

            //print data
            if (pos_command.WriteBuffer(buffer, 0, DataLength, WRITETIMEOUT) == DataLength)
                error_code = POS_SUCCESS;
            else
                error_code = ERR_PROCESSING;

            m_Lock.unlock();
            Log.d(LOG_TAG, "barcodePrintGS1DataBar---out,error_code = " + error_code);
            LogManager.writeLog(D, "barcodePrintGS1DataBar---out,error_code = " + error_code);

            return error_code;
        }
    }

    /**
     * 下载文件到打印机
     *
     * @param filePath
     * @param fileType
     * @return
     */
    public int systemDownloadFile(String filePath, int fileType)
    {
        LogManager.writeLog(D, "systemDownloadFile --enter");
        // Path and file type are forwarded unchanged in one command.
        error_code = pos_command._systemDownloadFile(filePath, fileType);
        LogManager.writeLog(D, "systemDownloadFile --out,error_code=" + error_code);
        return error_code;
    }

    /**
     * 查询打印机状态
     *
     * @param statusBuffer	状态返回缓冲区
     * @param bytesOfBuffer
     * @param queryType
     * @return
     */
    public int systemQueryStatus(byte[] statusBuffer, int bytesOfBuffer, int queryType)
    {
        LogManager.writeLog(D, "systemQueryStatus --enter");
        // The caller's buffer and its stated size are passed straight to POSCommand along with the
        // query type.
        error_code = pos_command._systemQueryStatus(statusBuffer, bytesOfBuffer, queryType);
        LogManager.writeLog(D, "systemQueryStatus --out,error_code=" + error_code);
        return error_code;
    }

    /**
     * 复位打印机并关闭查询返回
     *
     * @return
     */
    public int systemReset()
    {
        LogManager.writeLog(D, "systemReset --enter");
        // The lock keeps the reset and the close-query command together.
        m_Lock.lock();
        // A failed reset is returned as it is; otherwise the result is that of closing the query
        // return.
        error_code = pos_command._systemReset();
        if (error_code == POS_SUCCESS)
            error_code = pos_command._systemCloseQueryReturn();
        m_Lock.unlock();
        LogManager.writeLog(D, "systemReset --out,error_code=" + error_code);
        return error_code;
    }

    /**
     * 选择纸张类型
     *
     * @param paperType
     *            PaperTypeCoutinuous、PaperTypeMarked、PaperTypeWhiteMarked
     * @return
     */
    public int systemSelectPaperType(int paperType)
    {
        LogManager.writeLog(D, "systemSelectPaperType --enter,parameter:" + paperType);
        // Forwarded unchanged, without lock or range check.
        error_code = pos_command._systemSelectPaperType(paperType);
        LogManager.writeLog(D, "systemSelectPaperType --out,error_code=" + error_code);
        return error_code;
    }

    /**
     * 选择打印模式
     *
     * @param printMode
     *            PRINT_MODE_STANDARD、PRINT_MODE_PAGE
     * @return
     */
    public int systemSelectPrintMode(int printMode)
    {
        LogManager.writeLog(D, "systemSelectPrintMode --enter,parameter:" + printMode);
        // Expects PRINT_MODE_STANDARD or PRINT_MODE_PAGE, but forwards any value.
        error_code = pos_command._systemSelectPrintMode(printMode);
        LogManager.writeLog(D, "systemSelectPrintMode --out,error_code=" + error_code);
        return error_code;
    }

    /**
     * 设定水平和垂直移动单位
     *
     * @param horizontalUnit
     * @param verticalUnit
     * @return
     */
    public int systemSetMotionUnit(int horizontalUnit, int verticalUnit)
    {
        LogManager.writeLog(D, "systemSetMotionUni --enter,parameter:" + horizontalUnit + "--" + verticalUnit);
        // Both units go in one command, forwarded unchanged.
        error_code = pos_command._systemSetMotionUnit(horizontalUnit, verticalUnit);
        LogManager.writeLog(D, "systemSetMotionUni --out,error_code=" + error_code);
        return error_code;
    }

    /**
     * 进入或退出彩色打印
     *
     * @param enable
     * @return
     */
    public int textEnterOrQuitColorPrint(int enable)
    {
        LogManager.writeLog(D, "textEnterOrQuitColorPrint --enter,parameter:" + enable);
        // The enable value is forwarded unchanged.
        error_code = pos_command._textEnterOrQuitColorPrint(enable);
        LogManager.writeLog(D, "textEnterOrQuitColorPrint --out,error_code=" + error_code);
        return error_code;
    }

    /**
     * 选择字符集和代码页
     *
     * @param charSet
     * @param codePage
     * @return
     */
    public int textSelectCharSetAndCodePage(int charSet, int codePage)
    {
        LogManager.writeLog(D, "textSelectCharSetAndCodePage --enter,parameter:" + charSet + "--" + codePage);
        // Character set first, then code page; if the character set fails, the code page is not
        // sent.
        m_Lock.lock();
        error_code = pos_command._textSelectCharSet(charSet);
        if (error_code != POS_SUCCESS)
        {
            m_Lock.unlock();
            return error_code;
        }

        error_code = pos_command._textSelectCodePage(codePage);
        m_Lock.unlock();
        LogManager.writeLog(D, "textSelectCharSetAndCodePage --out,error_code=" + error_code);
        return error_code;
    }

    /**
     * 选择字型和文字样式
     *
     * @param fontType
     *            FontTypeStandardASCII、FontTypeCompressedASCII、FontTypeUserDefined、FontTypeChinese
     * @param fontStyle
     *            FontStyle* 组合
     * @return
     */
    public int textSelectFont(int fontType, int fontStyle)
    {
        // 高字节：下划线2点粗、上下颠倒、反白、圆角；低字节：加粗、下划线1点粗
        int styleHigh = fontStyle / 256;
        // For fontStyle 1032 (bold plus reverse), styleHigh is 1032 / 256 = 4 and styleLow is 1032
        // % 256 = 8.
        int styleLow = fontStyle % 256;
        LogManager.writeLog(D, "textSelectFont --enter,parameter:" + fontType + "--" + fontStyle);
        // The lock keeps the font type and all style commands together; the first failing command
        // is logged, releases the lock and returns.
        m_Lock.lock();

        // Font type is set first, because the underline step at the end also passes it.
        error_code = pos_command._textSelectFontType(fontType);
        if (error_code != POS_SUCCESS)
        {
            LogManager.writeLog(D, "textSelectFont --out,_textSelectFontType::error_code=" + error_code);
            m_Lock.unlock();
            return error_code;
        }

        // Shift binds tighter than &, so each argument is one bit: reverse is bit 2 of styleHigh
        // (1024), smooth bit 3 (2048), bold bit 3 of styleLow (8), upside-down bit 1 of styleHigh
        // (512); for 1032 this gives reverse 1, smooth 0, bold 1, upside-down 0.
        error_code = pos_command._textStyleReverse(styleHigh >> 2 & 1);
        if (error_code != POS_SUCCESS)
        {
            LogManager.writeLog(D, "textSelectFont --out,_textStyleReverse::error_code=" + error_code);
            m_Lock.unlock();
            return error_code;
        }

        error_code = pos_command._textStyleSmooth(styleHigh >> 3 & 1);
        if (error_code != POS_SUCCESS)
        {
            LogManager.writeLog(D, "textSelectFont --out,_textStyleSmooth::error_code=" + error_code);
            m_Lock.unlock();
            return error_code;
        }

        error_code = pos_command._textStyleBold(styleLow >> 3 & 1);
        if (error_code != POS_SUCCESS)
        {
            LogManager.writeLog(D, "textSelectFont --out,_textStyleBold::error_code=" + error_code);
            m_Lock.unlock();
            return error_code;
        }

        // Upside-down printing uses the same command as textStandardModeUpsideDown.
        error_code = pos_command._textStandardModeUpsideDown(styleHigh >> 1 & 1);
        if (error_code != POS_SUCCESS)
        {
            LogManager.writeLog(D, "textSelectFont --out,_textStandardModeUpsideDown::error_code=" + error_code);
            m_Lock.unlock();
            return error_code;
        }

        // One-dot underline (128) takes priority over two-dot (256): fontStyle 384 gives thickness
        // 1, 256 alone gives 2, and neither gives 0, which is sent so that an earlier underline is
        // turned off.
        if ((styleLow & 0x80) == 128)
        {
            error_code = pos_command._textStyleUnderline(1, fontType);
        }
        else if ((styleHigh & 1) == 1)
        {
            error_code = pos_command._textStyleUnderline(2, fontType);
        }
        else
        {
            error_code = pos_command._textStyleUnderline(0, fontType);
        }
        m_Lock.unlock();
        LogManager.writeLog(D, "textSelectFont --out,error_code=" + error_code);
        return error_code;
    }

    /**
     * 设定文字放大倍数
     *
     * @param widthTimes
     * @param heightTimes
     * @return
     */
    public int textSelectFontMagnifyTimes(int widthTimes, int heightTimes)
    {
        LogManager.writeLog(D, "textSelectFontMagnifyTimes --enter,parameter:" + widthTimes + "--" + heightTimes);
        // Both magnification values are forwarded in one command, unchecked.
        error_code = pos_command._textSelectFontMagnifyTimes(widthTimes, heightTimes);
        LogManager.writeLog(D, "textSelectFontMagnifyTimes --out,error_code=" + error_code);
        return error_code;
    }

    /**
     * 设定打印颜色
     *
     * @param color
     * @return
     */
    public int textSetColorPrint(int color)
    {
        LogManager.writeLog(D, "textSetPrintColor --enter,parameter:" + color);
        // The color value is forwarded unchanged.
        error_code = pos_command._textSetColorPrint(color);
        LogManager.writeLog(D, "textSetPrintColor --out,error_code=" + error_code);
        return error_code;
    }

    /**
     * 设定行高
     *
     * @param lineHeight
     * @return
     */
    public int textSetLineHeight(int lineHeight)
    {
        LogManager.writeLog(D, "textSetLineHeight --enter,parameter:" + lineHeight);
        // The line height is forwarded unchanged.
        error_code = pos_command._textSetLineHeight(lineHeight);
        LogManager.writeLog(D, "textSetLineHeight --out,error_code=" + error_code);
        return error_code;
    }

    /**
     * 标准模式下文字对齐方式
     *
     * @param alignment
     *            TextAlignmentLeft、TextAlignmentCenter、TextAlignmentRight
     * @return
     */
    public int textStandardModeAlignment(int alignment)
    {
        LogManager.writeLog(D, "textStandardModeAlignment --enter,parameter:" + alignment);
        // Expects one of the TextAlignment values; forwarded unchanged.
        error_code = pos_command._textStandardModeAlignment(alignment);
        LogManager.writeLog(D, "textStandardModeAlignment --out,error_code=" + error_code);
        return error_code;
    }

    /**
     * 标准模式下旋转打印
     *
     * @param rotate
     *            RotatePrintNormal、RotatePrintR90、RotatePrint180、RotatePrintL90
     * @return
     */
    public int textStandardModeRotate(int rotate)
    {
        LogManager.writeLog(D, "textStandardModeRotate --enter,parameter:" + rotate);
        // Expects one of the RotatePrint values; forwarded unchanged.
        error_code = pos_command._textStandardModeRotate(rotate);
        LogManager.writeLog(D, "textStandardModeRotate --out,error_code=" + error_code);
        return error_code;
    }

    /**
     * 标准模式下文字上下颠倒打印
     *
     * @param upsideDown
     * @return
     */
    public int textStandardModeUpsideDown(int upsideDown)
    {
        LogManager.writeLog(D, "textStandardModeUpsideDown --enter,parameter:" + upsideDown);
        // Sends the same command that textSelectFont uses for its upside-down bit, here with the
        // caller's value.
        error_code = pos_command._textStandardModeUpsideDown(upsideDown);
        LogManager.writeLog(D, "textStandardModeUpsideDown --out,error_code=" + error_code);
        return error_code;
    }

    /**
     * 取消用户自定义字符
     *
     * @param characterCode
     * @return
     */
    public int textUserDefinedCharacterCancel(int characterCode)
    {
        LogManager.writeLog(D, "textUserDefinedCharacterCancel --enter,parameter:" + characterCode);
        // The character code is forwarded unchanged.
        error_code = pos_command._textUserDefinedCharacterCancel(characterCode);
        LogManager.writeLog(D, "textUserDefinedCharacterCancel --out,error_code=" + error_code);
        return error_code;
    }

    /**
     * 定义用户自定义字符
     *
     * @param fontType
     * @param firstCode
     * @param lastCode
     * @param charWidth
     * @param characters	字符图片集合
     * @return
     */
    public int textUserDefinedCharacterDefine(int fontType, int firstCode, int lastCode, int charWidth,
                                              Bitmap[] characters)
    {
        // Traces the four numeric arguments; the character bitmaps are not logged.
        LogManager.writeLog(D, "textUserDefinedCharacterDefine --enter,parameter:" + fontType + "--" + firstCode
                + "--" + lastCode + "--" + charWidth);
        // POSCommand takes the height byte second and sends it before each character's data; here that
        // byte is charWidth.
        error_code = pos_command._textUserDefinedCharacterDefine(fontType, charWidth, firstCode, lastCode, characters);
        LogManager.writeLog(D, "textUserDefinedCharacterDefine --out,error_code=" + error_code);
        return error_code;
    }

    /**
     * 启用或禁用用户自定义字符
     *
     * @param enable
     * @return
     */
    public int textUserDefinedCharacterEnable(int enable)
    {
        LogManager.writeLog(D, "textUserDefinedCharacterEnable --enter,parameter:" + enable);
        // The enable value is forwarded unchanged.
        error_code = pos_command._textUserDefinedCharacterEnable(enable);
        LogManager.writeLog(D, "textUserDefinedCharacterEnable --out,error_code=" + error_code);
        return error_code;
    }

}
