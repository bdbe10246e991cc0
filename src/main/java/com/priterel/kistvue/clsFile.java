/*
 * Static file-system helpers for the app's folders on external storage: the static block fixes the
 * config and save paths once, and the methods create, test, rename, list, read, write and copy
 * files. Most guard against a null or missing file and report failure as false or null rather than
 * throwing; makeFile instead expects a non-null dir. Stream exceptions are printed and swallowed.
 * writeFile needs a file that already exists, so for a new file makeFile must run first.
 */
package com.priterel.kistvue;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class clsFile
{
	public static String TAG = "File";
	
	public static String CONFIG_PATH;
	public static String CONFIG_DEVICES;
	
	public static String PATH_CONFIG;
	public static String FILE_WIFI;
	public static String STRSAVEPATH2;

	static
	{
		// CONFIG_PATH and PATH_CONFIG hold the same path. All paths are fixed when the class is
		// first used, from the external storage root at that moment.
		CONFIG_PATH = Environment.getExternalStorageDirectory()+ "/RiderCam//config/";
		CONFIG_DEVICES = "config_devices";
		
		PATH_CONFIG  = Environment.getExternalStorageDirectory()+ "/RiderCam//config/";			
		FILE_WIFI = "wifi_config";	
		
		STRSAVEPATH2	=	Environment.getExternalStorageDirectory().toString() + "/RiderCam/";
	}
	
	/**
	 * Returns the directory whether it already existed or was just created, or null when mkdirs
	 * fails.
	 */
	public static File makeDirectory(String path)
	{
		File dir = new File (path);
		
		if(!dir.exists())
		{
			if(dir.mkdirs())
			{
				Log.i( TAG , "dir.exists" );
			}
			else
			{
				Log.i( TAG , "not dir.exists" );

				dir = null;
			}
		}
		else
		{
			Log.i( TAG , "dir.exists" );
		}
		
		return dir;
	}
	
	public static File makeFile( File dir , String file )
	{
		File file2 = null;
		
		if(dir.isDirectory())
		{
			// The name is used as given, not resolved against dir, so a relative name resolves
			// against the working directory; dir only decides whether creation is tried.
			file2 = new File(file);
			
			if( !file2.exists())
			{
		  		Log.i( TAG , "not file.exists" );
		  		boolean isSuccess = false;
		  		  
		  		try
		  		{
		  			isSuccess = file2.createNewFile();
		  		}
		  		catch(IOException ex)
		  		{
		  			ex.printStackTrace();
		  		}
		  		finally
		  		{
		  			Log.i( TAG , "\u5360\uc388\uc2a3\ufffd\u308f\uc619\ufffd\ubc34\uc250 \u5360\uc2fc\ub435\uc619 = " + isSuccess);
		  		}
			}
			else
			{
				Log.i( TAG , "file.exists" );
			}
		}
		
		// null when dir is not a directory; otherwise the File, even if createNewFile failed.
		return file2;
	}
	
	public static String getAbsolutePath(File file)
	{
		// Stays null when the file is null or missing.
		String strRet =null; 
		
		if( file != null && file.exists() )
		{
			strRet = "" + file.getAbsolutePath();
		}
		
		return strRet;
	}
	
	public static boolean deleteFile( File file )
	{
		boolean bRet = false;

		// false when the file is null, missing, or delete() fails.
		if( file != null && file.exists() )
		{
			if( file.delete() )
			{
				bRet = true;
			}
			else
			{
				bRet = false;
			}
		}
		else
		{
			bRet = false;
		}
		
		return bRet;
	}
	
	public static boolean isFile( File file )
	{
		boolean bRet = false;
		
		if( file != null && file.exists() && file.isFile() )
		{
			bRet = true;
		}
		
		return bRet;
	}
	
	public static boolean isDirectory( File file )
	{
		boolean bRet = false;
		
		// A missing path is not a directory, so no separate exists check is needed.
		if( file != null && file.isDirectory() )
		{
			bRet = true;
		}
		
		return bRet;
	}
	
	public static boolean isFileExist( File file )
	{
		boolean bRet = false;
		
		if( file != null && file.exists())
		{
			bRet = true;
		}
		
		return bRet;
	}
	
	public static boolean reNameFile( File file , File new_name )
	{
		boolean isSuccess = false;
		
		// Returns renameTo's result; false also when the source is null or missing.
		if( file != null && file.exists() )
		{
			if( file.renameTo( new_name ) )
			{
				isSuccess = true;
			}
			else
			{
				isSuccess = false;
			}
		}
		
		return isSuccess;
	}
	
	public static String[] getList(File file)
	{
		String[] arRet = null;
		
		if( file != null && file.exists() )
		{
			// File.list returns null for a path that is not a directory, so callers get null then
			// as well.
			arRet = file.list();
		}
		
		return arRet;
	}
	
	/**
	 * The file must already exist and data must be non-null, otherwise this returns false, as it
	 * does when the write fails. Existing contents are replaced, not appended.
	 */
	public static boolean writeFile(File file, byte[] data)
	{
		boolean isSuccess = false;
		
		if( file != null && file.exists() && data != null )
		{
			FileOutputStream fos;
			
			try
			{
				fos = new FileOutputStream(file);
          		 
          		try
          		{
          			fos.write(data);
          			fos.flush();
          			isSuccess = true;
          		}
          		catch (IOException e) 
          		{
          			e.printStackTrace();
          		}
          		finally
          		{
          			// Runs whether the write succeeded or failed, so an opened stream is always
          			// closed.
          			try { fos.close(); } catch (IOException e) { e.printStackTrace(); }
          		}
			}
			catch(FileNotFoundException e)
			{
      			e.printStackTrace();
      		}
		}
		
		return isSuccess;
	}
	
	public static String readFile(File file)
	{
		String strData = null;
		
		if( file != null && file.exists() )
		{	
			FileInputStream fis;
	    	 
	    	try 
	    	{
	    		fis = new FileInputStream(file);
	    		// The whole file is read into one buffer sized from its length; an empty file
	    		// gives null, not an empty string.
	    		int readcount = (int)file.length();
	      		
	    		if( readcount == 0 )
	    		{
	    			strData = null;
	    		}
	    		else
	    		{
	    			byte[] buffer = new byte[readcount];
	        		
	        		while (fis.read(buffer) != -1) 
	        		{
	        			
	        		}
	        		// Bytes are decoded with the platform's default charset.
	        		strData = new String(buffer);
	    		}
	    		fis.close();
	    		
	    	}
	    	catch (Exception e) 
	    	{
	    		e.printStackTrace();
	    		// Any failure while opening or reading yields null.
	    		strData = null;
	    	}
		}
		
		return strData;
	}
	
	/**
	 * Copies in 1024-byte chunks. save_file is created, or overwritten if it exists. False when
	 * the copy fails.
	 */
	public static boolean copyFile( File file, String save_file)
	{
		boolean isSuccess = false;
		
		if( file != null )
		{
			if( file.exists() )
			{
				FileInputStream fis = null;
				FileOutputStream newfos = null;
				try
				{
					fis = new FileInputStream(file);
					newfos = new FileOutputStream(save_file);
					int readcount = 0;
					byte[] buffer = new byte[1024];
					while( ( readcount = fis.read( buffer , 0 , 1024)) != -1)
					{
						newfos.write( buffer , 0 , readcount );	
					}	
					newfos.close();
					fis.close();
					isSuccess = true;
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
					try
					{
						// On failure, whichever streams were opened are closed here, because the
						// close calls in the try block may have been skipped.
						if( newfos != null ) newfos.close();
						if( fis != null ) fis.close();
					}
					catch(IOException e)
					{
						e.printStackTrace();
					}
				}
			}
		}
		
		return isSuccess;
	}
	
}
