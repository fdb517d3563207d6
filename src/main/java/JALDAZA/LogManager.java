/*
 * Appends leveled, timestamped text lines to one log file, on external storage or in the app's
 * private files directory. init must run first: it stores the context and file name, then picks a
 * target from the external-storage mount state and turns that target off when free space is short.
 * writeLog checks the level and text, deletes the target file once it passes a size cap, then
 * appends the formatted line. It uses FileWriter for external storage and the create/write helpers
 * for internal storage. All state is static, so every caller shares one target until init or stop
 * changes it.
 */
package JALDAZA;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

public class LogManager{
	
	private static long LocalSpace = 0;//手机内存剩余容量
	private static boolean LocalCanWrite = false;//手机内存日志可否写入
	private static String LocalFilePath = null;//手机内存日志文件路径
	private static final String LOG_TAG = "WriteLog";  

	private static String   pathOfSDCard = null;//SD卡路径
	private static boolean sdCardCanWrite = false;//SD卡可否写入
		private static final int MAX_FILE_LENGTH = 5 * 1024 * 1024;//单个日志文件最大5M,单位为byte
	/**
	 * Used by both targets: a bare name resolved under the external storage root or under the
	 * context's private files directory.
	 */
	public	static String FILE_NAME;
	private static  Context  context = null;//应用上下文

	

    private LogManager(){  
    } 
    
    /**
     * Creates an empty private file when FILE_NAME is absent, so write, which skips missing files,
     * has something to append to. Returns true once the stream has opened, even if closing fails,
     * and false when the file already exists or cannot be opened.
     */
    private static boolean create(){
    	if(!isExist()){
			FileOutputStream fout = null;
			try{
				fout=context.openFileOutput(FILE_NAME, Context.MODE_PRIVATE);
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
    
    
    /**
     * Free bytes on the data partition as available blocks times block size, e.g. 250000 blocks of
     * 4096 bytes give 1024000000.
     */
    public static long getAvailableInternalMemorySize() {    //手机系统相关方法
		File path = Environment.getDataDirectory();
		Log.d(LOG_TAG, "path="+path.getPath());
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		return availableBlocks * blockSize;
	}
    
	/**
	 * Must run before writeLog or write, since both read the context and FILE_NAME set here;
	 * calling it again re-evaluates the target from scratch.
	 */
	public static void init(Context temcontext, String FileName){
		context = temcontext;
		  FILE_NAME = FileName;
	     // At most one flag ends up set: mounted external storage selects it and turns internal
	     // logging off, otherwise internal storage is chosen.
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
			                 // E.g. 1000 free blocks of 4096 bytes give 4096000, below the 5242880
			                 // cap, so external logging is switched off.
			                 long availableSpare = (blocks*blocSize);


			                 Log.d(LOG_TAG, "SD卡剩余容量（byte）：" + availableSpare);

				                if (availableSpare < MAX_FILE_LENGTH) {//剩余空间小于5M不创建
				                        // Internal logging stays off in this case, so writeLog
				                        // then writes nothing.
				                        sdCardCanWrite = false;
					                            Log.d(LOG_TAG, "SD卡剩余容量过小，停止写日志。");
				                     }
				             }else{
				                 		LocalSpace = getAvailableInternalMemorySize();
                                        Log.d(LOG_TAG, "手机内存剩余容量为：" + LocalSpace);
                                        LocalFilePath = context.getFilesDir().getAbsolutePath();
		                                 Log.d(LOG_TAG, "手机内存日志文件路径："+LocalFilePath);
                                          // The internal threshold is 5242880 / 5 = 1048576 bytes.
                                          if (LocalSpace < (MAX_FILE_LENGTH/5)) {//剩余空间小于1M不创建
                                                   Log.d(LOG_TAG, "手机内存剩余容量过小，停止写日志。");
				                                       LocalCanWrite = false;
			                   }
                             }
	}
	
	/**
	 * Turns logging off until the next init.
	 */
	public static void stop(){
		sdCardCanWrite = false;
		LocalCanWrite = false;
	}
	
	/**
	 * Linear scan of the app's private file names for an exact match with FILE_NAME; relies on
	 * init having set the context.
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
	 * Appends str plus a newline to the private file FILE_NAME; a missing file is not created and
	 * counts as success. Returns false if opening, writing or closing fails.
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
		public static  boolean writeLog(String opindex,String str){
			
	
			// Only the five single-letter levels pass; any other tag, like an empty message below,
			// returns false without touching storage.
			if(!(opindex.equals("V")||opindex.equals("D")||opindex.equals("I")||opindex.equals("W")||opindex.equals("E")))
			{
				return false;
			}
			if(str.length() == 0){
				return false;
			}
			
			   
			   boolean temSucess = true;
		       FileWriter myFileWriter=null;
		       File file=null;

		        //判断大小部分
		        //SD卡判断部分
		        if(sdCardCanWrite ){
		            file = new File(pathOfSDCard+File.separator+FILE_NAME);
		            if (file.exists()) {//文件存在的情况
		                // 判断文件大小
		                try {
		                    // Oversized files are deleted, not trimmed: a 5300000-byte file
		                    // exceeds 5242880 and is removed, so the next append starts a new
		                    // file.
		                    if(file.length() > MAX_FILE_LENGTH  ){
		                        //删除文件
		                         file.delete();
		                     }
		                    temSucess = true;
		                } catch (Exception e) {
		                    e.printStackTrace();
		                    temSucess = false;
		                }
		             }else {//文件不存在的情况
		                    temSucess = true;
		             }
		         }else{
			         if(LocalCanWrite) {
				            file = new File(LocalFilePath+File.separator+FILE_NAME);
				            if (file.exists()) {//文件存在的情况
				                temSucess = true;
				                // 判断文件大小
				                try {
				                    // Internal files are capped at 1048576 bytes, a fifth of the
				                    // external cap.
				                    if(file.length() > (MAX_FILE_LENGTH/5)  ){//手机内存日志单个文件只有1M
				                        //删除文件
				                       file.delete();
				                     }
		
				                } catch (Exception e) {
				                    e.printStackTrace();
				                    temSucess = false;
				                }
				             }else {
				                    temSucess = true;
				             }
			                  // Recreates a missing or just-deleted file, because write only
			                  // appends to files that already exist.
			                  if(!file.exists()) { create();};
		                      Calendar c =Calendar.getInstance();  
		                      Date mydate = c.getTime();
		                      // Level, "--", a GMT timestamp and the text, with nothing between
		                      // timestamp and text; write adds its own newline after this one.
		                      String messageStrTemp = opindex+"--"+mydate.toGMTString()+str +"\n";
		                      write(messageStrTemp);
		                       return temSucess;
			            	
				     }else{
				    	 // With neither target enabled, after stop or when space was short, the
				    	 // call reports success without writing.
				    	 return true;
				     }
		         }
		        
		        //写日志部分
				try {
						 		 // Reached only for external storage; append mode creates the file
						 		 // if it is missing.
						 		 myFileWriter = new FileWriter(pathOfSDCard+File.separator+FILE_NAME,true);
				                  Calendar c =Calendar.getInstance();  
				                 Date mydate = c.getTime();  
				                     String  messageStrTemp = opindex+"--"+mydate.toGMTString()+str +"\n";
				                     myFileWriter.write(messageStrTemp);
			                        myFileWriter.close();
				} catch (IOException e) {
					e.printStackTrace();
					temSucess = false;
					// Closes the writer when the failure came after it was opened, ignoring a
					// second failure.
					try { if (myFileWriter != null) myFileWriter.close(); } catch (IOException e1) { }
				}
				
				
		        return temSucess;
		    
		}

}
