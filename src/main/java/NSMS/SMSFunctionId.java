package NSMS;

 /**
  * Operation codes 0 through 22, each a distinct value. SMS_FAILED is -1 and lies outside that
  * range; the CSMSRqstr calls return it for a local failure.
  */
 interface SMSFunctionId
{
	/**
	 * Evaluates to 9920 * 32 * 2 = 634880.
	 */
	final int  CHK_SIZE=       (9920*32) *2  ;
	final int  SMS_FAILED    = -1;

	final int  SMS_CON_CLOSE =0    ;//Indicates close the connection
   
	final int  SMS_FILE_READ     = 1;
   
	final int  SMS_FILE_WRITE    =2  ;
      
	final int  SMS_FILE_CHANGE_SIZE  =3  ;
   /* Get size of the file from volume manager
    */
	final int  SMS_FILE_GET_SIZE      = 4;
   /* Copy files from one location to another
    */   
	final int  SMS_FILE_COPY_CHUNK   =  5;
   
	final int  SMS_FILE_DELETE      = 6;
   
	final int  SMS_FILE_MOVE       = 7;
   
	final int  SMS_FILE_GET_PAGE   = 8;
      
	final int  SMS_GET_VOLUME_LIST    = 9;

	final int  SMS_GET_VOLUME_INFO    = 10;
   
	final int  SMS_SET_RECOVERY_INFO   = 11;

	final int  SMS_GET_RECOVERY_INFO   = 12;
   
	final int  SMS_GET_LAST_ERROR_INFO  = 13 ;
   
	final int  SMS_FILE_GET_PAGE_RANGE  = 14 ;

	final int  SMS_LABEL_ADD            = 15 ;
   
	final int  SMS_GET_COMPLETE_VOLUME_INFO = 16 ;

	final int  SMS_GET_PN_LIST             = 17 ;

	final int  SMS_GET_SERVER_INI             = 18 ;

	final int  SMS_FILE_GET_PDFPAGE   = 19;
   
	final int  SMS_FILE_WRITEWITHCHECKSUM= 20;
   
	final int SMS_FILE_DELETE_COMP  = 21;
	
	final int SMS_READ_FAILED    = 22;
   /**
    * This is a standard MessageDigest algorithm name, and its digest is 64 bytes long.
    */
   final String DEFAULT_ALGORITHM = "SHA-512";
}
