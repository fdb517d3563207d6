/*
 * Appends raw byte arrays to one file on external storage or in the app's private files directory.
 * init chooses the target as the text logger does: mounted external storage with at least 5242880
 * free bytes, else internal storage with at least 1048576 free bytes. writeLog checks the level
 * tag and the data, resolves the path from the static flags, deletes the file once it exceeds
 * 5242880 bytes, and appends the bytes unchanged. The level tag is only checked, never written.
 * State is static and shared by all callers until init or stop runs again.
 */
package JALDAZA;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

public class RecordData{
	
	private static long LocalSpace = 0;//手机内存剩余容量
	private static boolean LocalCanWrite = false;//手机内存日志可否写入
	private static String LocalFilePath = null;//手机内存日志文件路径
	private static final String LOG_TAG = "WriteLog";  

	private static String   pathOfSDCard = null;//SD卡路径
	private static boolean sdCardCanWrite = false;//SD卡可否写入
	private static final int MAX_FILE_LENGTH = 5 * 1024 * 1024;//单个日志文件最大5M,单位为byte
	/**
	 * Bare file name, resolved under whichever root init enabled.
	 */
	public	static String FILE_NAME;
	private static  Context  context = null;//应用上下文

	

    private RecordData(){  
    } 
    
    /**
     * Creates an empty private file when FILE_NAME is absent; true once opened even if close
     * fails, false if it exists or cannot be opened.
     */
    private static boolean create(){
    	if(!isExist()){
			FileOutputStream fout = null;
			try{
				fout=context.openFileOutput(FILE_NAME, Context.MODE_PRIVATE);//create file
			}catch(FileNotFoundException e)
			{
				e.printStackTrace();
			}

			if(fout!=null)
			{try {
				fout.close();
				return true;
			} catch (IOException e) {
				e.printStackTrace();
				return true;
			}
			}
			return false;
		}
    	return false;
	}
    
    
    public static long getAvailableInternalMemorySize() {    //手机系统相关方法
		File path = Environment.getDataDirectory();
		Log.d(LOG_TAG, "path="+path.getPath());
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		return availableBlocks * blockSize;
	}
    
	/**
	 * Must precede writeLog, which reads the flags and paths set here.
	 */
	public static void init(Context temcontext, String FileName){
		context = temcontext;
		  FILE_NAME = FileName;
	     if (Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)   ) {
	         sdCardCanWrite = true;
	         LocalCanWrite= false;
	         Log.d(LOG_TAG, "SD卡已挂在，并且可以读写");
	        } else {
	         sdCardCanWrite = false;
	         LocalCanWrite = true;
	         Log.d(LOG_TAG, "SD卡不存在");
	        }
	     
	     //判断部分：
	     //SD卡判断部分
	         if(sdCardCanWrite){
	            pathOfSDCard = Environment.getExternalStorageDirectory().getAbsolutePath();
	             Log.d(LOG_TAG, "SD卡路径为："+pathOfSDCard);
	         }

	                 if(sdCardCanWrite) {
			                 StatFs statFs = new StatFs(pathOfSDCard);
			                 long blocSize = statFs.getBlockSize();
			                 long blocks = statFs.getAvailableBlocks();
			                 long availableSpare = (blocks*blocSize);


			                 Log.d(LOG_TAG, "SD卡剩余容量（byte）：" + availableSpare);

				                // E.g. 1000 free blocks of 4096 bytes give 4096000 bytes, under
				                // 5242880, so neither target stays enabled.
				                if (availableSpare < MAX_FILE_LENGTH) {//剩余空间小于5M不创建
				                        sdCardCanWrite = false;
					                            Log.d(LOG_TAG, "SD卡剩余容量过小，停止写日志。");
				                     }
				             }else{
				                 		LocalSpace = getAvailableInternalMemorySize();
                                        Log.d(LOG_TAG, "手机内存剩余容量为：" + LocalSpace);
                                        LocalFilePath = context.getFilesDir().getAbsolutePath();
		                                 Log.d(LOG_TAG, "手机内存日志文件路径："+LocalFilePath);
                                          // 5242880 / 5 = 1048576 bytes.
                                          if (LocalSpace < (MAX_FILE_LENGTH/5)) {//剩余空间小于1M不创建
                                                   Log.d(LOG_TAG, "手机内存剩余容量过小，停止写日志。");
				                                       LocalCanWrite = false;
			                   }
                             }
	}
	
	/**
	 * Turns recording off until the next init.
	 */
	public static void stop(){
		sdCardCanWrite = false;
		LocalCanWrite = false;
	}
	
	/**
	 * Exact-name scan of the private file list; needs the context from init.
	 */
	private static boolean isExist(){
		  String[] files=context.fileList();
		   for(int i=0;i<files.length;i++)
		   if(files[i].equals(FILE_NAME))
		   {
			   return true;
		   }
		  
		return false;
	}
	/**
	 * Appends str and a newline to the private file; a missing file is skipped and reported as
	 * success, while open, write or close failures return false.
	 */
	public static boolean  write(String str) {
		if(!isExist()){
			//文件不存在时不写入
			return true;
		}else{
			boolean bResult = true;
			FileOutputStream fout = null;
			try{
				fout=context.openFileOutput(FILE_NAME, Context.MODE_PRIVATE|Context.MODE_APPEND); 
			}catch(FileNotFoundException e)
			{
				e.printStackTrace();
				bResult = false;
			}
		
			
			byte [] bytes = (str + "\n").getBytes();
		
			if(fout!=null)
			{try {
				fout.write(bytes);
			} catch (IOException e) {
				e.printStackTrace();
				bResult = false;
			}
				try {
					fout.close();
				} catch (Exception e) {
					e.printStackTrace();
					return false;
					
				}
			
			}
			return bResult;
		}
		
	}
	
	//opindex V:verbo D:debug I:info W:warn E:error
		public static  boolean writeLog(String opindex, byte[] byData){

			// Any tag other than the five single letters, or an empty array, returns false before
			// storage is touched.
			if(!(opindex.equals("V")||opindex.equals("D")||opindex.equals("I")||opindex.equals("W")||opindex.equals("E")))
			{
				return false;
			}
			if(byData.length == 0){
				return false;
			}
			
			   
			   boolean temSucess = true;
			   File file=null;

		        //判断大小部分
		        //SD卡判断部分
		        if(sdCardCanWrite ){
		            file = new File(pathOfSDCard+File.separator+FILE_NAME);
					
		         }else{
			         // Unlike the text logger, no enabled target means failure.
			         if(LocalCanWrite) {
				            file = new File(LocalFilePath+File.separator+FILE_NAME);
				     }else {
						return false;
					}
		         }

			if(file.exists()){
		         temSucess = true;
		         // 判断文件大小
		         try {
		                    // Both targets share the 5242880-byte cap here; a 5300000-byte file is
		                    // deleted and the append below creates a new one.
		                    if(file.length() > MAX_FILE_LENGTH  ){//单个日志文件最大5M
		                        //删除文件
		                       file.delete();
		                     }
		         } catch (Exception e) {
		                    e.printStackTrace();
		                    temSucess = false;
		         }
			}
		         

				FileOutputStream myoutFile = null;
				try {

				                  Calendar c =Calendar.getInstance();  
				                 c.getTime();  

				                     // The flag is read again to open the same path chosen above;
				                     // append mode creates the file if the delete removed it.
				                     if(sdCardCanWrite ){
					         			myoutFile = new  FileOutputStream(pathOfSDCard+File.separator+FILE_NAME, true);

					                }else{
					                   myoutFile = new  FileOutputStream(LocalFilePath+File.separator+FILE_NAME, true);
						            }
				                    // Bytes are written as given, with no level, timestamp or
				                    // separator added.
				                    myoutFile.write(byData);
			                        myoutFile.close();

				 	
				} catch (IOException e) {
					e.printStackTrace();
					temSucess = false;
					// Releases the stream if the failure came after it was opened.
					try { if (myoutFile != null) myoutFile.close(); } catch (IOException e1) { }
				}
				
				
		        return temSucess;
		    
		}

}
