package NSMS;

public interface SMSConst 
{
	final int  SMS_VOL_TYPE_DELAYED = 0;

	final int  SMS_VOL_TYPE_IMMEDIATE   =1;



	/**
	 * The status of a success: the server's reply status, and the return value of the CSMSRqstr
	 * calls and of both CSMSFileStruct send methods.
	 */
	final int SMS_SUCCESS  = 0;

}
