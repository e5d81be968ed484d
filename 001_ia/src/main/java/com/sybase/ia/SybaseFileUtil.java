package com.sybase.ia;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.security.SecureRandom;
import java.util.Vector;

/*
 * The SybaseFileUtil class gives several methods to support file operations.
 * Methods of SybaseFileUtil class can handle both absolute path and relative path.
 */
public class SybaseFileUtil
{  
   private static SecureRandom random = new SecureRandom();
   
   //true if current OS is windows
   public static boolean isWindows = System.getProperty("os.name").toLowerCase().startsWith("win");
   
   public static final char UNIX_ESCAPE_CHAR = '\\';
   public static final char WIN_ESCAPE_CHAR = '^';
   
   //Used by quotePath to decide whether a path needs to be quoted
   public static final char [] UNIX_META_CHAR = {'|', '&', ';', '<', '>', '(', ')', '[', '{', '$', '*', '?', '~', '`', 
	  											'\\', '"', '\'', ' ',  '\t', '\n', '\r'};
   public static final char [] WIN_META_CHAR = {' ',  '^',  '&'};
   //Used by isPathContainNotAllowChar when a file name needs to be validated
   public static final char [] UNIX_NOT_ALLOW_CHAR = {};
   public static final char [] WIN_NOT_ALLOW_CHAR = {'/', '*', '?', '"', '<', '>', '|'};

   /*
    * Get whether specified path is a file or not.
    * path:
    * Return Value:
    * 		true: given file name is a file
    * 		false: given file name is not a file, it does not exist, or it is blank
    */
   public static boolean isFile (String path) throws Exception
   {
	   if (path == null || path.length() ==0)
	   {	   
           return false;
	   }
	   return new File(path).isFile();
   }
   
   /*
    * Get whether specified path is a directory or not.
    * path:
    * Return Value:
    * 		true: given file name is a directory
    * 		false: given file name is not a directory, does not exist, or is blank
    */
   public static boolean isDirectory (String path) throws Exception
   {
	   if (path == null || path.length() ==0)
	   {	   
           return false;
	   }
	   return new File(path).isDirectory();
   }
   
   /*
    * Get whether specified path is an absolute path or not.
    * Return Value:
    * 		true: given path is absolute
    * 		false: given path is relative, or it is blank
    */
   public static boolean isAbsolute (String path) throws Exception
   {
	   if (path == null || path.length() ==0)
	   {	   
           return false;
	   }
	   return new File(path).isAbsolute();
   }
   
   /*
    * Description:
    * Create directory path that is specified in path, includes necessary but nonexistent parent directories too.
    * Return true if path is already a directory or is created successfully.
    * Return false if there is a file having same name as path, or the directory could not be created.
    * Throw exception if path is not specified.
    */
   public static boolean createDirectory (String path) throws Exception
   {
	   if (path == null || path.length() ==0)
	   {	   
           throw new Exception("Can not create directory because path is not specified.");
	   }
	   File f = new File(path);
	   if(f.isDirectory())
	   {
		   return true;
	   }
	   else if(f.exists())
	   {
		   return false;
	   }
	   
	   return f.mkdirs();
   }
   
   /*
    * Description:
    * Read ascii file in a given file name and return file content in a line as array of string.
    * Each line in the file is ended with "\n".
    */
   public static String [] readAsciiFile(String path) throws Exception
   {
	   if (path == null || path.length() ==0)
	   {	   
           throw new Exception("Can not read text file because path is not specified.");
	   }
	   if(!isFile(path))
	   {
		   throw new Exception("Can not read text file because specified path is not a file.");
	   }
	   Vector<String> v = new Vector<String>();
	   String line = null;
	   BufferedReader  br = null;
	   FileReader fr = null;
	   try
	   {
		   fr = new FileReader(path);
		   br = new BufferedReader(fr);
		   // readLine strips "\n", "\r\n" or "\r", so the returned lines carry no terminators, and
		   // an empty file gives an empty array. FileReader decodes with the platform default
		   // charset.
		   while((line = br.readLine()) != null)
		   {
			   v.addElement(line);
		   }
		   if (br != null)
		   {
			    br.close();
			    br = null;
		   }
	   
		   if (fr != null)
		   {
			   fr.close();
			   fr = null;
		   }
	   }
	   catch (IOException ioe) 
	   {
	   		try
	   		{
	   			if (br != null)
	   			{
	   		       br.close();
	   		       br = null;
	   			}
	   		} catch (Throwable ignored) {}
			try
	   		{
	   			if (fr != null)
	   			{
	   				fr.close();
	   				fr = null;
	   			}
	   		} catch (Throwable ignored) {}
	   		// The first IOException becomes the cause, and only after both readers are closed.
	   		// Close failures are ignored so they cannot replace it.
	   		throw new IOException(ioe);
	   } 
	   String[] s = new String[v.size()];
	   v.copyInto(s);
	   return s;
   }
   
   /*
    * Append content of an array of string to specified file.
    * A new line is started for each element in the array.
    * If the given file is a binary file, content of the file could be corrupted, you will not able to read file as a text file.
    */
   public static void appendToAsciiFile(String path, String[] content) throws Exception
   {
	   if (path == null || path.length() ==0)
	   {	   
           throw new Exception("Can not append text to file because path is not specified.");
	   }
	   if (content == null || content.length==0) return;
	   // Null or empty content returns before this line, so no file is created then. In append
	   // mode FileWriter creates a missing file.
	   PrintWriter out = new PrintWriter(new FileWriter( path , true));
	   for(int i = 0; i < content.length;i++)
	   {
		   out.println(content[i]);
	   }
	   out.flush();
	   out.close();
	   // PrintWriter does not throw on write errors, so checkError after close is how a failed
	   // write surfaces. Each println ends with the platform line separator.
	   if (out.checkError()) throw new IOException("Can not write to file " + path);
   }
   
   /*
    * Create specified file as an ASCII file, write content of an array of string in the file.
    * A new line is started for each element in the array.
    */
   public static void createAsciiFile(String path, String[] content) throws Exception
   {
	   if (path == null || path.length() ==0)
	   {	   
           throw new Exception("Can not create text file because path is not specified.");
	   }
	   // Null content still creates the file or truncates it to zero length.
	   if (content == null) content = new String[]{};
	   PrintWriter out = new PrintWriter(new FileWriter( path));
	   for(int i = 0; i < content.length;i++)
	   {
		   out.println(content[i]);
	   }
	   out.flush();
	   out.close();
	   if (out.checkError()) throw new IOException("Can not write to file " + path);
   }
  
   /*
    * Description:
    * Get a string representing the parent portion of given file name.
    * Return parent of given path or null of given path is filesystem root.
    * Throw exception if given file name is blank.
    */
   public static String getParent (String path) throws Exception
   {
	   if (path == null || path.length() ==0)
	   {	   
           throw new Exception("Can not get parent from blank path.");
	   }
	   return new File(path).getParent();
   }
   
   /*
    * Get file size in a given file name. file size is returned in bytes
    * Throw exception if given path is not specified
    * Return 0 if given path does not exist.
    */
   public static long getFileSize(String path) throws Exception
   {
	   if (path == null || path.length() ==0)
	   {	   
           throw new Exception("Can not get file size because path is not specified.");
	   }
	   // File.length returns 0 for a missing path, and its value for a directory is not specified.
	   return new File(path).length();
   }
   
   /*
    * Copy a file specified in 'src' parameter to a file specified in 'dest' parameter. If file spedicied in 
    * 'dest' parameter already exists, whether to overwrite 'dest' file depends on value of 'overwrite' parameter.
    * File content is copied by reading and writing it.
    * Return 0 if copy file successfully.
    * Throw Exception if src file parameter is not set or dest file parameter is not set.
    * Throw IOException if src file does not exist or it is not a file.
    * Throw IOException if dest file exists and overwrite parameter is false(not to overwrite dest file)
    * Throw any other IOException for any other I/O issues.
    */
   public static int copyFile(String src, String dest, boolean overwrite) throws Exception 
   {
	  if (src == null || src.length() == 0)
   	  {	   
          throw new Exception("Can not copy file because source file not specified.");
   	  }
	  
	  if (dest == null || dest.length() == 0)
	  {	
		 throw new Exception("Can not copy file because target file not specified.");
	  }
	  
	  // Identical strings return 0 before dest is opened, since opening it for writing would
	  // truncate the source before it is read.
	  if (src.equals(dest)) return 0;
	
	  if (! overwrite && (new File(dest)).exists())
	  { 
		  throw new IOException(dest+" exists");
	  }

      //Read and write file content to dest file
     FileInputStream from = null;
     FileOutputStream to = null;
      
   	 // The input is opened before the try, so a missing source throws before dest is created. If
   	 // opening dest fails, finally still closes the input.
   	 from = new FileInputStream(src);
   	 try {
   	 to = new FileOutputStream(dest);
   	 byte[] buffer = new byte[1024];
   	 int bytesRead;

   	 while ((bytesRead = from.read(buffer)) != -1)
   	 {
   	     to.write(buffer, 0, bytesRead); 
   	 }
   	 } finally {
   	 if (from != null)
   		 from.close();
   	 if (to != null)
   		 to.close();
   	 }
   	 //Set file attributes
   	 File fsrc = new File(src);
   	 File fdest = new File(dest);
   	 if(fdest != null && fsrc!=null)
     {
   		// The executable bit is set for all users (ownerOnly false). Copying lastModified makes
   		// compareFileTimeStamp report the copy as equal to its source.
   		fdest.setExecutable(fsrc.canExecute(), false);
   		fdest.setLastModified(fsrc.lastModified());
     }
   	 return 0;
   }
   
   /*
    * An overload copyFile method.
    * Copy a file specified in 'src' parameter to a file specified in 'dest' parameter. If file spedicied in 
    * 'dest' parameter already exists, whether to overwrite 'dest' file depends on value of 'overwrite' parameter.
    * Return 0 if copy file successfully.
    * Throw Exception if src file is not set or is not a file, or dest file parameter is not set.
    * Throw IOException if dest file exists and overwrite parameter is false(not to overwrite dest file)
    * Throw any other IOException for any other I/O issues.
    */
   public static int copyFile(File src, File dest, boolean overwrite) throws Exception 
   {
	  if (src == null || ! src.isFile())
   	  {	   
		  throw new Exception("Can not copy file because source file not specified.");
   	  }
	  
	  if (dest == null)
	  {
		  throw new Exception("Can not copy file because target file not specified.");
	  } 
	  
	  // Comparing canonical files stops two spellings of the same file from being copied onto
	  // themselves. In that case opening the output stream would truncate the source before it is
	  // read.
	  if (src.getCanonicalFile().equals(dest.getCanonicalFile())) return 0;

	  if (!overwrite && dest.exists())
	  {		  
		  throw new IOException(dest+" exists");
	  }

      //Read and write file content to dest file
      FileInputStream from = null;
      FileOutputStream to = null;
   	  from = new FileInputStream(src);
   	  try {
   	  to = new FileOutputStream(dest);
   	  byte[] buffer = new byte[1024];
   	  int bytesRead;
   	  
   	  while ((bytesRead = from.read(buffer)) != -1)
   	  {
   	     to.write(buffer, 0, bytesRead); 
   	  }
   	  } finally {
   	  if (from != null)
   	     from.close();
   	  if (to != null)
   	     to.close();
   	  }
   	  
      //Set file attributes
   	  dest.setExecutable(src.canExecute(), false);
   	  dest.setLastModified(src.lastModified());
   	  
   	  return 0;
   }
   
   /*
    * Move a file 'src' to a file 'dest'.
    * The method returns 0 if move file successfully.
    * If rename fails, the file is copied and the source file is deleted.
    * Throw IOException if overwrite is set and destination file could not be deleted.
    * Throw Exception if src file parameter is not set or dest file parameter is not set.
    */
   public static int moveFile(String src, String dest, boolean overwrite) throws Exception 
   {
   	  if (src == null || src.length() == 0)
   	  {	   
           throw new Exception("Can not move file because source file not specified.");
   	  }
	  
	  if (dest == null || dest.length() == 0)
	  {	
		 throw new Exception("Can not move file because target file not specified.");
	  }
	  
	  int ret = 0;
	  File destFile = new File(dest);
	  // With overwrite set, the destination is removed first because renameTo does not replace an
	  // existing file on every platform. If overwrite is false and dest exists, the copy fallback
	  // throws and the source stays in place.
	  if (overwrite && destFile.exists() && !destFile.delete())
	  {
		 throw new IOException("could not move file from "+src+" to "+dest+
								" because "+dest+" could not be deleted");
	  }
	   
	  //Try to simply rename, if not, do copy and delete operation
	  if (! new File(src).renameTo(destFile))
	  {
		  // The source is deleted only after copyFile returns without throwing. The copy also
		  // carries over the executable bit and the modification time.
		  ret = copyFile(src, dest, overwrite);
		  
		  int tmp = deleteFile(src);
		  if (ret != 0 || tmp != 0)
		  {
		      ret = 1;
		  }    
	  }
	  return ret;
   }
      
   /*
    * Delete a file specified in 'path' parameter. 
    * The method returns 0 if delete file successfully.
    * The method throws exception if delete file/directory failed.
    * If directory is not empty, then delete directory fails.
    * The method throws exception if file name is not specified.
    */
   public static int deleteFile(String path) throws Exception 
   {                	
      int  ret = 0;
      if (path == null || path.length() ==0)
	  {	   
          throw new Exception("Can not delete file because file name not specified.");
	  }
      if(!new File(path).delete())
      {
    	  throw new IOException("could not delete file "+path);
      }
      return ret;
   }
   
   /*
    * Get partition free space of the partition that contains the file/directory.
    *   If the file/directory does not exist, the nearest existing parent directory is used.
    *   If free space could not be obtained through java.io.File.getUsableSpace(), 
    *   system command is run to get free space for the partition.
    *   The free space is reported in a unit of bytes.
    *   Return -1 if failed.
    * Throw exception if specified path is blank.
    */
   public static long getPartitionFreeSpace(String path) throws Exception
   {
	   if (path == null || path.length() ==0)
	   {	   
           throw new Exception("Can not get partition size because path is not specified.");
	   }
 
	   long freeSpace = -1;//free space
	   
	   File dir = new File(path);
	   if(dir == null)
		   return freeSpace;
       // getUsableSpace returns 0 for a path that does not exist, so the nearest existing ancestor
       // is measured instead. A relative path whose components do not exist walks up to null and
       // yields -1; the working directory is not consulted.
       while(!dir.exists())
       {
       	  dir = dir.getParentFile();
          if(dir == null)
        	  break;
       }
       if(dir != null)//means an existing directory is found
       {
	       try
	       {
	          freeSpace = dir.getUsableSpace();
	       }
	       catch(Exception e)
	       {
	    	   freeSpace = -1;
	       }
	       
	       //If free space obtained above is not valid (e.g. value is 0 or negative)
	       //then get free space by using system native command 'df -k' or 'dir'
	       //on the canonical path of 'dir'
	       if(freeSpace <= 0)
	    	   freeSpace = getFreeSpaceFromNativeCmd(dir.getCanonicalPath());
       }
	   return freeSpace;	   
   }
   
   /*
    * For the canonical path, use system native command ('dir' in Windows, 'df' in Unix) to 
    * get its free space in current partition
    */
   public static long getFreeSpaceFromNativeCmd(String canonicalPath) throws Exception
   {
	   if (canonicalPath == null || canonicalPath.length() ==0)
	   {	   
           throw new Exception("Can not get free space because path is not specified.");
	   }
	   long freeSpace = -1;
	   File dir = new File(canonicalPath);
	   //If for some reason, "dir" does not exist, then find its nearest existing parent
	   if(dir == null)
		   return freeSpace;   
       while(!dir.exists())
       {
       	  dir = dir.getParentFile();
          if(dir == null)
        	  break;
       }
       if(dir != null)
       {
	       ExecProcess ep = new ExecProcess(null,null);
	       String sp = null;
	       String command = "";
	       if(OSUtil.isOperatingSystemOk(OSInfo.WINDOWS))
	       {
	   	       command = "cmd /c dir";//use 'cmd /c dir ...' to get free space in current partition
	       }
	       else if(OSUtil.isOperatingSystemOk(OSInfo.SOLARIS))
	       {               
	           command = "df -k"; //Returns system size in 1024-byte blocks
	       }
	       else 
	       {
	    	   command = "df -kP";//Specifying the P option forces the information onto one line
	       }
	       // The path is wrapped in double quotes because it may contain spaces and the command is
	       // built as a single string.
	       command += " \""+dir.getCanonicalPath()+"\"";
           ep.setCommand(command,null,null,null);
           int ret = ep.execAndWait();
           if(ret == 0)
           	sp = ep.getOutput();
           if(sp != null)
           {
             String[] lines = sp.split("\n");
             if(OSUtil.isOperatingSystemOk(OSInfo.WINDOWS))
             {
        	   //An example of "dir" command result is as below:
        	   //2011-01-19  10:14 PM           547,029 APPTEST.sql
        	   //2011-01-19  10:12 PM    <DIR>          bcpfile
        	   //2011-01-19  10:13 PM               115 temp.sql
        	   //             3 File(s)        547,144 bytes
        	   //                 7 Dir(s)  38,044,413,952 bytes free
        	   //The third item of the last line is the free space
              if(lines.length == 0)
        	    freeSpace = -1;
              else
              {
                   //Last line contains free space. e.g. 7 Dir(s)  38,044,413,952 bytes free
                   String itemsize ="";
                   // trim drops surrounding whitespace, including a trailing carriage return,
                   // before the line is split.
                   String[] items = lines[lines.length - 1].trim().split("\\s+");
				try
				{
	                   if(items.length <4)
	                   {
	                	   freeSpace = -1;
	                   }
	                   else
	                   {
	                        itemsize = items[2];
	                        // For the sample line "7 Dir(s)  38,044,413,952 bytes free" there are
	                        // 5 items. items[2] is "38,044,413,952", and removing the commas gives
	                        // 38044413952. Fewer than 4 items means the last line is not that
	                        // summary.
	                        freeSpace = Long.parseLong(itemsize.replace(",", ""));
	                   }
				} catch (Exception e)
				{
					freeSpace = -1;
				}
              }                      
             }
             else //Unix environment
             {
            	//Unix command 'df -k' output like: (without liner break here)
                //Filesystem         1024-blocks        Used    Available  Capacity   Mounted on
                 // /            16518144 1479144  14302264      10%    /
                 //Extract value at second line 4th column from the 2*6 structure output
            	if( lines.length != 2)
            	{
            		freeSpace = -1;
            	}
            	else
            	{
            		 String[] items = lines[1].trim().split("\\s+");
                     String itemsize="";
					try 
					{
						if (items.length < 6) 
						{
							freeSpace = -1;
						} 
						else 
						{
							itemsize = items[3];
							// get free space in bytes
							freeSpace = 1024 * Long.parseLong(itemsize);
						}
					} catch (Exception e) 
					{
						freeSpace = -1;
					}
                }
           	  } //ending of else within if, describing unix environment
            } // ending of if, sp != null
        	else
        	{
        		freeSpace = -1;
        	}
         }//ending of if, finding existing path
         return freeSpace;
    }
 
   
   /*
    * Get the partition for the file/directory.
    *   Return the parent of the given path, or the path itself if it has no parent.
    *   throw exception if specified path is blank.
    */
   public static String getPartitionName(String path) throws Exception
   {
	   if (path == null || path.length() ==0)
	   {	   
           throw new Exception("Can not get partition name because path is not specified.");
	   }
	   String ptn = new File(path).getParent();
       // A root such as "/" has no parent and is returned as is, and so is a bare relative name
       // such as "data".
       if (ptn == null) return path;
	   
	   return ptn;
   }
      
   /*
    *  Change permissions file. The path specifies a filename or a directory. 
    *  permissions specifies the permissions for the file as an octal number passed to chmod.
    *  For instance, 755 is the common permissions mask for executables and 644 is the common permissions mask for files.
    *  The method returns false in the following conditions:
    *  The current OS is not Unix.
    *  The path does not specify a filename or a directory.
    *  The chmod command fails.
    *  The path and permissions are null or blank.
    */
   public static boolean setFilePermission(String path, String permissions)
   {     
   	   //this method always returns false on Windows
   	   if (path == null || path.length() == 0 || permissions == null || permissions.length() == 0) return false;	 
   	   try
   	   {
		   if (! OSUtil.isOperatingSystemOk(OSInfo.UNIX)) return false; 	   
	   if (! SybaseFileUtil.isFile(path) && ! SybaseFileUtil.isDirectory(path)) return false;
	   
	   String absolutePath = quotePath(path);
	   
       // use chmod to change file permission
	   ExecProcess ps = new ExecProcess(null,null);
   	   String command = "chmod "+permissions +" "+absolutePath;
	   ps.setCommand(command, null, null);
	   int ret = ps.execAndWait();
	   if(ret!=0) //means change permission failed
		   return false;
       return true;
   	   }catch(Exception e) {return false;}
   }
   
   /*
    * Get file permission for a file or directoty and return it as an integer like number from 000-777.
    * Return blank if permission could not be obtained.
    * Return the parameter if parameter is blank
    */
   public static String getFilePermission(String path)
   {
	   //If path is blank, then return path.
	   if (path == null || path.length() == 0)
	   {
		   return path;
	   }
	   try {   
	   //this method always returns blank on Windows
	   if (! OSUtil.isOperatingSystemOk(OSInfo.UNIX)) return "";
	   if (! SybaseFileUtil.isFile(path) && !SybaseFileUtil.isDirectory(path)) return "";
	   int fper = 0;
	   String absolutePath = quotePath(path);
	   ExecProcess ps = new ExecProcess(null,null);
       ps.setCommand("ls -ld "+absolutePath, null, null);
       int ret = ps.execAndWait();
       if(ret!=0)//means get file permission failed
       {
   		   return "";
       }
       String newstr = ps.getOutput();
	   // ls -ld output starts with the file type character, followed by the owner, group and other
	   // triplets at indexes 1-3, 4-6 and 7-9. Example: "drwxr-x---" gives 400+200+100 + 40+10 =
	   // 750.
	   for(int i =1;i<4;i++)
	   {	
		   if(newstr.charAt(i)=='r')
		   {
			   fper += 400;
		   }
		   else if(newstr.charAt(i) == 'w')
		   {
			   fper += 200;
		   }
		   else if(newstr.charAt(i) == 'x')
		   {
			   fper += 100;
		   }
	   }
	   for(int i =4;i<7;i++)
	   {	
		   if(newstr.charAt(i)=='r')
		   {
			   fper += 40;
		   }
		   else if(newstr.charAt(i) == 'w')
		   {
			   fper += 20;
		   }
		   else if(newstr.charAt(i) == 'x')
		   {
			   fper += 10;
		   }
	   }
	   for(int i =7;i<10;i++)
	   {	
		   if(newstr.charAt(i)=='r')
		   {
			   fper += 4;
		   }
		   else if(newstr.charAt(i) == 'w')
		   {
			   fper += 2;
		   }
		   else if(newstr.charAt(i) == 'x')
		   {
			   fper += 1;
		   }
	   }
       // Mode 000 also returns "", so callers cannot tell it apart from a failed lookup.
       if(fper == 0) return "";
	   return String.valueOf(fper);
	   }catch(Exception e) { return "";}
   }
   
   /*
    * Copy a directory specified in source parameter to a directory specified in target parameter. 
    * If specified destination does not exist, it will create destination directory automatically.
    * Return 0 if copy directory successfully.
    * If failed to set file permission, then consider copy directory failed (a permission that can't be read, as on Windows, is not set).
    * Throw IOException if destination is not a directory.
    */
   public static int copyDirectory(String source, String target) throws Exception
   {  
	   if (source == null || source.length() ==0)
	   {	   
           throw new Exception("Can not copy directory because source path is not specified.");
	   }
	   if (target == null || target.length() ==0)
	   {	   
           throw new Exception("Can not copy directory because target path is not specified.");
	   }

	   int ret = 0;
	   File src=new File(source);
	   File dest=new File(target);
	   // A false result from createDirectory is not checked here; the isDirectory test below
	   // catches a directory that was not created.
	   if(!dest.exists())
	   {
		   createDirectory(target);
	   }
	   if(! dest.isDirectory())
	   {
		   throw new IOException(target +" is not a directory, could not copy "+source+
				                 "diretory to "+target);
	   }
	   String s[] = src.list();
	   
	   //copy directory recursively	
       for (int i = 0; i <s.length&&ret!=1; i++) 
       {
    	   String newsrc=source+File.separator+s[i];
    	   String newdest=target+File.separator+s[i];
    	   // The mode is read from the source before copying. An empty result (on Windows, when ls
    	   // fails, or for mode 000) skips the permission step rather than counting it as a
    	   // failure.
    	   String oldPerm = getFilePermission(newsrc);
    	   File subFile = new File(newsrc);
    	   if(subFile.isFile())
    	   {
    		   //existing files in the target directory are overwritten
    		   ret = copyFile(newsrc, newdest, true);
    	   }
    	   else if(subFile.isDirectory())
    	   {
    		   ret = copyDirectory(newsrc,newdest);
    	   }
    	   //After copy each file, set file permission as the permission in source file
    	   if(ret ==0)
    	   {
    	       if(oldPerm.length() == 0 || setFilePermission(newdest,oldPerm))
    	    	   ret = 0;
    	       else
    	       {    		       
    	    	   ret = 1;
    	       }
    	   }
       }
       //After copy directory, set dest file permission as the permission in source file
       if(ret ==0)
       {
    	   String tempPerm = getFilePermission(source);
    	   // The directory's own permission is applied only after its contents are copied, so a
    	   // mode without write access, such as 555, cannot block creating the children.
    	   if(tempPerm.length() == 0 || setFilePermission(target, tempPerm))
    		   ret = 0;
    	   else
    		   ret = 1;
       }
       return ret;
    }
   
   /*
    * Move a directory specified in source parameter to a directory specified in target parameter. 
    * If specified destination already exists, it will delete destination directory automatically.
    */
   public static int moveDirectory(String source, String target) throws Exception 
   {
	  
  	  if (source == null || source.length() == 0)
  	  {	   
          throw new Exception("Can not move directory because source path is not specified.");
  	  }
  	  if (target == null || target.length() == 0)
  	  {	   
          throw new Exception("Can not move directory because target path is not specified.");
  	  }

	  // ret starts at 1, so a failed rename followed by a failed copy returns 1.
	  int ret = 1;   
	  File src=new File(source);
	  File dest=new File(target);	   
	  // if the target directory exists, delete it (unless the source is in it)
	  if(dest.isDirectory() && !(src.getCanonicalPath() + File.separator).startsWith(dest.getCanonicalPath() + File.separator))
	  {
		  deleteDirectory(target);
	  }
	  else if(dest.exists())
	  {
		  dest.delete();
	  }
	   
	  if(src.renameTo(dest))
		  ret = 0;
	  else
	  {
		  if(copyDirectory(source, target) == 0)
		  {	   
			  ret = deleteDirectory(source);		   
		  }	   
	  }
	  return ret;
   }
   
   /*
    * 	Delete a directory recursively.
    *   Return 0 if delete directory successfully.
    *   Throw exception if given directory path is blank.
    */
   public static int deleteDirectory(String directory) throws Exception
   {
	   if (directory == null || directory.length() ==0)
	   {	   
           throw new Exception("Can not delete directory because path is not specified.");
	   }
	   // now delete all entries in directory first
       int ret=0;    //return value
       String s[] = new File(directory).list();
       // list returns null when the path is not a directory or cannot be listed, and that case is
       // reported as an exception.
       if(s==null)
       {
	        throw new Exception("Can not delete directory "+directory + " because it is not a directory.");
       }
       for (int i = 0; i <s.length; i++)
       {
    	   File newFile = new File(directory+File.separator+s[i]);
           // A symbolic link is removed as a link before the isDirectory test, because isDirectory
           // follows links and the recursive branch would empty the link's target directory.
           if(newFile.isFile() || java.nio.file.Files.isSymbolicLink(newFile.toPath()))
           {
        	    if(!newFile.delete())
        	    {
        		     ret=1;
        	    }
           }
           else if(newFile.isDirectory())
           {   
        	    ret=deleteDirectory(directory+File.separator+s[i]);
           }
       }
       if(ret!= 0) {return ret;}
       ret = 0;
       // now delete directory 
       ret = deleteFile(directory);
       return ret;
   }
   
   /*
    * Compare 2 file timestamp, first return value represents the result of compare 1st file timestamp to 2nd file timestamp. 
    * 1 is returned if 1st file timestamp is newer than 2nd one; 
    * 0 is returned if 1st file timestamp is equal to 2nd one;
    * -1 is returned if 1st file timestamp is older than 2nd one.
    * The method compares 2 files with the following rules:
    * If neither file name is set, then return 0.
    * If only one file name is set, then that file is considered newer.
    * If 2nd file is not a file, then return 1.
    */ 
   public static int compareFileTimeStamp(String file1, String file2)
   {
	   if ((file1 == null || file1.length() ==0) && (file2 == null || file2.length() == 0))
	   {
	       return 0;
	   }
	   if ((file1 == null || file1.length() ==0) && (file2 != null && file2.length() > 0))
	   {
		   return -1;
	   }
	   if ((file1 != null && file1.length() > 0) && (file2 == null || file2.length() == 0))
	   {
		   return 1;
	   }
	   File fl1 = new File(file1);
	   File fl2 = new File(file2);
	   // file2 is checked before file1. A missing file1 has lastModified 0, so it compares older
	   // than any existing file2.
	   if (!fl2.isFile())
	   {
	       return 1;	   
	   }
	   if(fl1.lastModified() == fl2.lastModified())
	   {
		   return 0;
	   }
	   else if(fl1.lastModified() > fl2.lastModified())
	   {
		   return 1;
	   }
	   else 
		return -1;	
   }
   
   /*
    * Get whether given path is a link file.
    * Return true if given path is a link file, otherwise return false if given path is not a link file, or it does not exist.
    * Return false if parameter path is blank, or if neither /bin/test nor /usr/bin/test exists.
    */
   public static boolean isLinkFile(String path)
   {	   
	   if (path == null || path.length() == 0) return false;
	   boolean result = false;
	   ExecProcess ps = null;
	   String absolutePath = quotePath(path);
	   
	   try{
		   String pathOfTest = "";
		   if(new File("/bin/test").exists())
			   pathOfTest = "/bin/test";
		   else if(new File("/usr/bin/test").exists())
			   pathOfTest = "/usr/bin/test";
		   else 
			   return result;
           ps = new ExecProcess(null,null);
           // test -h exits 0 only for a symbolic link. The path is quoted because the command is
           // passed as one string.
           ps.setCommand(pathOfTest+" -h "+absolutePath, null, null);
	       int ret = ps.execAndWait();
	       if(ret==0) //command execute succeeds means given path is a link file
	    	   result = true;
	       else
	    	   result = false;
       }catch(Exception ex){ result = false;}
 
       return result;
   }
   
   /*
    *Returns true if given path is quoted, otherwise returns false.
    *Return false if given path is not quoted or is blank.
    */
   public static boolean isPathQuoted(String path)
   {
	   if (path == null || path.length() == 0) return false;
	   if ((path.startsWith("\"") && path.endsWith("\"")) || (path.startsWith("'") && path.endsWith("'"))) return true;
	    else return false;
   }
   
   /*
    * If path contains special meta char, then quote the path so that it could be passed to OS commands.
    * On Windows the path is quoted by ["]. On Unix the path is quoted by ['] if it contains ["], otherwise by ["].
    * A path that is already quoted or contains no meta char is returned unchanged; a blank path is returned as "".
    */
   public static String quotePath(String path)
   {
	   if (path == null) return null;
	   // A blank path becomes two quote characters, so a command still receives an empty argument
	   // rather than none.
	   if (path.length() == 0) return "\"\"";	   
	   // An already quoted path is returned unchanged so it is never wrapped twice.
	   if (isPathQuoted(path)) return path;
	   
	   char[] meta_char = {};
	   
	   if (isWindows)
	   {
		   meta_char = WIN_META_CHAR;
	   }
	   else
	   {
		   meta_char = UNIX_META_CHAR;
	   }
	   
	   for(int i=0; i< meta_char.length; i++)
	   {
		  if (path.contains(String.valueOf(meta_char[i])))
		  {
			  if(isWindows)
			  {
				  path= "\"" + path + "\"";
			  }
			  else
			  {
				  // Inside single quotes a double quote is literal, so single quotes are used when
				  // the path holds one.
				  if(path.indexOf('"') >= 0)
				  {
					  path= "'" + path + "'";
				  }
				  else
				  {
					  path = "\"" + path + "\"";
				  }
			  }
			  // The path is wrapped once, at the first meta character found.
			  break;
		  }
	   }
	   
	   return path;
   }
   
   
   /*
    * Unquote a path.
    * Return the original path if the path is not quoted or blank.
    */
   public static String unquotePath(String path)
   {
	   if (path == null) return null;
	   if (path.length() == 0) return "";	   
	   if (isPathQuoted(path))
	   {
		   // One character is removed from each end, whichever quote kind was used.
		   return path.substring(1, path.length() - 1);
	   }
	   else
	   {
		   return path;
	   }
   }
   
   /*
    * Get whether or not the path contains any not allowed char. Returns true if any not allowed char was found, otherwise returns false.
    * Note: on Windows System, we don't allow folder name contains ['/', '*', '?', '"', '<', '>', '|'].
    * On Unix System, no character is treated as not allowed, so all non-empty file names are valid.
    */
   public static boolean isPathContainNotAllowChar(String path)
   {
	   if (path == null || path.length() == 0) return false;
	   
	   char[] notAllowChar = {};
	   
	   if (isWindows)
	   {
		   notAllowChar = WIN_NOT_ALLOW_CHAR;
	   }
	   else
	   {
		   notAllowChar = UNIX_NOT_ALLOW_CHAR;
	   }
	   for(int i=0; i< notAllowChar.length;i++)
	   {
		  if (path.contains(String.valueOf(notAllowChar[i])))
		  {			  
			  return true;
		  }
	   }
	   return false;
   }
   
   /*
    * For given a directory and component name, get its newest sub directory which has such component name.
    * If the directory does not exist, no sub directory has given component name, or a parameter is blank, return "".
    * For example: directory : C:\SybaseTest\Sybase\strings, component name: jdk, 
    * if its sub directories are 'jdk' 'jdk-1_5' 'jdk-1_6_0_03' 'jdk-1_6_0_20' 'jdk-1_4_0_20' 'jdkx-1_6' 
    * it will select 'jdk-1_6_0_20' as the newest jdk directory.
    */
   public static String getNewestComponentDir(String directory, String component)
   {
	   if (directory == null || directory.length() == 0) return "";
	   if (component == null || component.length() == 0) return "";
	   
	   String componentDir = "";
	   try
	   {
		   File dir = new File(directory);
		   if (!dir.isDirectory()) return "";
		   File[] file_list = dir.listFiles();
		   if (file_list == null || file_list.length == 0) return "";
		   if(OSUtil.isOperatingSystemOk(OSInfo.WINDOWS))
		   {
			   // Both names are lowercased on Windows for a case-insensitive match, but the
			   // original directory name is what gets returned.
			   component = component.toLowerCase();
		   }
   		   
		   String newest_componentVersion = "";		   
		   for( int i = 0; i < file_list.length; i++)
		   {
				if(file_list[i].isDirectory())
				{
					String temp_dir = file_list[i].getName();
					if(OSUtil.isOperatingSystemOk(OSInfo.WINDOWS))
					{
						temp_dir = temp_dir.toLowerCase(); 
					}
					String temp_version="";
					if(temp_dir.startsWith(component+"-"))
					{
						int index = component.length();
						temp_version = temp_dir.substring(index+1).replace('_', '.');
					}					
					else if(temp_dir.equals(component))
					{
						temp_version ="";
					}
					else //temp_dir does not contain given component
					{
						continue;
					}					
					// With >= a directory that compares equal to the best so far replaces it, so
					// ties go to the one listed later.
					if(Util.compareVersion(temp_version,newest_componentVersion)>=0)
					{
						componentDir = file_list[i].getName();
						newest_componentVersion = temp_version;
					}
				}
		   }
	   }
	   catch(Exception ex) {return "";}
	   
	   return componentDir;
   }
   
   
   /*
    * This method creates a secure temporary file.  The temporary file has random name and is private.
    * dir:    temporary file will be created in the directory.
    * prefix: is a string that appeared in the beginning of temporary file name.  It defaults to "" if it is null value.
    * suffix: is a string that appeared at the end of temporary file name.  It defaults to ".tmp" if it is null or 0 length.
    * Return the file name of the temporary file if returned successfully, otherwise, returns null if failed.
    */
   public static String createSecureTempFile(String dir, String prefix, String suffix)
   {	   
	   try
	   {
		   if (dir == null || dir.length() ==0)
		   {	   
	           System.err.println("Error: Can not create a secure temporary file because directory is not specified.");
	           return null;
		   }
		   File file = new File(dir);
		   if (!file.isDirectory())
		   {
			   System.err.println("Error: Can not create a secure temporary file because '"+dir+"' does not exist or not a directory.");
			   return null;
		   }
		   if (!file.canWrite())
		   {
			   System.err.println("Error: Can not create a secure temporary file in '"+dir+"' because it is not writable.");
			   return null;
		   }
		   if (prefix == null) {prefix = "";}
		   if (suffix == null || suffix.length() ==0) {suffix = ".tmp";}		
		   
		   //try max 100 times, if none of 100 files name is valid, then give up creating secure temp file
		   for(int i = 0; i < 100; i++)
		   {
			   // The random long may be negative. With prefix "log" and a null suffix, a name can
			   // look like log-8123456789.tmp.
			   String filename = dir+File.separator+prefix + String.valueOf(random.nextLong()) + suffix;
			   File newFile = new File(filename);
			   // Names already in use are skipped, so an existing file is never reused.
			   if(!newFile.exists())
			   { 
				   newFile.createNewFile();				   
				   // The order in each pair matters: the permission is first cleared for everyone
				   // and then granted to the owner only. Reversing a pair would leave even the
				   // owner without that access. The result is owner read/write with no execute.
				   newFile.setReadable(false, false) ;
				   newFile.setReadable(true, true) ;
				   newFile.setWritable(false, false) ;
				   newFile.setWritable(true, true) ;
				   newFile.setExecutable(false, false);
				   
				   // The file is removed when the JVM exits normally, so callers must not rely on
				   // it outliving the process.
				   newFile.deleteOnExit();
				   return filename;
			   }
		   }
		   System.err.println("Error: Can not create a secure temporary file.  Can not find a unused file name in '"+dir+"'.");
		   return null;
	   }
	   catch(Throwable e)
	   {
		   System.err.println("Error: Can not create a secure temporary file in '"+dir+"'.");
		   System.err.println(e);
		   return null;
	   }
   }
}
