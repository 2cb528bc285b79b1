package NSMS;

public interface SMSConst 
{
	final int  SMS_VOL_TYPE_DELAYED = 0;

	final int  SMS_VOL_TYPE_IMMEDIATE   =1;



	/**
	 * Both CSMSFileStruct send methods return this value.
	 */
	final int SMS_SUCCESS  = 0;

}
