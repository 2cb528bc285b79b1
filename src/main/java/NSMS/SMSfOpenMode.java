package NSMS;

/**
 * Create and open modes sit at bit 16 and up, and share values sit in the low bits. One of each
 * can be ORed together. The create and open modes are consecutive numbers rather than separate
 * bits, so two of them must not be combined: 0x00010000 | 0x00020000 gives 0x00030000, which is
 * SMS_FILE_OPEN_EXISTING. SMS_FILE_SHARED_WRITE_READ equals SHARE_READ | SHARE_WRITE.
 */
public interface SMSfOpenMode 
{
	/* other flags */

	/*    used in SMSFileHandle */   

	/*    Indicates create new file mode. If file is found throws an error SMS_FILE_ALREADY_EXISTS .
				 This is combinable with GENERIC_WRITE , FILE_SHARE_WRITE flags */
	final int SMS_FILE_CREATE_NEW     =     0x00010000;

	/*    Indicates create new file mode even if it already exists. it overwrites it
		      This is combinable with GENERIC_WRITE , FILE_SHARE_WRITE flags */

	final int SMS_FILE_CREATE_ALWAYS  =     0x00020000;

	/*    Indicates open existing file mode. If file is not found , it throws error SMS_FILE_NOT_FOUND
				This is combinable with ALL flags */

	final int SMS_FILE_OPEN_EXISTING  =     0x00030000;

	/*    Indicates open existing file mode. If file is found it opens it , else it creates.
				       This is combinable with ALL flags */
	final int SMS_FILE_OPEN_ALWAYS    =       0x00040000;

	/*   it opens up an existing file and truncates its size to 0
			This is combinable with GENERIC_WRITE , FILE_SHARE_WRITE flags
			**/
	final int SMS_FILE_TRUNCATE_EXISTING = 0x00050000;


	/*   allows to open it with read-only access . Recommended for a call to SMSFlushFile */
	final int SMS_FILE_SHARE_READ      =          1;

	/*  allows to open the file with write/append access
			Recommended for a call to SMSFlushFile
			**/

	final int SMS_FILE_SHARE_WRITE     =          2;

	/* allows to open the file with write/append/read access
			Recommended for a call to SMSFlushFile
			**/
	final int SMS_FILE_SHARED_WRITE_READ = 3;    
	/**
	 * 8 sets no bit used by the share values. 9 is 8 | 1, so it overlaps SMS_FILE_SHARE_READ.
	 */
	final int SMS_FILE_COPY_FLAG         =8;
	final int SMS_FILE_MOVE_FLAG		 =	9;
}
