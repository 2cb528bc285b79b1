/*
 * Client for a remote storage server reached over one TCP socket. Each public request writes a
 * 2-byte request code and its arguments through a buffered DataOutputStream, flushes, then blocks
 * for a 4-byte status and any reply data. The socket, both streams and the address and port stored
 * by Connect are shared by every request; a null m_Socket means no connection, and most requests
 * then reconnect through ConnectToSMS before sending. On a non-success status from the server most
 * requests send a follow-up error-text query on the same connection, while exceptions during a
 * request drop the connection so the next call reconnects. Results come back as status codes, with
 * failure text in m_errStr and payloads written into holder objects passed in; ReadFile with a
 * byte array and WriteFile also retry themselves recursively after read timeouts.
 */
package NSMS;

import ISPack.CImageServer;
import ISPack.ISUtil.JPISCabinetName;

import Jdts.DataObject.JPDBInteger;
import Jdts.DataObject.JPDBShort;
import Jdts.DataObject.JPDBString;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.BindException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NoRouteToHostException;
import java.net.ProtocolException;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.net.UnknownServiceException;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Vector;

/**
 * The names used here without qualification, such as SMS_SUCCESS, SMS_FAILED, the SMS_FILE_
 * request codes, CHK_SIZE and DEFAULT_ALGORITHM, are not declared in this class and so come from
 * the three implemented interfaces.
 */
public class CSMSRqstr implements SMSConst, SMSfOpenMode, SMSFunctionId
{
	/**
	 * Port and address are set only by the Connect overloads and reused by every lazy reconnect in
	 * ConnectToSMS, so a request made after a dropped connection goes back to the last server
	 * Connect was given.
	 */
	private short m_nPortId;
	private String m_sIpAddress;
	/**
	 * Null means not connected: Init, DisconnectToSMS and the failure paths of ConnectToSMS set it
	 * to null, and the request methods test it to decide whether to reconnect before sending.
	 */
	private Socket m_Socket;
    private String m_ClientName;

	/**
	 * Created in ConnectToSMS over the socket and replaced on each reconnect; all framing goes
	 * through DataInputStream and DataOutputStream, so shorts and ints travel big-endian.
	 */
	private DataInputStream  m_recvStream;
	private DataOutputStream m_sendStream;

	/**
	 * Prefix that Connect and Disconnect put in front of m_errStr on failure; the request methods
	 * build their own fixed prefixes instead.
	 */
	private String m_curOp;

	/**
	 * Charset name used to encode every string sent (file structs, labels, file names) and to
	 * decode every string received; the second and third Connect overloads replace it, and the new
	 * value stays for later two-argument Connect calls.
	 */
	private String SMSEncoding = "ISO8859_1";
	/**
	 * Socket read timeout in milliseconds, applied only by ReadFile with a byte array and by
	 * WriteFile; the other requests set the timeout to 0, so their reads wait without limit. 60000
	 * gives one minute per blocking read.
	 */
	private int WAIT_TIME = 60000;
	/**
	 * Milliseconds ReadFile waits after a timeout before its retry; WriteFile retries at once with
	 * no pause.
	 */
	private int READ_SLEEP_TIME = 30000;	
	/**
	 * Limit compared with NoOfAttemptsSoFar: with 3, a read that times out every time runs
	 * attempts 1, 2 and 3, and the fourth nested call returns SMS_FAILED without sending anything.
	 */
	private int NO_OF_RETRYS = 3;	
	/**
	 * When false, writeToFile drops every message, which also silences getStackTrace; the debug
	 * logging guarded by CImageServer.IsDebugLogEnabled is controlled separately and not affected.
	 */
	private boolean GENERATE_LOG  = true;
	/**
	 * Shared by ReadFile with a byte array and WriteFile: each call raises it first, the timeout
	 * handlers recurse without lowering it, and their return paths set it back to zero, so it
	 * counts the nested tries of one top-level call.
	 */
	private int NoOfAttemptsSoFar = 0;
	/**
	 * Text of the last failure; requests clear it at the start through InitStrings and leave it
	 * empty on success, so callers read it right after a non-success return.
	 */
	public String m_errStr;

	/**
	 * Starts with no connection and no address; Connect supplies the address and port that
	 * ConnectToSMS, and every later lazy reconnect, then uses.
	 */
	public CSMSRqstr()
	{
		Init();
	}

	/**
	 * Closes a socket left open by an earlier Connect, then clears the socket and stream
	 * references and the message strings.
	 */
	void Init()
	{
		try
		{
			if(m_Socket != null)
				m_Socket.close();
		}
		catch(IOException e)
		{
			getStackTrace(e);
		}

		// The stream references are dropped without their own close: closing the socket above
		// already ends them, and ConnectToSMS builds new ones over the next socket.
		m_Socket = null;
		m_recvStream = null;
		m_sendStream = null;

		InitStrings();
	}

	/**
	 * Called at the start of each request so m_errStr only reflects the current call and not an
	 * earlier failure.
	 */
	void InitStrings()
	{
		m_errStr = "";
		m_curOp = "";
	}

	/**
	 * Fetches the server's text for a status code on the connection that just returned it: request
	 * SMS_GET_LAST_ERROR_INFO and the code as a 4-byte int, answered by a 2-byte length and that
	 * many bytes decoded with SMSEncoding. Requests call it right after reading a failing status,
	 * so the reply stream is positioned at the next message. The socket must already be open,
	 * since setSoTimeout runs before any handler that could deal with its absence.
	 */
	String getSMSLastErrMsg(int nErrorCode)
	{
		try
        {
            // Timeout 0 so the error text is awaited without limit, even when the caller had set
            // WAIT_TIME on the socket for its own reads.
            m_Socket.setSoTimeout(0);
        }
        catch(SocketException Excep)
        {
			getStackTrace(Excep);
        }

		try
		{
			// Same framing as every other request: a 2-byte code, then the argument, then a flush
			// before the reply is read, since the buffered stream would otherwise hold the bytes
			// back.
			m_sendStream.writeShort(SMS_GET_LAST_ERROR_INFO);
			m_sendStream.writeInt(nErrorCode);
			m_sendStream.flush();

			short len = m_recvStream.readShort();

			// The length is a signed short, so at most 32767 bytes of text can arrive; 0 or a
			// negative value gives the fixed message and nothing more is read from the stream.
			if (len > 0)
			{
			   byte[] temp = new byte[len];

			   // readFully blocks until all len bytes arrive or throws EOFException, which the
			   // IOException handler turns into a disconnect.
			   m_recvStream.readFully(temp,0,len);

			   return new String(temp,SMSEncoding);

			}

			else
				return new String("Error Message not found");

		}

		catch(IOException e)
		{
			// After a failure here the stream position is unknown, so the connection is dropped;
			// the calling request still returns its own status with this message in m_errStr, and
			// its next call reconnects.
			DisconnectToSMS();

			getStackTrace(e);

			return new String("SMSGetErrorMsg Failed due to an internal i/o error " + e.getMessage());
		}

	
		catch(Exception e)
		{
			DisconnectToSMS();

			getStackTrace(e);

			return new String("SMSGetErrorMsg Failed due to an Exception " + e.getMessage());
		}

		catch(Error e)
		{
			DisconnectToSMS();

			getStackTrace(e);

			return new String("SMSGetErrorMsg Failed due to an Error " + e.getMessage());
		}

	}


	/**
	 * Opens the socket to the stored address and port and wraps it in buffered data streams,
	 * returning SMS_SUCCESS or SMS_FAILED with the cause in m_errStr. It does not close an
	 * existing socket; its callers reach it only after Init or when m_Socket is null. It sets no
	 * operation prefix, so each caller adds its own in front of m_errStr.
	 */
	int ConnectToSMS()
	{
		try
		{
			try
			{
				// This constructor both resolves the host and connects, so lookup and connection
				// failures all surface here as the exception types caught below.
				m_Socket = new Socket(m_sIpAddress, m_nPortId);
				String cabinetName = JPISCabinetName.getCabinetName();
				// The address logged is this machine's own, from getLocalHost, together with the
				// local port chosen for the connection; the server's address is not part of the
				// line.
				if(CImageServer.IsDebugLogEnabled) 
					CImageServer.writeImageServerDebugLog(cabinetName, "ConnectToSMS = " + "Connected with SMS:" + "\r\n\t" + "<IPAddress>" + InetAddress.getLocalHost().getHostAddress() + "</IPAddress>" + " <LocalPort>" + m_Socket.getLocalPort()+ "</LocalPort>" );
			}

			catch(BindException e)
			{
				// The clauses run from the narrowest type outward: BindException,
				// NoRouteToHostException and ConnectException extend SocketException and must
				// precede it for the compiler to accept them, and the IOException clause last
				// passes anything else to the outer handler.
				m_Socket = null;

				m_errStr = new String("Internal socket error - Binding to server failed [" + e.getMessage() + "]");
				getStackTrace(e);
				return SMS_FAILED;
			}

			catch(NoRouteToHostException e)
			{
				m_Socket = null;

				m_errStr = new String("Host unreachable, either the server does not exist on network or network is down [" + e.getMessage() + "]");
				getStackTrace(e);
				return SMS_FAILED;
			}

			catch(ConnectException e)
			{
				m_Socket = null;

				m_errStr = new String("Connection refused, SMS server may not be running or the port number may be incorrect [" + e.getMessage() + "]");
				getStackTrace(e);
				return SMS_FAILED;
			}

			catch(SocketException e)
			{
				m_Socket = null;

				m_errStr = new String("Internal socket error on your machine [" + e.getMessage() + "]");
				getStackTrace(e);
				return SMS_FAILED;
			}

			catch(MalformedURLException e)
			{
				m_Socket = null;

				m_errStr = new String("Malformed URL, check your URL [" + e.getMessage() + "]");
				getStackTrace(e);
				return SMS_FAILED;
			}

			catch(ProtocolException e)
			{
				m_Socket = null;

				m_errStr = new String("Internal protocol error on your machine [" + e.getMessage() + "]");
				getStackTrace(e);
				return SMS_FAILED;
			}

			catch(UnknownHostException e)
			{
				m_Socket = null;

				// Also reached when a host name can't be resolved at all, not only for a badly
				// formed numeric address.
				m_errStr = new String("Unknown host , Incorrect format of IP address [" + e.getMessage() + "]");
				getStackTrace(e);
				return SMS_FAILED;
			}

			catch(UnknownServiceException e)
			{
				m_Socket = null;

				m_errStr = new String("Internal i/o error - Service unknown [" + e.getMessage() + "]");
				getStackTrace(e);
				return SMS_FAILED;
			}

			catch(IOException e)
			{
				// Rethrown so the outer handler records the generic i/o message and returns
				// SMS_FAILED.
				throw e;
			}

			try
			{
				// Both buffers are CHK_SIZE bytes, the chunk size used by WriteFile and readBlock.
				m_recvStream = new DataInputStream(new BufferedInputStream(m_Socket.getInputStream(), CHK_SIZE));
			}

			catch(IOException e)
			{
				// Closed before rethrowing so a half-built connection doesn't keep the socket
				// open; the outer handler then writes m_errStr.
				m_Socket.close();

				m_Socket = null;
				
				throw e;
			}

			try
			{
				m_sendStream = new DataOutputStream(new BufferedOutputStream(m_Socket.getOutputStream(), CHK_SIZE));
			}

			catch(IOException e)
			{
				m_Socket.close();

				m_Socket = null;
				
				throw e;
			}
		}


		catch(IOException e)
		{
			// Any other failure, including a RuntimeException or an Error from the cabinet lookup
			// or the debug log, also counts as a failed connect: the socket reference is dropped
			// and SMS_FAILED returned.
			m_Socket = null;

			m_errStr = new String("Internal i/o error on your machine. [" + e.getMessage() + "]");
			getStackTrace(e);
			return SMS_FAILED;
		}
		
		catch(Exception e)
		{
			m_Socket = null;

			m_errStr = new String("Exception in Connecting to socket. [" + e.getMessage() + "]");
			getStackTrace(e);
			return SMS_FAILED;
		}
		catch(Error e)
		{
			m_Socket = null;

			m_errStr = new String("Exception in Connecting to socket. [" + e.getMessage() + "]");
			getStackTrace(e);
			return SMS_FAILED;
		}

		return SMS_SUCCESS;
	}

	/**
	 * Closes the output stream, then the input stream, then the socket, nulling each reference;
	 * used by Disconnect and by the request exception handlers. A failure closing a stream is only
	 * logged; only a failure closing the socket returns SMS_FAILED with text in m_errStr. It
	 * expects both streams and the socket to be non-null, as they are after a successful
	 * ConnectToSMS.
	 */
	int DisconnectToSMS()
	{			
		try
		{
			// Closing the output stream flushes any buffered request bytes first, and closing a
			// socket's stream closes the socket itself, so the later socket close finds it already
			// closed, which has no effect.
			m_sendStream.close();

			m_sendStream = null;
			String cabinetName = JPISCabinetName.getCabinetName();
			if(CImageServer.IsDebugLogEnabled) 
				CImageServer.writeImageServerDebugLog(cabinetName,"DisconnectToSMS = " + "Disconnected with SMS:" + "\r\n\t" + "<IPAddress>" + InetAddress.getLocalHost().getHostAddress() + "</IPAddress>" + " <LocalPort>" + m_Socket.getLocalPort()+ "</LocalPort>" );
		}

		catch(IOException e)
		{
			getStackTrace(e);
			m_sendStream = null;
		}

		try
		{
			m_recvStream.close();

			m_recvStream = null;
		}

		catch(IOException e)
		{
			getStackTrace(e);
			m_recvStream = null;
		}

		try
		{
			m_Socket.close();

			m_Socket = null;
		}
		
		catch(IOException e)
		{
			m_Socket = null;

			m_errStr = new String("Disconnecting from the server failed due to an internal i/o error on your machine [" + e.getMessage() + "]");
			getStackTrace(e);
			return SMS_FAILED;
		}
			
		catch(Exception e)
		{
			m_Socket = null;

			m_errStr = new String("Disconnecting from the server failed due to an Exception on your machine [" + e.getMessage() + "]");
			getStackTrace(e);
			return SMS_FAILED;
		}
		
		catch(Error e)
		{
			m_Socket = null;

			m_errStr = new String("Disconnecting from the server failed due to Error on your machine [" + e.getMessage() + "]");
			getStackTrace(e);
			return SMS_FAILED;
		}

		return SMS_SUCCESS;
	}

	/**
	 * Stores the address and port, closes any earlier connection through Init, then opens a new
	 * one; encoding, timeout, retry and log settings keep whatever an earlier Connect set, or the
	 * field defaults.
	 */
	public int Connect(String sIpAddress, short nPortId)
	{

		int status;

		String cabinetName = JPISCabinetName.getCabinetName();
    	if(CImageServer.IsDebugLogEnabled) 
			CImageServer.writeImageServerDebugLog(cabinetName, "Connect = " + "After entering Connect SMS:" + "\r\n\t" + "<IPAddress>" + sIpAddress + "</IPAddress>" + " <PortId>" + nPortId + "</PortId>" );		
		
		m_nPortId = nPortId;

		m_sIpAddress = sIpAddress;

		// Init runs after the address is stored: it closes the old socket, and ConnectToSMS then
		// opens the new one using the updated fields.
		Init();

		m_curOp = new String("SMS[Connect] Err Msg: ");


		status = ConnectToSMS();

		if (status != SMS_SUCCESS)
		{
			if(CImageServer.IsDebugLogEnabled) 
				CImageServer.writeImageServerDebugLog(cabinetName, "Connect = " + "Error in Connecting SMS:" + "\r\n\t" + "<IPAddress>" + sIpAddress + "</IPAddress>" + " <PortId>" + nPortId + "</PortId>" + " <Status>"+ status + "</Status>" );	
    		// On failure m_errStr reads as the operation prefix followed by the cause from
    		// ConnectToSMS, e.g. "SMS[Connect] Err Msg: Connection refused, ...".
    		m_errStr = m_curOp + m_errStr;
		}
		else
    		m_errStr = "";
		if(CImageServer.IsDebugLogEnabled) 
			CImageServer.writeImageServerDebugLog(cabinetName, "Connect = " + "Before returning from Connect SMS:" + "\r\n\t" + "<IPAddress>" + sIpAddress + "</IPAddress>" + " <PortId>" + nPortId + "</PortId>" );		

		return status;
	}
	
	/**
	 * Same as the two-argument form but also replaces SMSEncoding before connecting, so the new
	 * charset applies to every later request; its debug log lines pass an empty cabinet name
	 * instead of looking one up.
	 */
	public int Connect(String sIpAddress, short nPortId, String SMSEncodingTmp)
	{

		int status;
		
		if(CImageServer.IsDebugLogEnabled) 
			CImageServer.writeImageServerDebugLog("", "Connect = " + "After entering Connect SMS:" + "\r\n\t" + "<IPAddress>" + sIpAddress + "</IPAddress>" + " <PortId>" + nPortId + "</PortId>" );		
		
		//Set the Port number
		m_nPortId = nPortId;

		//Set the SMS server IP address
		m_sIpAddress = sIpAddress;

		SMSEncoding  = SMSEncodingTmp;

		Init();

		m_curOp = new String("SMS[Connect] Err Msg: ");


		status = ConnectToSMS();

		if (status != SMS_SUCCESS)
		{
			if(CImageServer.IsDebugLogEnabled) 
			{
				CImageServer.writeImageServerDebugLog("", "Connect = " + "Error in Connecting SMS:" + "\r\n\t" + "<IPAddress>" + sIpAddress + "</IPAddress>" + " <PortId>" + nPortId + "</PortId>" + " <Status>"+ status + "</Status>" );	
			}
			m_errStr = m_curOp + m_errStr;
		}
		else
    		m_errStr = "";

		if(CImageServer.IsDebugLogEnabled) 
			CImageServer.writeImageServerDebugLog("","Connect = " + "Before returning from Connect SMS:" + "\r\n\t" + "<IPAddress>" + sIpAddress + "</IPAddress>" + " <PortId>" + nPortId + "</PortId>" );		

		return status;
	}

	/**
	 * Full form: also sets the read timeout, the pause between read retries, the retry limit and
	 * whether writeToFile logs, all before Init and ConnectToSMS. These settings persist for the
	 * life of the object, including across later two-argument Connect calls.
	 */
	public int Connect(String sIpAddress, short nPortId, String SMSEncodingTmp, int SMSTimeoutTmp,int SleepTime,int RetryCount, boolean generate_log)
	{

		int status;
		
		String cabinetName = JPISCabinetName.getCabinetName();
    	if(CImageServer.IsDebugLogEnabled) 
			CImageServer.writeImageServerDebugLog(cabinetName, "Connect = " + "After entering Connect SMS:" + "\r\n\t" + "<IPAddress>" + sIpAddress + "</IPAddress>" + " <PortId>" + nPortId + "</PortId>" );		
		
		//Set the Port number
		m_nPortId = nPortId;

		//Set the SMS server IP address
		m_sIpAddress = sIpAddress;

		SMSEncoding  = SMSEncodingTmp;

		// Only stored here; ReadFile with a byte array and WriteFile apply it to the socket later.
		// A value of 0 there means no timeout, so those two would never see a timeout and never
		// retry.
		WAIT_TIME = SMSTimeoutTmp;

		READ_SLEEP_TIME = SleepTime;
		
		// With a RetryCount of 0 the first call of ReadFile with a byte array or of WriteFile
		// already exceeds the limit (1 > 0) and returns SMS_FAILED without touching the socket.
		NO_OF_RETRYS = RetryCount;
		
		GENERATE_LOG = generate_log;

		Init();

		m_curOp = new String("SMS[Connect] Err Msg: ");


		status = ConnectToSMS();

		if (status != SMS_SUCCESS)
		{
			if(CImageServer.IsDebugLogEnabled) 
				CImageServer.writeImageServerDebugLog(cabinetName, "Connect = " + "Error in Connecting SMS:" + "\r\n\t" + "<IPAddress>" + sIpAddress + "</IPAddress>" + " <PortId>" + nPortId + "</PortId>" + " <Status>"+ status + "</Status>" );	
    		m_errStr = m_curOp + m_errStr;
		}
		else
    		m_errStr = "";

		if(CImageServer.IsDebugLogEnabled) 
			CImageServer.writeImageServerDebugLog(cabinetName, "Connect = " + "Before returning from Connect SMS:" + "\r\n\t" + "<IPAddress>" + sIpAddress + "</IPAddress>" + " <PortId>" + nPortId + "</PortId>" );		

		return status;
	}



	/**
	 * Drops the current connection on request and reports the outcome with the Disconnect prefix
	 * on failure.
	 */
	public int Disconnect()
	{
		int status;
		
		
		String cabinetName = JPISCabinetName.getCabinetName();
    	if(CImageServer.IsDebugLogEnabled) 
			CImageServer.writeImageServerDebugLog(cabinetName,"Disconnect = " + "After entering Disconnect:");		
	
		// Returns success with nothing to do when no socket is open, so calling it twice, or after
		// a request already dropped the connection, returns SMS_SUCCESS.
		if (m_Socket == null)
			return SMS_SUCCESS;

		m_curOp = new String("SMS[Disconnect] Err Msg: ");

		//Detach from the SMS server

		status = DisconnectToSMS();

		if (status != SMS_SUCCESS)
		{
			if(CImageServer.IsDebugLogEnabled) 
				CImageServer.writeImageServerDebugLog(cabinetName, "Disconnect = " + "Error in Disconnecting SMS:" + "\r\n\t" + "<Status>"+ status + "</Status>" );	
    		m_errStr = m_curOp + m_errStr;
		}
		else
    		m_errStr = "";

		if(CImageServer.IsDebugLogEnabled) 
			CImageServer.writeImageServerDebugLog(cabinetName,"Disconnect = " + "Before returning from Disconnect:");		

		return status;
	}

	/**
	 * Sends SMS_FILE_DELETE and the file struct and returns the server's status. On a non-success
	 * status the server's error text is fetched into m_errStr and the connection kept; any
	 * exception drops the connection and gives SMS_FAILED. The other single-status requests below
	 * repeat this connect, timeout, send, status and error-text sequence.
	 */
	public int DeleteFile(CSMSFileStruct fileStruct)
	{
		InitStrings();

		//Either connect and then send the request to the server or send the request to server

		if (m_Socket == null)
		 {
			 // Lazy reconnect: after a dropped connection the stored address and port are used
			 // again, and the cause from ConnectToSMS is kept after the prefix.
			 int conStatus = ConnectToSMS();

			 if(conStatus != SMS_SUCCESS)
			 {
				m_errStr = new String("SMS[DeleteFile - Reconnecting to SMS Failed] Err Msg: " + m_errStr);
				return conStatus;
			 }
		 }

		 //set no read timeout as read should get completed

		try
        {
            // A failure to set the timeout is only logged; the request still goes ahead with
            // whatever timeout the socket already had, which may be WAIT_TIME left by ReadFile or
            // WriteFile.
            m_Socket.setSoTimeout(0);
        }
        catch(SocketException Excep)
        {
            writeToFile("SMS[DeleteFile] Err Msg : Socket Timeout not set : "+Excep.getMessage());
			getStackTrace(Excep);
        }

		try
		{
			//Send a delete file request to the server

			m_sendStream.writeShort(SMS_FILE_DELETE);

			//Send the file struct of the file to be deleted

			fileStruct.SendCSMSFileStruct(m_sendStream,SMSEncoding);

			// The flush sends the buffered code and struct; without it the request would sit in
			// the buffer and the readInt below would block with no timeout.
			m_sendStream.flush();

			//Wait for server for reply

			int returnValue = m_recvStream.readInt();

			// Two round trips on failure, the status and then the error-text query; the value
			// returned is still the original status, not SMS_FAILED.
			if(returnValue!=SMS_SUCCESS)
            	m_errStr = new String("SMS[DeleteFile] Err Msg: " + getSMSLastErrMsg(returnValue));

			return returnValue;
		}


		//Handle I/O

		catch(IOException e)
		{
			// The message is built before DisconnectToSMS, which may put its own failure text in
			// m_errStr; the assignment after it then overwrites that text with this one.
			String errMsg = new String("SMS[DeleteFile] Err Msg : IOException " + e.getMessage());
			DisconnectToSMS();

			m_errStr = errMsg;

			getStackTrace(e);
			return SMS_FAILED;
		}

		catch(Exception e)
		{
			String errMsg = new String("SMS[DeleteFile] Err Msg: Exception" + e.getMessage());
			DisconnectToSMS();

			m_errStr = errMsg;

			getStackTrace(e);
			return SMS_FAILED;
		}

		catch(Error e)
		{
			String errMsg = new String("SMS[DeleteFile] Err Msg: Error " + e.getMessage());
			DisconnectToSMS();

			m_errStr = errMsg;

			getStackTrace(e);
			return SMS_FAILED;
		}

	}

	/**
	 * Same exchange as DeleteFile with the request code SMS_FILE_DELETE_COMP; the reply is one
	 * status int, followed by the error-text query on failure.
	 */
	public int DeleteFile_Comp(CSMSFileStruct fileStruct)
	{
		InitStrings();

		//Either connect and then send the request to the server or send the request to server

		if (m_Socket == null)
		 {
			 int conStatus = ConnectToSMS();

			 if(conStatus != SMS_SUCCESS)
			 {
				m_errStr = new String("SMS[DeleteFile_Comp - Reconnecting to SMS Failed] Err Msg: " + m_errStr);
				return conStatus;
			 }
		 }

		 //set no read timeout as read should get completed

		try
        {
            m_Socket.setSoTimeout(0);
        }
        catch(SocketException Excep)
        {
            writeToFile("SMS[DeleteFile_Comp] Err Msg : Socket Timeout not set : "+Excep.getMessage());
			getStackTrace(Excep);
        }

		try
		{
			//Send a delete file request to the server

			m_sendStream.writeShort(SMS_FILE_DELETE_COMP);

			//Send the file struct of the file to be deleted

			fileStruct.SendCSMSFileStruct(m_sendStream,SMSEncoding);

			m_sendStream.flush();

			//Wait for server for reply

			int returnValue = m_recvStream.readInt();

			// As in DeleteFile, the status is returned unchanged and the connection stays open
			// when the server refuses.
			if(returnValue!=SMS_SUCCESS)
            	m_errStr = new String("SMS[DeleteFile_Comp] Err Msg: " + getSMSLastErrMsg(returnValue));

			return returnValue;
		}


		//Handle I/O

		catch(IOException e)
		{
			String errMsg = new String("SMS[DeleteFile_Comp] Err Msg : IOException " + e.getMessage());
			DisconnectToSMS();

			m_errStr = errMsg;

			getStackTrace(e);
			return SMS_FAILED;
		}

		catch(Exception e)
		{
			String errMsg = new String("SMS[DeleteFile_Comp] Err Msg: Exception" + e.getMessage());
			DisconnectToSMS();

			m_errStr = errMsg;

			getStackTrace(e);
			return SMS_FAILED;
		}

		catch(Error e)
		{
			String errMsg = new String("SMS[DeleteFile_Comp] Err Msg: Error " + e.getMessage());
			DisconnectToSMS();

			m_errStr = errMsg;

			getStackTrace(e);
			return SMS_FAILED;
		}

	}


	/**
	 * Reads fileStruct.m_nSize bytes of a stored file and decodes them with SMSEncoding into
	 * outData.value. The exchange is the request code, the struct, a status int and, on success,
	 * exactly m_nSize raw bytes. Unlike the byte-array overload it has no retry and no attempt
	 * counter.
	 */
	public int ReadFile(CSMSFileStruct fileStruct, JPDBString outData )
	{

	    if(CImageServer.IsDebugLogEnabled) 
			CImageServer.writeImageServerDebugLog("","ReadFile = " + "After entering ReadFile:" + "\r\n\t" + "<PNFile>" + fileStruct.m_sFileName + "</PNFile>" + " <VolumeName>" + fileStruct.m_sVolName + "</Volumename>" + " <DocOffset>" + fileStruct.m_nOffset + "</DocOffset>" + " <DocSize>" + fileStruct.m_nSize + "</DocSize>" );		
				
		InitStrings();

		byte[] recvData;

		if (m_Socket == null)
		{
		if(CImageServer.IsDebugLogEnabled) 
			CImageServer.writeImageServerDebugLog("","ReadFile = " + "m_Socket is null connecting to SMS:" + "\r\n\t" + "<PNFile>" + fileStruct.m_sFileName + "</PNFile>" + " <VolumeName>" + fileStruct.m_sVolName + "</Volumename>" + " <DocOffset>" + fileStruct.m_nOffset + "</DocOffset>" + " <DocSize>" + fileStruct.m_nSize + "</DocSize>" );		
				
			int conStatus = ConnectToSMS();

			if(conStatus != SMS_SUCCESS)
			{
				m_errStr = new String("SMS[ReadFile - Reconnecting to SMS Failed] Err Msg: " + m_errStr);

				return conStatus;
			}
		}

		try
        {
            // Timeout 0 here, so this overload blocks until the server answers or the connection
            // fails, unlike the byte-array form that uses WAIT_TIME.
            m_Socket.setSoTimeout(0);
        }
        catch(SocketException Excep)
        {
            writeToFile("SMS[ReadFile] Err Msg : Socket Timeout not set : "+Excep.getMessage());
			getStackTrace(Excep);
        }

		//Socket should exist here

		try
		{
			if(CImageServer.IsDebugLogEnabled) 
				CImageServer.writeImageServerDebugLog("", "ReadFile = " + "Before sending FileStruct:" + "\r\n\t" + "<PNFile>" + fileStruct.m_sFileName + "</PNFile>" + " <DocOffset>" + fileStruct.m_nOffset + "</DocOffset>" + " <DocSize>" + fileStruct.m_nSize + "</DocSize>" );		 
			
			m_sendStream.writeShort(SMS_FILE_READ);

			fileStruct.SendCSMSFileStruct(m_sendStream,SMSEncoding);

			m_sendStream.flush();

			if(CImageServer.IsDebugLogEnabled)
				CImageServer.writeImageServerDebugLog("", "ReadFile = " + "After sending FileStruct:" + "\r\n\t" + "<PNFile>" + fileStruct.m_sFileName + "</PNFile>" + " <DocOffset>" + fileStruct.m_nOffset + "</DocOffset>" + " <DocSize>" + fileStruct.m_nSize + "</DocSize>" );		 

			//Expect return code and return data

			int ReturnValue = m_recvStream.readInt();

			if (ReturnValue != SMS_SUCCESS)
			{
				 if(CImageServer.IsDebugLogEnabled)
					CImageServer.writeImageServerDebugLog("", "ReadFile = " + "readInt failed:" + "\r\n\t" + "<PNFile>" + fileStruct.m_sFileName + "</PNFile>" + " <DocOffset>" + fileStruct.m_nOffset + "</DocOffset>" + " <DocSize>" + fileStruct.m_nSize + "</DocSize>" + " <ReturnValue>" + ReturnValue + "</ReturnValue>");						
				m_errStr = new String ("SMS[ReadFile] Err Msg: " + getSMSLastErrMsg(ReturnValue));
				return ReturnValue;
			}

			// The reply carries no length of its own; m_nSize is taken as the byte count. A
			// negative size makes the allocation throw, which the Exception handler turns into
			// SMS_FAILED and a disconnect, while a size of 0 skips the loop and sets outData.value
			// to an empty string.
			recvData = new byte[fileStruct.m_nSize];

			int nBytesToBeRead = fileStruct.m_nSize;

			int offset = 0;
			
			int nBytesRead = 0;

			// read may return fewer bytes than asked, so the loop advances offset and shrinks the
			// remaining count until it reaches 0; e.g. m_nSize 10000 read as 4096, 4096 and 1808
			// ends with offset 10000 and nothing left.
			while(nBytesToBeRead>0 && nBytesToBeRead<Integer.MAX_VALUE)
			{					
				if(CImageServer.IsDebugLogEnabled)
					CImageServer.writeImageServerDebugLog("", "ReadFile = " + "Before receving data from socket:" + "\r\n\t" + "<PNFile>" + fileStruct.m_sFileName + "</PNFile>" + " <DocOffset>" + fileStruct.m_nOffset + "</DocOffset>" + " <DocSize>" + fileStruct.m_nSize + "</DocSize>" );		

				nBytesRead = m_recvStream.read(recvData,offset,nBytesToBeRead);
				
				// A return of -1 means the server closed the stream; the loop stops with bytes
				// still owed, and the short-read branch below reports it.
				if (nBytesRead <= 0)
					break;
				
				if(CImageServer.IsDebugLogEnabled)
					CImageServer.writeImageServerDebugLog("", "ReadFile = " + "After receving data from socket:" + "\r\n\t" + "<PNFile>" + fileStruct.m_sFileName + "</PNFile>" + " <DocOffset>" + fileStruct.m_nOffset + "</DocOffset>" + " <DocSize>" + fileStruct.m_nSize + "</DocSize>" +  " <nBytesRead>" + nBytesRead + "</nBytesRead>" );		

				offset+=nBytesRead;
				
				nBytesToBeRead	-=nBytesRead;
			}
			
			// On a short read outData is left unchanged. On a full read the bytes are decoded with
			// SMSEncoding.
			if(nBytesToBeRead!=0)
			{
				if(CImageServer.IsDebugLogEnabled)
					CImageServer.writeImageServerDebugLog("", "ReadFile = " + "nBytesToBeRead!=0 error :" + "\r\n\t" + "<PNFile>" + fileStruct.m_sFileName + "</PNFile>" + " <DocOffset>" + fileStruct.m_nOffset + "</DocOffset>" + " <DocSize>" + fileStruct.m_nSize + "</DocSize>" +  " <nBytesToBeRead>" + nBytesToBeRead + "</nBytesToBeRead>" );		

				m_errStr = new String("SMS[ReadFile] Err Msg: Read not completed");		
				
				writeToFile("SMS[ReadFile] Err Msg: Read not completed");		

				// SMS_READ_FAILED is set here, not sent by the server, so m_errStr gets a fixed text
				// and no request 13 is made. The connection is kept.
				ReturnValue = SMS_READ_FAILED;

			}
			else
				outData.value = new String(recvData,SMSEncoding);

			if(CImageServer.IsDebugLogEnabled)
				CImageServer.writeImageServerDebugLog("", "ReadFile = " + "Before returning from ReadFile:" + "\r\n\t" + "<PNFile>" + fileStruct.m_sFileName + "</PNFile>" + " <DocOffset>" + fileStruct.m_nOffset + "</DocOffset>" + " <DocSize>" + fileStruct.m_nSize + "</DocSize>" );		

			return ReturnValue;
		}

		catch(IOException e)
		{
			String errMsg = new String("SMS[ReadFile - IOException while marshalling] Err Msg: " + e.getMessage());
			DisconnectToSMS();
			m_errStr = errMsg;
			getStackTrace(e);
			return SMS_FAILED;
		}

		catch(Exception e)
		{
			String errMsg = new String("SMS[ReadFile - Exception while marshalling] Err Msg: " + e.getMessage());
			DisconnectToSMS();
			m_errStr = errMsg;
			getStackTrace(e);
			return SMS_FAILED;
		}

		catch(Error e)
		{
			String errMsg = new String("SMS[ReadFile - Error while marshalling] Err Msg: " + e.getMessage());
			DisconnectToSMS();
			m_errStr = errMsg;
			getStackTrace(e);
			return SMS_FAILED;
		}

	}


	/**
	 * Same request as the string overload but copies the raw bytes into outData and limits each
	 * blocking read with WAIT_TIME. A timeout drops the connection, sleeps READ_SLEEP_TIME and
	 * calls this method again, so one top-level call may send the request several times until the
	 * attempt counter passes NO_OF_RETRYS. outData must hold at least m_nSize bytes, or the final
	 * copy throws and the call ends in SMS_FAILED.
	 */
	public int ReadFile(CSMSFileStruct fileStruct,byte[] outData)
	{
		
		//Increment NoOfAttemptsSoFar
		NoOfAttemptsSoFar++;

		String cabinetName = JPISCabinetName.getCabinetName();

		if(CImageServer.IsDebugLogEnabled) 
			CImageServer.writeImageServerDebugLog(cabinetName, "ReadFile = " + "After entering ReadFile:" + "\r\n\t" + "<PNFile>" + fileStruct.m_sFileName + "</PNFile>" + " <VolumeName>" + fileStruct.m_sVolName + "</Volumename>" + " <DocOffset>" + fileStruct.m_nOffset + "</DocOffset>" + " <DocSize>" + fileStruct.m_nSize + "</DocSize>" +  " <NoOfAttemptsSoFar>" + NoOfAttemptsSoFar + "</NoOfAttemptsSoFar>" );		
		
		
		//Check no of attempts done so far
		if(NoOfAttemptsSoFar>NO_OF_RETRYS)
		{
			
			if(CImageServer.IsDebugLogEnabled) 
				CImageServer.writeImageServerDebugLog(cabinetName, "ReadFile = " + "No of attempts exceeded:" + "\r\n\t" + "<PNFile>" + fileStruct.m_sFileName + "</PNFile>" + " <VolumeName>" + fileStruct.m_sVolName + "</Volumename>" + " <DocOffset>" + fileStruct.m_nOffset + "</DocOffset>" + " <DocSize>" + fileStruct.m_nSize + "</DocSize>" +  " <NoOfAttemptsSoFar>" + NoOfAttemptsSoFar + "</NoOfAttemptsSoFar>" );		
		
		
			// The counter is zeroed before returning so the next top-level call gets the full
			// number of tries again.
			m_errStr = new String("SMS[ReadFile - Operation timed out]");
		
			NoOfAttemptsSoFar=0;

			writeToFile("SMS[ReadFile - Operation timed out]. "+ NO_OF_RETRYS + " number of retry's were carried out Unsuccessfully.");
		
			return SMS_FAILED;
		}
	
		
		InitStrings();

		byte[] recvData;

		if (m_Socket == null)
		{
			if(CImageServer.IsDebugLogEnabled) 
				CImageServer.writeImageServerDebugLog(cabinetName, "ReadFile = " + "m_Socket is null connecting to SMS:" + "\r\n\t" + "<PNFile>" + fileStruct.m_sFileName + "</PNFile>" + " <VolumeName>" + fileStruct.m_sVolName + "</Volumename>" + " <DocOffset>" + fileStruct.m_nOffset + "</DocOffset>" + " <DocSize>" + fileStruct.m_nSize + "</DocSize>" +  " <NoOfAttemptsSoFar>" + NoOfAttemptsSoFar + "</NoOfAttemptsSoFar>" );		
		
		
			int conStatus = ConnectToSMS();

			if(conStatus != SMS_SUCCESS)
			{
				m_errStr = new String("SMS[ReadFile - Reconnecting to SMS Failed] Err Msg: " + m_errStr);

				writeToFile("SMS[ReadFile - Reconnecting to SMS Failed] Err Msg: " + m_errStr);
				
				// Reset here too, since a failed reconnect inside a retry ends the whole chain of
				// tries.
				NoOfAttemptsSoFar = 0;
				
				return conStatus;
			}
		}
       
		try
	    {
			// SO_TIMEOUT limits each blocking read, not the whole transfer: with 60000 each
			// readInt or read call may wait up to a minute, so a slow but steady stream does not
			// time out.
			m_Socket.setSoTimeout(WAIT_TIME);
		}

		catch(SocketException Excep)
		{
		    writeToFile("SMS[ReadFile] Err Msg : Socket Timeout not set : "+Excep.getMessage());
			getStackTrace(Excep);
		}

		//Socket should exist here

		try
		{
			if(CImageServer.IsDebugLogEnabled) 
			CImageServer.writeImageServerDebugLog(cabinetName, "ReadFile = " + "Before sending FileStruct:" + "\r\n\t" + "<PNFile>" + fileStruct.m_sFileName + "</PNFile>" + " <VolumeName>" + fileStruct.m_sVolName + "</Volumename>" + " <DocOffset>" + fileStruct.m_nOffset + "</DocOffset>" + " <DocSize>" + fileStruct.m_nSize + "</DocSize>" +  " <NoOfAttemptsSoFar>" + NoOfAttemptsSoFar + "</NoOfAttemptsSoFar>" );		
		
			
			m_sendStream.writeShort(SMS_FILE_READ);

			fileStruct.SendCSMSFileStruct(m_sendStream,SMSEncoding);

			m_sendStream.flush();
			
			if(CImageServer.IsDebugLogEnabled) 
				CImageServer.writeImageServerDebugLog(cabinetName, "ReadFile = " + "After sending FileStruct:" + "\r\n\t" + "<PNFile>" + fileStruct.m_sFileName + "</PNFile>" + " <VolumeName>" + fileStruct.m_sVolName + "</Volumename>" + " <DocOffset>" + fileStruct.m_nOffset + "</DocOffset>" + " <DocSize>" + fileStruct.m_nSize + "</DocSize>" +  " <NoOfAttemptsSoFar>" + NoOfAttemptsSoFar + "</NoOfAttemptsSoFar>" );		
		
			//Expect return code and return data

			int ReturnValue = m_recvStream.readInt();

			if (ReturnValue != SMS_SUCCESS)
			{
				if(CImageServer.IsDebugLogEnabled) 
					CImageServer.writeImageServerDebugLog(cabinetName, "ReadFile = " + "readInt failed:" + "\r\n\t" + "<PNFile>" + fileStruct.m_sFileName + "</PNFile>" + " <VolumeName>" + fileStruct.m_sVolName + "</Volumename>" + " <DocOffset>" + fileStruct.m_nOffset + "</DocOffset>" + " <DocSize>" + fileStruct.m_nSize + "</DocSize>" +  " <NoOfAttemptsSoFar>" + NoOfAttemptsSoFar + "</NoOfAttemptsSoFar>" +  " <ReturnValue>" + ReturnValue + "</ReturnValue>" );		
					
								
				m_errStr = new String("SMS[ReadFile] Err Msg: " + getSMSLastErrMsg(ReturnValue));

				// A status reported by the server resets the counter as well; such a failure is
				// returned as is and not retried.
				NoOfAttemptsSoFar = 0;

				writeToFile("SMS[ReadFile] Err Msg: " + m_errStr);

				return ReturnValue;
			}

			recvData = new byte[fileStruct.m_nSize];

			int nBytesToBeRead = fileStruct.m_nSize;

			int offset = 0;
			
			int nBytesRead = 0;

			while(nBytesToBeRead>0 && nBytesToBeRead<Integer.MAX_VALUE)
			{					
				if(CImageServer.IsDebugLogEnabled) 
					CImageServer.writeImageServerDebugLog(cabinetName, "ReadFile =" + "Before receving data from socket:" + "\r\n\t" + "<PNFile>" + fileStruct.m_sFileName + "</PNFile>" + " <VolumeName>" + fileStruct.m_sVolName + "</Volumename>" + " <DocOffset>" + fileStruct.m_nOffset + "</DocOffset>" + " <DocSize>" + fileStruct.m_nSize + "</DocSize>" +  " <NoOfAttemptsSoFar>" + NoOfAttemptsSoFar + "</NoOfAttemptsSoFar>" );				
								
				nBytesRead = m_recvStream.read(recvData,offset,nBytesToBeRead);
				
				//Stop when the stream returns no more data
				if (nBytesRead <= 0)
					break;
				
				offset+=nBytesRead;
				nBytesToBeRead	-=nBytesRead;

				if(CImageServer.IsDebugLogEnabled) 
					CImageServer.writeImageServerDebugLog(cabinetName, "ReadFile =" + "After receving data from socket:" + "\r\n\t" + "<PNFile>" + fileStruct.m_sFileName + "</PNFile>" + " <VolumeName>" + fileStruct.m_sVolName + "</Volumename>" + " <DocOffset>" + fileStruct.m_nOffset + "</DocOffset>" + " <DocSize>" + fileStruct.m_nSize + "</DocSize>" +  " <NoOfAttemptsSoFar>" + NoOfAttemptsSoFar + "</NoOfAttemptsSoFar>" + " <nBytesRead>" + nBytesRead + "</nBytesRead>" );					
				
			}
			
			// SMS_READ_FAILED is a local status as in the other ReadFile. outData is written only
			// when the remaining count reaches zero.
			if(nBytesToBeRead!=0)
			{				
				if(CImageServer.IsDebugLogEnabled) 
					CImageServer.writeImageServerDebugLog(cabinetName, "ReadFile =" + "nBytesToBeRead!=0 error:" + "\r\n\t" + "<PNFile>" + fileStruct.m_sFileName + "</PNFile>" + " <VolumeName>" + fileStruct.m_sVolName + "</Volumename>" + " <DocOffset>" + fileStruct.m_nOffset + "</DocOffset>" + " <DocSize>" + fileStruct.m_nSize + "</DocSize>" +  " <NoOfAttemptsSoFar>" + NoOfAttemptsSoFar + "</NoOfAttemptsSoFar>" + " <nBytesToBeRead>" + nBytesToBeRead + "</nBytesToBeRead>" );					
								
				m_errStr = new String("SMS[ReadFile] Err Msg: Read not completed");		
				writeToFile("SMS[ReadFile] Err Msg: Read not completed");		

				ReturnValue = SMS_READ_FAILED;
				

			}
			else
				System.arraycopy(recvData,0,outData,0,fileStruct.m_nSize);
			
			
			//Reset the NoOfAttemptsSoFar count

			NoOfAttemptsSoFar = 0;
		
			if(CImageServer.IsDebugLogEnabled) 
				CImageServer.writeImageServerDebugLog(cabinetName, "ReadFile =" + "Before returning from ReadFile:" + "\r\n\t" + "<PNFile>" + fileStruct.m_sFileName  + "</PNFile>" + " <VolumeName>" + fileStruct.m_sVolName + "</Volumename>" + " <DocOffset>" + fileStruct.m_nOffset + "</DocOffset>" + " <DocSize>" + fileStruct.m_nSize + "</DocSize>" +  " <NoOfAttemptsSoFar>" + NoOfAttemptsSoFar + "</NoOfAttemptsSoFar>" );					
		
			
			return ReturnValue;
		}


		catch(InterruptedIOException IntExcep)
		{
			//Disconnect
			
			DisconnectToSMS();

			//Write exception to log

			writeToFile("SMS[ReadFile] : The operation has been Timed Out. "+IntExcep.getMessage());
		
			//Wait for a specified time 
			try
			{
				// A read timeout arrives as SocketTimeoutException, a subclass of
				// InterruptedIOException, which is why this handler sits before the IOException
				// one. The pause gives the server time before the reconnect; an interrupt ends the
				// wait early and is only logged, and the retry runs either way.
				Thread.sleep(READ_SLEEP_TIME);
			}
			catch(InterruptedException IntExcep2)
			{
				writeToFile("SMS[ReadFile] : Wait Time not set.");
				getStackTrace(IntExcep2);
			}

			
			//Retry operation
			int stat = ReadFile(fileStruct,outData);

			// The timeout's stack trace is logged only after the retry chain returns, so log lines
			// from the nested tries appear before it.
			getStackTrace(IntExcep);
						
			//Return the return code from the recursive call			
			
			return stat;

		}

		catch(IOException e)
		{
			// Any other i/o failure is not retried: the connection is dropped, the counter zeroed
			// and SMS_FAILED returned.
			String errMsg = new String("SMS[ReadFile - IOException while marshalling] Err Msg: " + e.getMessage());

			writeToFile("SMS[ReadFile - IOException while marshalling] Err Msg: " + e.getMessage());			
					
			DisconnectToSMS();

			//Reset the NoOfAttemptsSoFar count

			NoOfAttemptsSoFar = 0;

			m_errStr = errMsg;

			getStackTrace(e);
			return SMS_FAILED;
		}

		catch(Exception e)
		{
			String errMsg = new String("SMS[ReadFile - Exception while marshalling] Err Msg: " + e.getMessage());

			writeToFile("SMS[ReadFile - Exception while marshalling] Err Msg: " + e.getMessage());			
					
			DisconnectToSMS();

			//Reset the NoOfAttemptsSoFar count

			NoOfAttemptsSoFar = 0;

			m_errStr = errMsg;


			getStackTrace(e);
			return SMS_FAILED;
		}

		catch(Error e)
		{
			String errMsg = new String("SMS[ReadFile - Error while marshalling] Err Msg: " + e.getMessage());


			writeToFile("SMS[ReadFile - Error while marshalling] Err Msg: " + e.getMessage());			
					
			DisconnectToSMS();

			//Reset the NoOfAttemptsSoFar count

			NoOfAttemptsSoFar = 0;

			m_errStr = errMsg;


			getStackTrace(e);
			return SMS_FAILED;
		}

	}

    /**
     * Returns true only for values above zero, e.g. 1 gives true while 0 or -5 give false; it
     * keeps no state and sends nothing to the server.
     */
    public static boolean checkLoopRange(int in)
    {
        try
        {
		  if(in<= 0)
			  return false;
				 
		  if(in>Integer.MAX_VALUE)
			  return false;
			  
		  return true;
        }
		
        catch (NumberFormatException e)
        {
          return false;
        }
    }		

	/**
	 * Sends SMS_FILE_GET_SIZE and the struct; on success a second int follows the status and
	 * becomes Size.value, and on any other status Size is left as it was.
	 */
	public int GetFileSize(CSMSFileStruct fileStruct, JPDBInteger Size)
	{
		InitStrings();

		//Either connect and then send the request to the server or send the request to server

		if (m_Socket == null)
		 {
			 int conStatus = ConnectToSMS();

			 if(conStatus != SMS_SUCCESS)
			 {
				m_errStr = new String("SMS[GetFileSize - Reconnecting to SMS Failed] Err Msg: " + m_errStr);
				return conStatus;
			 }
		 }

		 //set no read timeout as read should get completed

		try
        {
            m_Socket.setSoTimeout(0);
        }
        catch(SocketException Excep)
        {
            writeToFile("SMS[GetFileSize] Err Msg : Socket Timeout not set : "+Excep.getMessage());
			getStackTrace(Excep);
        }

		try
		{
			//Send a get file size request to the server

			m_sendStream.writeShort(SMS_FILE_GET_SIZE);

			//Send the file struct of the file

			fileStruct.SendCSMSFileStruct(m_sendStream,SMSEncoding);

			m_sendStream.flush();

			//Wait for server for reply

			int ReturnValue = m_recvStream.readInt();

			if (ReturnValue == SMS_SUCCESS)
			{
				// Read only after a success status; for other codes no size is read, and the next
				// thing on the stream is the reply to the error-text query.
				Size.value = m_recvStream.readInt();

			}
			else
				m_errStr = new String ("SMS[GetFileSize] Err Msg: " + getSMSLastErrMsg(ReturnValue));

			return ReturnValue;

		}


		//Handle I/O

		catch(IOException e)
		{
			String errMsg = new String("SMS[GetFileSize - IOException while marshalling] Err Msg: " + e.getMessage());
			DisconnectToSMS();
			m_errStr = errMsg;
			getStackTrace(e);
			return SMS_FAILED;
		}

		catch(Exception e)
		{
			String errMsg = new String("SMS[GetFileSize - Exception while marshalling] Err Msg: " + e.getMessage());
			DisconnectToSMS();
			m_errStr = errMsg;
			getStackTrace(e);
			return SMS_FAILED;
		}

		catch(Error e)
		{
			String errMsg = new String("SMS[GetFileSize - Error while marshalling] Err Msg: " + e.getMessage());
			DisconnectToSMS();
			m_errStr = errMsg;
			getStackTrace(e);
			return SMS_FAILED;
		}

	}

				
	/**
	 * Stores fileStruct.m_nSize bytes from outData in a two-phase exchange: request code and
	 * struct (with a digest when CImageServer.ISCheckSum is set), a first status that accepts or
	 * refuses, the raw bytes in CHK_SIZE pieces, then a final status. Reads are limited by
	 * WAIT_TIME; a timeout at either status closes the socket and calls WriteFile again at once,
	 * sending header and data anew, up to NO_OF_RETRYS tries counted in NoOfAttemptsSoFar.
	 */
	public int WriteFile(CSMSFileStruct fileStruct, byte[] outData)
	{
		//Increment NoOfAttemptsSoFar
		NoOfAttemptsSoFar++;

		String cabinetName = JPISCabinetName.getCabinetName();

		if(CImageServer.IsDebugLogEnabled) 
			CImageServer.writeImageServerDebugLog(cabinetName,"WriteFile = " + "After entering WriteFile:" + "\r\n\t" + "<PNFile>" + fileStruct.m_sFileName + "</PNFile>" + " <VolumeName>" + fileStruct.m_sVolName + "</Volumename>" + " <DocOffset>" + fileStruct.m_nOffset + "</DocOffset>" + " <DocSize>" + fileStruct.m_nSize + "</DocSize>" +  " <NoOfAttemptsSoFar>" + NoOfAttemptsSoFar + "</NoOfAttemptsSoFar>" );		
		
		//Check no of attempts done so far
		if(NoOfAttemptsSoFar>NO_OF_RETRYS)
		{
			
			if(CImageServer.IsDebugLogEnabled) 
				CImageServer.writeImageServerDebugLog(cabinetName,"WriteFile = " + "No of attempts exceeded:" + "\r\n\t" + "<PNFile>" + fileStruct.m_sFileName + "</PNFile>" + " <VolumeName>" + fileStruct.m_sVolName + "</Volumename>" + " <DocOffset>" + fileStruct.m_nOffset + "</DocOffset>" + " <DocSize>" + fileStruct.m_nSize + "</DocSize>" +  " <NoOfAttemptsSoFar>" + NoOfAttemptsSoFar + "</NoOfAttemptsSoFar>" );		
		
			
			m_errStr = new String("SMS[WriteFile - Operation timed out]");
			
			NoOfAttemptsSoFar=0;

			writeToFile("SMS[WriteFile - Operation timed out]. " + NO_OF_RETRYS + " number of retry's were carried out Unsuccessfully.");
			
			return SMS_FAILED;
		}
		
		
		InitStrings();

		if (m_Socket == null)
		{
			if(CImageServer.IsDebugLogEnabled) 
				CImageServer.writeImageServerDebugLog(cabinetName,"WriteFile = " + "m_Socket is null connecting to SMS:" + "\r\n\t" + "<PNFile>" + fileStruct.m_sFileName + "</PNFile>" + " <VolumeName>" + fileStruct.m_sVolName + "</Volumename>" + " <DocOffset>" + fileStruct.m_nOffset + "</DocOffset>" + " <DocSize>" + fileStruct.m_nSize + "</DocSize>" +  " <NoOfAttemptsSoFar>" + NoOfAttemptsSoFar + "</NoOfAttemptsSoFar>" );		
					
			int conStatus = ConnectToSMS();

			if(conStatus != SMS_SUCCESS)
			{
				m_errStr = new String("SMS[WriteFile - Reconnecting to SMS Failed] Err Msg: " + m_errStr);

				writeToFile("SMS[WriteFile - Reconnecting to SMS Failed] Err Msg: " + m_errStr);
				
				NoOfAttemptsSoFar = 0;
				
				return conStatus;
			}
		}
       
		try
	    {
			m_Socket.setSoTimeout(WAIT_TIME);
		}

		catch(SocketException Excep)
		{
		    writeToFile("SMS[WriteFile] Err Msg : Socket Timeout not set : "+Excep.getMessage());
			getStackTrace(Excep);
		}

		//Socket should exist here

		try
		{
			if(CImageServer.IsDebugLogEnabled) 
				CImageServer.writeImageServerDebugLog(cabinetName,"WriteFile = " + "Before sending FileStruct:" + "\r\n\t" + "<PNFile>" + fileStruct.m_sFileName + "</PNFile>" + " <VolumeName>" + fileStruct.m_sVolName + "</Volumename>" + " <DocOffset>" + fileStruct.m_nOffset + "</DocOffset>" + " <DocSize>" + fileStruct.m_nSize + "</DocSize>" +  " <NoOfAttemptsSoFar>" + NoOfAttemptsSoFar + "</NoOfAttemptsSoFar>" );					

			 // The request code selects the header form that follows, so it has to agree with the
			 // send call chosen below: with the checksum flag the struct goes through
			 // SendCSMSFileStructWithCheckSum, otherwise through SendCSMSFileStruct.
			 if(CImageServer.ISCheckSum)
			 {
				m_sendStream.writeShort(SMS_FILE_WRITEWITHCHECKSUM);
			 }
			 else
			 {
				m_sendStream.writeShort(SMS_FILE_WRITE);
			 }

			//Chunk size used for the checksum and for each socket write
			int chkSize = CHK_SIZE;
			// CHK_SIZE is the size of the stream buffers too, so each full chunk goes past the
			// buffer straight to the socket.
			int nBytesWritten = 0;

			int nBytesToBeWritten = fileStruct.m_nSize;
			
			if(CImageServer.ISCheckSum)
			{
				// The digest covers only the first piece, min(CHK_SIZE, m_nSize) bytes, not the
				// whole file; e.g. a 100-byte file is hashed whole, while a file of 3 * CHK_SIZE
				// bytes has only its first CHK_SIZE bytes hashed. The reduced chkSize is also the
				// piece size used by the send loop.
				if(chkSize > nBytesToBeWritten)
					chkSize = nBytesToBeWritten;
				/* even the actual size is lesser than chksize then compute chksum based on actual size*/
				MessageDigest md = MessageDigest.getInstance(DEFAULT_ALGORITHM);

				// The digest length is stored on the struct before the digest itself; getInstance
				// throws NoSuchAlgorithmException for an unknown name, which the Exception handler
				// turns into a disconnect and SMS_FAILED.
				md.update(outData,0,chkSize);
				fileStruct.setCheckSumLength(md.getDigestLength());
				fileStruct.setCheckSum(md.digest());
				fileStruct.SendCSMSFileStructWithCheckSum(m_sendStream,SMSEncoding);
			}
			else
				fileStruct.SendCSMSFileStruct(m_sendStream,SMSEncoding);

			m_sendStream.flush();

			if(CImageServer.IsDebugLogEnabled) 
				CImageServer.writeImageServerDebugLog(cabinetName,"WriteFile = " + "After sending FileStruct:" + "\r\n\t" + "<PNFile>" + fileStruct.m_sFileName + "</PNFile>" + " <VolumeName>" + fileStruct.m_sVolName + "</Volumename>" + " <DocOffset>" + fileStruct.m_nOffset + "</DocOffset>" + " <DocSize>" + fileStruct.m_nSize + "</DocSize>" +  " <NoOfAttemptsSoFar>" + NoOfAttemptsSoFar + "</NoOfAttemptsSoFar>" );					
				
			
			//Expect return code

			int ReturnValue = m_recvStream.readInt();

			if (ReturnValue != SMS_SUCCESS)
			{
				if(CImageServer.IsDebugLogEnabled) 
					CImageServer.writeImageServerDebugLog(cabinetName,"WriteFile = " + "readInt failed:" + "\r\n\t" + "<PNFile>" + fileStruct.m_sFileName + "</PNFile>" + " <VolumeName>" + fileStruct.m_sVolName + "</Volumename>" + " <DocOffset>" + fileStruct.m_nOffset + "</DocOffset>" + " <DocSize>" + fileStruct.m_nSize + "</DocSize>" +  " <NoOfAttemptsSoFar>" + NoOfAttemptsSoFar + "</NoOfAttemptsSoFar>" + " <ReturnValue>" + ReturnValue + "</ReturnValue>" );					
						
				// A refusal at the first status ends the call before any file bytes are sent, with
				// the server's error text in m_errStr and the counter zeroed.
				m_errStr = new String ("SMS[WriteFile] : " + getSMSLastErrMsg(ReturnValue));
				
				NoOfAttemptsSoFar = 0;

				writeToFile("SMS[WriteFile] : "+m_errStr);

				return ReturnValue;
			}

			while(nBytesToBeWritten>0)
			{					
				if(CImageServer.IsDebugLogEnabled) 
					CImageServer.writeImageServerDebugLog(cabinetName,"WriteFile = " + "Before receving data from socket:" + "\r\n\t" + "<PNFile>" + fileStruct.m_sFileName + "</PNFile>" + " <VolumeName>" + fileStruct.m_sVolName + "</Volumename>" + " <DocOffset>" + fileStruct.m_nOffset + "</DocOffset>" + " <DocSize>" + fileStruct.m_nSize + "</DocSize>" +  " <NoOfAttemptsSoFar>" + NoOfAttemptsSoFar + "</NoOfAttemptsSoFar>" );		
			
				// chkSize shrinks only for the last piece: m_nSize = 2 * CHK_SIZE + 100 sends
				// CHK_SIZE, CHK_SIZE, then 100 bytes, leaving nBytesWritten equal to m_nSize. With
				// m_nSize 0 the loop body never runs and only the flush and final status follow.
				// outData shorter than m_nSize makes write throw, ending in SMS_FAILED and a
				// disconnect.
				if(chkSize > nBytesToBeWritten)
					chkSize = nBytesToBeWritten;

				m_sendStream.write(outData,nBytesWritten,chkSize);

				nBytesWritten+=chkSize;
				
				nBytesToBeWritten	-=chkSize;

				if(CImageServer.IsDebugLogEnabled) 
					CImageServer.writeImageServerDebugLog(cabinetName,"WriteFile = " + "After receving data from socket:" + "\r\n\t" + "<PNFile>" + fileStruct.m_sFileName + "</PNFile>" + " <VolumeName>" + fileStruct.m_sVolName + "</Volumename>" + " <DocOffset>" + fileStruct.m_nOffset + "</DocOffset>" + " <DocSize>" + fileStruct.m_nSize + "</DocSize>" +  " <NoOfAttemptsSoFar>" + NoOfAttemptsSoFar + "</NoOfAttemptsSoFar>" +  " <nBytesToBeWritten>" + nBytesToBeWritten + "</nBytesToBeWritten>" );					
					
			}
			
			// Pushes out the last partial buffer; the final status is read only after every data
			// byte has left the client.
			m_sendStream.flush();

			// The counter is reset only after this second status read, so a timeout here counts
			// against the same budget, and the retry resends the header and all the data.
			int retstatus = m_recvStream.readInt();
			//Reset the NoOfAttemptsSoFar count
			NoOfAttemptsSoFar = 0;

			if (retstatus !=SMS_SUCCESS)
			{
				if(CImageServer.IsDebugLogEnabled) 
					CImageServer.writeImageServerDebugLog(cabinetName,"WriteFile = " + "readInt last failed:" + "\r\n\t" + "<PNFile>" + fileStruct.m_sFileName + "</PNFile>" + " <VolumeName>" + fileStruct.m_sVolName + "</Volumename>" + " <DocOffset>" + fileStruct.m_nOffset + "</DocOffset>" + " <DocSize>" + fileStruct.m_nSize + "</DocSize>" +  " <NoOfAttemptsSoFar>" + NoOfAttemptsSoFar + "</NoOfAttemptsSoFar>" + " <Status>" + retstatus + "</Status>" );					


				m_errStr = new String ("SMS[WriteFile] Err Msg: " + getSMSLastErrMsg(retstatus));
			}
		
			if(CImageServer.IsDebugLogEnabled) 
				CImageServer.writeImageServerDebugLog(cabinetName,"WriteFile = " + "Before returning from WriteFile:" + "\r\n\t" + "<PNFile>" + fileStruct.m_sFileName + "</PNFile>" + " <VolumeName>" + fileStruct.m_sVolName + "</Volumename>" + " <DocOffset>" + fileStruct.m_nOffset + "</DocOffset>" + " <DocSize>" + fileStruct.m_nSize + "</DocSize>" +  " <NoOfAttemptsSoFar>" + NoOfAttemptsSoFar + "</NoOfAttemptsSoFar>" );					

			return retstatus;
		}

		

		catch(InterruptedIOException IntExcep)
		{
			try
			{
				// Only the socket is closed and nulled here rather than through DisconnectToSMS;
				// the retry's ConnectToSMS builds fresh streams over a new socket, and closing the
				// socket already ended the old ones.
				m_Socket.close();
			}
			catch(IOException ex)
			{
				getStackTrace(ex);
			}
			
			m_Socket = null;
			
			//Write exception to log
			writeToFile("SMS[WriteFile] : The operation has been Timed Out. "+IntExcep.getMessage());
			
			//Retry operation
			int stat = WriteFile(fileStruct,outData);

			// Logged after the retry chain returns, as in ReadFile; unlike ReadFile there is no
			// pause before the retry.
			getStackTrace(IntExcep);
						
			//Return the return code from the recursive call			
			
			return stat;

		}


		catch(IOException e)
		{
			String errMsg = new String("SMS[WriteFile] IOException Msg: " + e.getMessage());
			
			writeToFile(errMsg);

			DisconnectToSMS();

			//Reset the NoOfAttemptsSoFar count

			NoOfAttemptsSoFar = 0;

			m_errStr = errMsg;

			getStackTrace(e);
			return SMS_FAILED;
		}

		catch(Exception e)
		{
			String errMsg = new String("SMS[WriteFile] Exception Msg: " + e.getMessage());
			writeToFile(errMsg);

			DisconnectToSMS();

			//Reset the NoOfAttemptsSoFar count

			NoOfAttemptsSoFar = 0;

			m_errStr = errMsg;

			getStackTrace(e);
			return SMS_FAILED;
		}

		catch(Error e)
		{
			String errMsg = new String("SMS[WriteFile] Error Msg: " + e.getMessage());
			writeToFile(errMsg);
			DisconnectToSMS();
			
			
			//Reset the NoOfAttemptsSoFar count
			NoOfAttemptsSoFar = 0;

			m_errStr = errMsg;
			getStackTrace(e);
			return SMS_FAILED;
		}

	}

	/**
	 * Sends SMS_FILE_CHANGE_SIZE, the struct and the new size as a 4-byte int, in that order, then
	 * reads one status and fetches the error text if it is not success.
	 */
	public int ChangeFileSize(CSMSFileStruct fileStruct, int Size)
	{
		InitStrings();

		//Either connect and then send the request to the server or send the request to server

		if (m_Socket == null)
		 {
			 int conStatus = ConnectToSMS();

			 if(conStatus != SMS_SUCCESS)
			 {
				m_errStr = new String("SMS[ChangeFileSize - Reconnecting to SMS Failed] Err Msg: " + m_errStr);
				return conStatus;
			 }
		 }

		 //set no read timeout as read should get completed

		try
        {
            m_Socket.setSoTimeout(0);
        }
        catch(SocketException Excep)
        {
            writeToFile("SMS[ChangeFileSize] Err Msg : Socket Timeout not set : "+Excep.getMessage());
			getStackTrace(Excep);
        }

		try
		{
			//Send a change file size request to the server

			m_sendStream.writeShort(SMS_FILE_CHANGE_SIZE);

			//Send the file struct of the file to be resized

			fileStruct.SendCSMSFileStruct(m_sendStream,SMSEncoding);

			// Written after the struct and before the flush, so code, struct and size leave
			// together as one request.
			m_sendStream.writeInt(Size);

			m_sendStream.flush();

			//Wait for server for reply

			int returnValue = m_recvStream.readInt();

			if(returnValue!=SMS_SUCCESS)
            	m_errStr = new String("SMS[ChangeFileSize] Err Msg: " + getSMSLastErrMsg(returnValue));

			return returnValue;
		}


		//Handle I/O

		catch(IOException e)
		{
			String errMsg = new String("SMS[ChangeFileSize] IOException Msg: " + e.getMessage());

			DisconnectToSMS();
			m_errStr = errMsg;
			getStackTrace(e);
			return SMS_FAILED;
		}

		catch(Exception e)
		{
			String errMsg = new String("SMS[ChangeFileSize] Exception Msg: " + e.getMessage());

			DisconnectToSMS();
			m_errStr = errMsg;
			getStackTrace(e);
			return SMS_FAILED;
		}

		catch(Error e)
		{
			String errMsg = new String("SMS[ChangeFileSize] Error Msg: " + e.getMessage());

			DisconnectToSMS();
			m_errStr = errMsg;
			getStackTrace(e);
			return SMS_FAILED;
		}

	}


	/**
	 * Asks for NumPages pages starting at PageNo: request code, struct, then the two values as
	 * 2-byte shorts. On success a length int follows the status and that many bytes are read
	 * through readBlock and appended to outData, after anything the stream already held.
	 */
	public int FetchPage(CSMSFileStruct fileStruct,short PageNo, short NumPages, ByteArrayOutputStream outData)
	{

		 String cabinetName = JPISCabinetName.getCabinetName();

	    if(CImageServer.IsDebugLogEnabled) 
			CImageServer.writeImageServerDebugLog(cabinetName,"FetchPage = " + "After entering FetchPage:" + "\r\n\t" + "<PNFile>" + fileStruct.m_sFileName + "</PNFile>" + " <VolumeName>" + fileStruct.m_sVolName + "</Volumename>" + " <DocOffset>" + fileStruct.m_nOffset + "</DocOffset>" + " <DocSize>" + fileStruct.m_nSize + "</DocSize>" +  " <PageNo>" + PageNo + "</PageNo>" );		
					
		InitStrings();

		if (m_Socket == null)
		{
			if(CImageServer.IsDebugLogEnabled) 
				CImageServer.writeImageServerDebugLog(cabinetName,"FetchPage = " + "m_Socket is null connecting to SMS:" + "\r\n\t" + "<PNFile>" + fileStruct.m_sFileName + "</PNFile>" + " <VolumeName>" + fileStruct.m_sVolName + "</Volumename>" + " <DocOffset>" + fileStruct.m_nOffset + "</DocOffset>" + " <DocSize>" + fileStruct.m_nSize + "</DocSize>" +  " <PageNo>" + PageNo + "</PageNo>" );		

			int conStatus = ConnectToSMS();

			if(conStatus != SMS_SUCCESS)
			{
				m_errStr = new String("SMS[FetchPage - Reconnecting to SMS Failed] Err Msg: " + m_errStr);
				return conStatus;
			}
		}

		try
        {
            m_Socket.setSoTimeout(0);
        }
        catch(SocketException Excep)
        {
            writeToFile("SMS[FetchPage] Err Msg : Socket Timeout not set : "+Excep.getMessage());
			getStackTrace(Excep);
        }

		//Socket should exist here
		try
		{
			if(CImageServer.IsDebugLogEnabled) 
				CImageServer.writeImageServerDebugLog(cabinetName,"FetchPage = " + "Before sending FileStruct:" + "\r\n\t" + "<PNFile>" + fileStruct.m_sFileName + "</PNFile>" + " <VolumeName>" + fileStruct.m_sVolName + "</Volumename>" + " <DocOffset>" + fileStruct.m_nOffset + "</DocOffset>" + " <DocSize>" + fileStruct.m_nSize + "</DocSize>" +  " <PageNo>" + PageNo + "</PageNo>" );		
			
			m_sendStream.writeShort(SMS_FILE_GET_PAGE);

			fileStruct.SendCSMSFileStruct(m_sendStream,SMSEncoding);

			m_sendStream.writeShort(PageNo);

			m_sendStream.writeShort(NumPages);

			m_sendStream.flush();


			if(CImageServer.IsDebugLogEnabled) 
				CImageServer.writeImageServerDebugLog(cabinetName,"FetchPage = " + "After sending FileStruct:" + "\r\n\t" + "<PNFile>" + fileStruct.m_sFileName + "</PNFile>" + " <VolumeName>" + fileStruct.m_sVolName + "</Volumename>" + " <DocOffset>" + fileStruct.m_nOffset + "</DocOffset>" + " <DocSize>" + fileStruct.m_nSize + "</DocSize>" +  " <PageNo>" + PageNo + "</PageNo>" );		
			
			
			//Expect return code and return data

			int ReturnValue = m_recvStream.readInt();

			if (ReturnValue == SMS_SUCCESS)
			{
				
				// The length comes from the server and is not compared with m_nSize; readBlock
				// rejects a negative value with an IOException, which drops the connection.
				int pageSize = m_recvStream.readInt();
	
				if(CImageServer.IsDebugLogEnabled) 
					CImageServer.writeImageServerDebugLog(cabinetName,"FetchPage = " + "Before reading data from socket:" + "\r\n\t" + "<PNFile>" + fileStruct.m_sFileName + "</PNFile>" + " <VolumeName>" + fileStruct.m_sVolName + "</Volumename>" + " <DocOffset>" + fileStruct.m_nOffset + "</DocOffset>" + " <DocSize>" + fileStruct.m_nSize + "</DocSize>" +  " <PageNo>" + PageNo + "</PageNo>" );		
				
				byte[] out = readBlock(pageSize);

				if(CImageServer.IsDebugLogEnabled) 
					CImageServer.writeImageServerDebugLog(cabinetName,"FetchPage = " + "After reading data from socket:" + "\r\n\t" + "<PNFile>" + fileStruct.m_sFileName + "</PNFile>" + " <VolumeName>" + fileStruct.m_sVolName + "</Volumename>" + " <DocOffset>" + fileStruct.m_nOffset + "</DocOffset>" + " <DocSize>" + fileStruct.m_nSize + "</DocSize>" +  " <PageNo>" + PageNo + "</PageNo>" );		
					
				// out holds exactly pageSize bytes, since readBlock returns only a complete block,
				// so the whole block is appended.
				outData.write(out,0,pageSize);

			}

			else
			{
				if(CImageServer.IsDebugLogEnabled) 
					CImageServer.writeImageServerDebugLog(cabinetName,"FetchPage = " + "readInt failed:" + "\r\n\t" + "<PNFile>" + fileStruct.m_sFileName + "</PNFile>" + " <VolumeName>" + fileStruct.m_sVolName + "</Volumename>" + " <DocOffset>" + fileStruct.m_nOffset + "</DocOffset>" + " <DocSize>" + fileStruct.m_nSize + "</DocSize>" +  " <PageNo>" + PageNo + "</PageNo>" +  " <ReturnValue>" + ReturnValue + "</ReturnValue>" );		
					
				m_errStr = new String("SMS[FetchPage] Err Msg: " + getSMSLastErrMsg(ReturnValue));
			}

			if(CImageServer.IsDebugLogEnabled) 
				CImageServer.writeImageServerDebugLog(cabinetName,"FetchPage = " + "Before returning from FetchPage:" + "\r\n\t" + "<PNFile>" + fileStruct.m_sFileName + "</PNFile>" + " <VolumeName>" + fileStruct.m_sVolName + "</Volumename>" + " <DocOffset>" + fileStruct.m_nOffset + "</DocOffset>" + " <DocSize>" + fileStruct.m_nSize + "</DocSize>" +  " <PageNo>" + PageNo + "</PageNo>" );		
				
			return ReturnValue;
		}

		catch(IOException e)
		{
			String errMsg = new String("SMS[FetchPage] IOException Msg: " + e.getMessage());

			DisconnectToSMS();
			m_errStr = errMsg;
			getStackTrace(e);
			return SMS_FAILED;
		}

		catch(Exception e)
		{
			String errMsg = new String("SMS[FetchPage] Exception Msg: " + e.getMessage());

			DisconnectToSMS();
			m_errStr = errMsg;
			getStackTrace(e);
			return SMS_FAILED;
		}

		catch(Error e)
		{
			String errMsg = new String("SMS[FetchPage] Error Msg: " + e.getMessage());
			DisconnectToSMS();
			m_errStr = errMsg;
			getStackTrace(e);
			return SMS_FAILED;
		}

	}


	/**
	 * Same exchange as FetchPage with SMS_FILE_GET_PAGE_RANGE, sending StartPageNo then EndPageNo
	 * as shorts; the pages come back as one length-prefixed block appended to outData.
	 */
	public int FetchPageRange(CSMSFileStruct fileStruct,short StartPageNo, short EndPageNo, ByteArrayOutputStream outData)
	{

		String cabinetName = JPISCabinetName.getCabinetName();
		
		if(CImageServer.IsDebugLogEnabled) 
			CImageServer.writeImageServerDebugLog(cabinetName,"FetchPageRange = " + "After entering FetchPageRange:" + "\r\n\t" + "<PNFile>" + fileStruct.m_sFileName + "</PNFile>" + " <VolumeName>" + fileStruct.m_sVolName + "</Volumename>" + " <DocOffset>" + fileStruct.m_nOffset + "</DocOffset>" + " <DocSize>" + fileStruct.m_nSize + "</DocSize>" +  " <StartPageNo>" + StartPageNo + "</StartPageNo>" +  " <EndPageNo>" + EndPageNo + "</EndPageNo>" );		
	
		InitStrings();

		if (m_Socket == null)
		{
			if(CImageServer.IsDebugLogEnabled) 
				CImageServer.writeImageServerDebugLog(cabinetName,"FetchPageRange = " + "m_Socket is null connecting to SMS:" + "\r\n\t" + "<PNFile>" + fileStruct.m_sFileName + "</PNFile>" + " <VolumeName>" + fileStruct.m_sVolName + "</Volumename>" + " <DocOffset>" + fileStruct.m_nOffset + "</DocOffset>" + " <DocSize>" + fileStruct.m_nSize + "</DocSize>" +  " <StartPageNo>" + StartPageNo + "</StartPageNo>" +  " <EndPageNo>" + EndPageNo + "</EndPageNo>" );		
			
			int conStatus = ConnectToSMS();

			if(conStatus != SMS_SUCCESS)
			{
				m_errStr = new String("SMS[FetchPageRange - Reconnecting to SMS Failed] Err Msg: " + m_errStr);
				return conStatus;
			}
		}

		try
        {
            m_Socket.setSoTimeout(0);
        }
        catch(SocketException Excep)
        {
            writeToFile("SMS[FetchPageRange] Err Msg : Socket Timeout not set : "+Excep.getMessage());
			getStackTrace(Excep);
        }

		//Socket should exist here
		try
		{
			if(CImageServer.IsDebugLogEnabled) 
				CImageServer.writeImageServerDebugLog(cabinetName,"FetchPageRange = " + "Before sending FileStruct:" + "\r\n\t" + "<PNFile>" + fileStruct.m_sFileName + "</PNFile>" + " <VolumeName>" + fileStruct.m_sVolName + "</Volumename>" + " <DocOffset>" + fileStruct.m_nOffset + "</DocOffset>" + " <DocSize>" + fileStruct.m_nSize + "</DocSize>" +  " <StartPageNo>" + StartPageNo + "</StartPageNo>" +  " <EndPageNo>" + EndPageNo + "</EndPageNo>" );		
		
			m_sendStream.writeShort(SMS_FILE_GET_PAGE_RANGE);

          				
			fileStruct.SendCSMSFileStruct(m_sendStream,SMSEncoding);

			m_sendStream.writeShort(StartPageNo);

			m_sendStream.writeShort(EndPageNo);

			
			m_sendStream.flush();

			if(CImageServer.IsDebugLogEnabled) 
				CImageServer.writeImageServerDebugLog(cabinetName,"FetchPageRange = " + "After sending FileStruct:" + "\r\n\t" + "<PNFile>" + fileStruct.m_sFileName + "</PNFile>" + " <VolumeName>" + fileStruct.m_sVolName + "</Volumename>" + " <DocOffset>" + fileStruct.m_nOffset + "</DocOffset>" + " <DocSize>" + fileStruct.m_nSize + "</DocSize>" +  " <StartPageNo>" + StartPageNo + "</StartPageNo>" +  " <EndPageNo>" + EndPageNo + "</EndPageNo>" );		
		
			//Expect return code and return data

			int ReturnValue = m_recvStream.readInt();

			if (ReturnValue == SMS_SUCCESS)
			{
				
				int pageSize = m_recvStream.readInt();
	
				if(CImageServer.IsDebugLogEnabled) 
					CImageServer.writeImageServerDebugLog(cabinetName,"FetchPageRange = " + "Before reading data from socket:" + "\r\n\t" + "<PNFile>" + fileStruct.m_sFileName + "</PNFile>" + " <VolumeName>" + fileStruct.m_sVolName + "</Volumename>" + " <DocOffset>" + fileStruct.m_nOffset + "</DocOffset>" + " <DocSize>" + fileStruct.m_nSize + "</DocSize>" +  " <StartPageNo>" + StartPageNo + "</StartPageNo>" +  " <EndPageNo>" + EndPageNo + "</EndPageNo>" );		
				
				byte[] out = readBlock(pageSize);

				if(CImageServer.IsDebugLogEnabled) 
					CImageServer.writeImageServerDebugLog(cabinetName,"FetchPageRange = " + "After reading data from socket:" + "\r\n\t" + "<PNFile>" + fileStruct.m_sFileName + "</PNFile>" + " <VolumeName>" + fileStruct.m_sVolName + "</Volumename>" + " <DocOffset>" + fileStruct.m_nOffset + "</DocOffset>" + " <DocSize>" + fileStruct.m_nSize + "</DocSize>" +  " <StartPageNo>" + StartPageNo + "</StartPageNo>" +  " <EndPageNo>" + EndPageNo + "</EndPageNo>" );		
					
				outData.write(out,0,pageSize);

				
			}

			else
			{
				if(CImageServer.IsDebugLogEnabled) 
					CImageServer.writeImageServerDebugLog(cabinetName,"FetchPageRange = " + "readInt failed:" + "\r\n\t" + "<PNFile>" + fileStruct.m_sFileName + "</PNFile>" + " <VolumeName>" + fileStruct.m_sVolName + "</Volumename>" + " <DocOffset>" + fileStruct.m_nOffset + "</DocOffset>" + " <DocSize>" + fileStruct.m_nSize + "</DocSize>" +  " <StartPageNo>" + StartPageNo + "</StartPageNo>" +  " <EndPageNo>" + EndPageNo + "</EndPageNo>" +  " <ReturnValue>" + ReturnValue + "</ReturnValue>" );		
					
				m_errStr = new String("SMS[FetchPageRange] Err Msg: " + getSMSLastErrMsg(ReturnValue));
				
			}

			if(CImageServer.IsDebugLogEnabled) 
				CImageServer.writeImageServerDebugLog(cabinetName,"FetchPageRange = " + "Before returning from FetchPageRange:" + "\r\n\t" + "<PNFile>" + fileStruct.m_sFileName + "</PNFile>" + " <VolumeName>" + fileStruct.m_sVolName + "</Volumename>" + " <DocOffset>" + fileStruct.m_nOffset + "</DocOffset>" + " <DocSize>" + fileStruct.m_nSize + "</DocSize>" +  " <StartPageNo>" + StartPageNo + "</StartPageNo>" +  " <EndPageNo>" + EndPageNo + "</EndPageNo>" );		
				

			return ReturnValue;
		}

		catch(IOException e)
		{
			String errMsg = new String("SMS[FetchPageRange] IOException Msg: " + e.getMessage());

			DisconnectToSMS();
			m_errStr = errMsg;
			getStackTrace(e);
			return SMS_FAILED;
		}

		catch(Exception e)
		{
			String errMsg = new String("SMS[FetchPageRange] Exception Msg: " + e.getMessage());

			DisconnectToSMS();
			m_errStr = errMsg;
			getStackTrace(e);
			return SMS_FAILED;
		}

		catch(Error e)
		{
			String errMsg = new String("SMS[FetchPageRange] Error Msg: " + e.getMessage());
			DisconnectToSMS();
			m_errStr = errMsg;
			getStackTrace(e);
			return SMS_FAILED;
		}

	}

	//Fetch PDF Page
	public int FetchPdfPage(CSMSFileStruct fileStruct,short PageNo, short NumPages, ByteArrayOutputStream outData)
	{

		 // Same framing as FetchPage under the request code SMS_FILE_GET_PDFPAGE: start page and
		 // count as shorts, then status, a length int and a block appended to outData.
		 String cabinetName = JPISCabinetName.getCabinetName();

	    if(CImageServer.IsDebugLogEnabled) 
			CImageServer.writeImageServerDebugLog(cabinetName,"FetchPdfPage = " + "After entering FetchPdfPage:" + "\r\n\t" + "<PNFile>" + fileStruct.m_sFileName + "</PNFile>" + " <VolumeName>" + fileStruct.m_sVolName + "</Volumename>" + " <DocOffset>" + fileStruct.m_nOffset + "</DocOffset>" + " <DocSize>" + fileStruct.m_nSize + "</DocSize>" +  " <PageNo>" + PageNo + "</PageNo>" );		
					
		InitStrings();

		if (m_Socket == null)
		{
			if(CImageServer.IsDebugLogEnabled) 
				CImageServer.writeImageServerDebugLog(cabinetName,"FetchPdfPage = " + "m_Socket is null connecting to SMS:" + "\r\n\t" + "<PNFile>" + fileStruct.m_sFileName + "</PNFile>" + " <VolumeName>" + fileStruct.m_sVolName + "</Volumename>" + " <DocOffset>" + fileStruct.m_nOffset + "</DocOffset>" + " <DocSize>" + fileStruct.m_nSize + "</DocSize>" +  " <PageNo>" + PageNo + "</PageNo>" );		

			int conStatus = ConnectToSMS();

			if(conStatus != SMS_SUCCESS)
			{
				m_errStr = new String("SMS[FetchPdfPage - Reconnecting to SMS Failed] Err Msg: " + m_errStr);
				return conStatus;
			}
		}

		try
        {
            m_Socket.setSoTimeout(0);
        }
        catch(SocketException Excep)
        {
            writeToFile("SMS[FetchPdfPage] Err Msg : Socket Timeout not set : "+Excep.getMessage());
			getStackTrace(Excep);
        }

		//Socket should exist here
		try
		{
			if(CImageServer.IsDebugLogEnabled) 
				CImageServer.writeImageServerDebugLog(cabinetName,"FetchPdfPage = " + "Before sending FileStruct:" + "\r\n\t" + "<PNFile>" + fileStruct.m_sFileName + "</PNFile>" + " <VolumeName>" + fileStruct.m_sVolName + "</Volumename>" + " <DocOffset>" + fileStruct.m_nOffset + "</DocOffset>" + " <DocSize>" + fileStruct.m_nSize + "</DocSize>" +  " <PageNo>" + PageNo + "</PageNo>" );		
			
			m_sendStream.writeShort(SMS_FILE_GET_PDFPAGE);

			fileStruct.SendCSMSFileStruct(m_sendStream,SMSEncoding);

			m_sendStream.writeShort(PageNo);

			m_sendStream.writeShort(NumPages);

			m_sendStream.flush();


			if(CImageServer.IsDebugLogEnabled) 
				CImageServer.writeImageServerDebugLog(cabinetName,"FetchPdfPage = " + "After sending FileStruct:" + "\r\n\t" + "<PNFile>" + fileStruct.m_sFileName + "</PNFile>" + " <VolumeName>" + fileStruct.m_sVolName + "</Volumename>" + " <DocOffset>" + fileStruct.m_nOffset + "</DocOffset>" + " <DocSize>" + fileStruct.m_nSize + "</DocSize>" +  " <PageNo>" + PageNo + "</PageNo>" );		
			
			
			//Expect return code and return data

			int ReturnValue = m_recvStream.readInt();

			if (ReturnValue == SMS_SUCCESS)
			{
				
				int pageSize = m_recvStream.readInt();
	
				if(CImageServer.IsDebugLogEnabled) 
					CImageServer.writeImageServerDebugLog(cabinetName,"FetchPdfPage = " + "Before reading data from socket:" + "\r\n\t" + "<PNFile>" + fileStruct.m_sFileName + "</PNFile>" + " <VolumeName>" + fileStruct.m_sVolName + "</Volumename>" + " <DocOffset>" + fileStruct.m_nOffset + "</DocOffset>" + " <DocSize>" + fileStruct.m_nSize + "</DocSize>" +  " <PageNo>" + PageNo + "</PageNo>" );		
				
				byte[] out = readBlock(pageSize);

				if(CImageServer.IsDebugLogEnabled) 
					CImageServer.writeImageServerDebugLog(cabinetName,"FetchPdfPage = " + "After reading data from socket:" + "\r\n\t" + "<PNFile>" + fileStruct.m_sFileName + "</PNFile>" + " <VolumeName>" + fileStruct.m_sVolName + "</Volumename>" + " <DocOffset>" + fileStruct.m_nOffset + "</DocOffset>" + " <DocSize>" + fileStruct.m_nSize + "</DocSize>" +  " <PageNo>" + PageNo + "</PageNo>" );		
					
				outData.write(out,0,pageSize);

			}

			else
			{
				if(CImageServer.IsDebugLogEnabled) 
					CImageServer.writeImageServerDebugLog(cabinetName,"FetchPdfPage = " + "readInt failed:" + "\r\n\t" + "<PNFile>" + fileStruct.m_sFileName + "</PNFile>" + " <VolumeName>" + fileStruct.m_sVolName + "</Volumename>" + " <DocOffset>" + fileStruct.m_nOffset + "</DocOffset>" + " <DocSize>" + fileStruct.m_nSize + "</DocSize>" +  " <PageNo>" + PageNo + "</PageNo>" +  " <ReturnValue>" + ReturnValue + "</ReturnValue>" );		
					
				m_errStr = new String("SMS[FetchPdfPage] Err Msg: " + getSMSLastErrMsg(ReturnValue));
			}

			if(CImageServer.IsDebugLogEnabled) 
				CImageServer.writeImageServerDebugLog(cabinetName,"FetchPdfPage = " + "Before returning from FetchPdfPage:" + "\r\n\t" + "<PNFile>" + fileStruct.m_sFileName + "</PNFile>" + " <VolumeName>" + fileStruct.m_sVolName + "</Volumename>" + " <DocOffset>" + fileStruct.m_nOffset + "</DocOffset>" + " <DocSize>" + fileStruct.m_nSize + "</DocSize>" +  " <PageNo>" + PageNo + "</PageNo>" );		
				
			return ReturnValue;
		}

		catch(IOException e)
		{
			String errMsg = new String("SMS[FetchPdfPage] IOException Msg: " + e.getMessage());

			DisconnectToSMS();
			m_errStr = errMsg;
			getStackTrace(e);
			return SMS_FAILED;
		}

		catch(Exception e)
		{
			String errMsg = new String("SMS[FetchPdfPage] Exception Msg: " + e.getMessage());

			DisconnectToSMS();
			m_errStr = errMsg;
			getStackTrace(e);
			return SMS_FAILED;
		}

		catch(Error e)
		{
			String errMsg = new String("SMS[FetchPdfPage] Error Msg: " + e.getMessage());
			DisconnectToSMS();
			m_errStr = errMsg;
			getStackTrace(e);
			return SMS_FAILED;
		}

	}


	/**
	 * Uses the request code of FetchPageRange but sends three shorts after the struct, PageNo,
	 * NumPages and NumPagesToRetreive, and decodes the returned block with SMSEncoding into
	 * outData.value instead of appending bytes.
	 */
	public int GetPageChkRange(CSMSFileStruct fileStruct,short PageNo, short NumPages, short NumPagesToRetreive, 
								JPDBString outData)
	{
		InitStrings();

		byte[] recvData;

		if (m_Socket == null)
		{
			int conStatus = ConnectToSMS();

			if(conStatus != SMS_SUCCESS)
			{
				m_errStr = new String("SMS[GetPageChk - Reconnecting to SMS Failed] Err Msg: " + m_errStr);
				return conStatus;
			}
		}

       
		try
        {
            m_Socket.setSoTimeout(0);
        }
        catch(SocketException Excep)
        {
            writeToFile("SMS[GetPageChk] Err Msg : Socket Timeout not set : "+Excep.getMessage());
			getStackTrace(Excep);
        }


		//Socket should exist here

		try
		{
			//Send a page range request to the server

			m_sendStream.writeShort(SMS_FILE_GET_PAGE_RANGE);

			//Send the file struct of the file

			fileStruct.SendCSMSFileStruct(m_sendStream,SMSEncoding);

			m_sendStream.writeShort(PageNo);

			m_sendStream.writeShort(NumPages);

			m_sendStream.writeShort(NumPagesToRetreive);

			m_sendStream.flush();

			//Expect return code and return data

			int ReturnValue = m_recvStream.readInt();

			if (ReturnValue == SMS_SUCCESS)
			{
				
				int pageSize = m_recvStream.readInt();
	
				// readBlock loops with readFully until every byte is in, so the decode below sees
				// the full block, or an exception has already been thrown.
				recvData = readBlock(pageSize);

				outData.value = new String(recvData,SMSEncoding);

			}

			else
				m_errStr = new String("SMS[GetPageChkRange] Err Msg: " + getSMSLastErrMsg(ReturnValue));

			return ReturnValue;
		}

		catch(IOException e)
		{
			String errMsg = new String("SMS[GetPageChkRange] IOException Msg: " + e.getMessage());

			DisconnectToSMS();
			m_errStr = errMsg;
			getStackTrace(e);
			return SMS_FAILED;
		}

		catch(Exception e)
		{
			String errMsg = new String("SMS[GetPageChkRange] Exception Msg: " + e.getMessage());

			DisconnectToSMS();
			m_errStr = errMsg;
			getStackTrace(e);
			return SMS_FAILED;
		}

		catch(Error e)
		{
			String errMsg = new String("SMS[GetPageChkRange] Error Msg: " + e.getMessage());
			DisconnectToSMS();
			m_errStr = errMsg;
			getStackTrace(e);
			return SMS_FAILED;
		}

	}

	/**
	 * Sends SMS_FILE_MOVE with the source struct and then the destination struct back to back, so
	 * their order on the wire is the argument order; one status comes back.
	 */
	public int MoveFile(CSMSFileStruct srcFile, CSMSFileStruct destFile)
	{
		InitStrings();

		if (m_Socket == null)
		{
			int conStatus = ConnectToSMS();

			if(conStatus != SMS_SUCCESS)
			{
				m_errStr = new String("SMS[MoveFile - Reconnecting to SMS Failed] Err Msg: " + m_errStr);
				return conStatus;
			}
		}

       
		try
        {
            m_Socket.setSoTimeout(0);
        }
        catch(SocketException Excep)
        {
            writeToFile("SMS[MoveFile] Err Msg : Socket Timeout not set : "+Excep.getMessage());
			getStackTrace(Excep);
        }


		//Socket should exist here

		try
		{
			//Send a move file request to the server

			m_sendStream.writeShort(SMS_FILE_MOVE);

			//Send the file structs of the source and destination files

			srcFile.SendCSMSFileStruct(m_sendStream,SMSEncoding);

			destFile.SendCSMSFileStruct(m_sendStream,SMSEncoding);

			m_sendStream.flush();

			//Wait for server for reply

			int returnValue = m_recvStream.readInt();

			if(returnValue!=SMS_SUCCESS)
            	m_errStr = new String("SMS[MoveFile] Err Msg: " + getSMSLastErrMsg(returnValue));

			return returnValue;
		}


		//Handle I/O

		catch(IOException e)
		{
			String errMsg = new String("SMS[MoveFile] IOException Msg: " + e.getMessage());

			DisconnectToSMS();
			m_errStr = errMsg;
			getStackTrace(e);
			return SMS_FAILED;
		}

		catch(Exception e)
		{
			String errMsg = new String("SMS[MoveFile] Exception Msg: " + e.getMessage());

			DisconnectToSMS();
			m_errStr = errMsg;
			getStackTrace(e);
			return SMS_FAILED;
		}

		catch(Error e)
		{
			String errMsg = new String("SMS[MoveFile] Error Msg: " + e.getMessage());

			DisconnectToSMS();
			m_errStr = errMsg;
			getStackTrace(e);
			return SMS_FAILED;
		}
	}

	
	/**
	 * Sends SMS_FILE_COPY_CHUNK with the source struct and then the destination struct, and
	 * returns the single status, fetching the error text when it is not success.
	 */
	public int CopyFileChunk(CSMSFileStruct srcFile, CSMSFileStruct destFile)
	{
		InitStrings();

		//Either connect and then send the request to the server or send the request to server

		if (m_Socket == null)
		 {
			 int conStatus = ConnectToSMS();

			 if(conStatus != SMS_SUCCESS)
			 {
				m_errStr = new String("SMS[CopyFileChunk - Reconnecting to SMS Failed] Err Msg: " + m_errStr);
				return conStatus;
			 }
		 }

		 //set no read timeout as read should get completed

		try
        {
            m_Socket.setSoTimeout(0);
        }
        catch(SocketException Excep)
        {
            writeToFile("SMS[CopyFileChunk] Err Msg : Socket Timeout not set : "+Excep.getMessage());
			getStackTrace(Excep);
        }

		try
		{
			//Send a copy file chunk request to the server

			m_sendStream.writeShort(SMS_FILE_COPY_CHUNK);

			//Send the file structs of the source and destination files

			srcFile.SendCSMSFileStruct(m_sendStream,SMSEncoding);

			destFile.SendCSMSFileStruct(m_sendStream,SMSEncoding);

			m_sendStream.flush();

			//Wait for server for reply

			int returnValue = m_recvStream.readInt();

			if(returnValue!=SMS_SUCCESS)
            	m_errStr = new String("SMS[CopyFileChunk] Err Msg: " + getSMSLastErrMsg(returnValue));

			return returnValue;

		}


		//Handle I/O

		catch(IOException e)
		{
			String errMsg = new String("SMS[CopyFileChunk] IOException Msg: " + e.getMessage());

			DisconnectToSMS();
			m_errStr = errMsg;
			getStackTrace(e);
			return SMS_FAILED;
		}

		catch(Exception e)
		{
			String errMsg = new String("SMS[CopyFileChunk] Exception Msg: " + e.getMessage());

			DisconnectToSMS();
			m_errStr = errMsg;
			getStackTrace(e);
			return SMS_FAILED;
		}

		catch(Error e)
		{
			String errMsg = new String("SMS[CopyFileChunk] Error Msg: " + e.getMessage());

			DisconnectToSMS();
			m_errStr = errMsg;
			getStackTrace(e);
			return SMS_FAILED;

		}

	}

	
	/**
	 * Looks up one volume by volInfo.label: the label is encoded with SMSEncoding and sent as a
	 * 2-byte length and the bytes. On success volInfo.RecvVolInfo fills the same object from the
	 * reply, so volInfo is both input and output.
	 */
	public int GetVolumeInfo(SMSVolumeInfo volInfo)
	{
		InitStrings();

		//Either connect and then send the request to the server or send the request to server

		if (m_Socket == null)
		 {
			 int conStatus = ConnectToSMS();

			 if(conStatus != SMS_SUCCESS)
			 {
				m_errStr = new String("SMS[GetVolumeInfo - Reconnecting to SMS Failed] Err Msg: " + m_errStr);
				return conStatus;
			 }
		 }

		 //set no read timeout as read should get completed

		try
        {
            m_Socket.setSoTimeout(0);
        }
        catch(SocketException Excep)
        {
            writeToFile("SMS[GetVolumeInfo] Err Msg : Socket Timeout not set : "+Excep.getMessage());
			getStackTrace(Excep);
        }

		try
		{
			//Send a get volume info request to the server

			m_sendStream.writeShort(SMS_GET_VOLUME_INFO);

			//Send the volume label

			m_sendStream.writeShort(volInfo.label.getBytes(SMSEncoding).length);

			// The label is encoded once for the length and again for the write; both encodings
			// give the same bytes, so the length and the body agree.
			m_sendStream.write(volInfo.label.getBytes(SMSEncoding),0,(short)volInfo.label.getBytes(SMSEncoding).length);

			m_sendStream.flush();

			//Wait for server for reply

			int ReturnValue = m_recvStream.readInt();

			if (ReturnValue == SMS_SUCCESS)
			{
				volInfo.RecvVolInfo(m_recvStream,SMSEncoding);

			}

			else
				m_errStr = new String ("SMS[GetVolumeInfo] Err Msg: " + getSMSLastErrMsg(ReturnValue));

			return ReturnValue;

		}


		//Handle I/O

		catch(IOException e)
		{
			String errMsg = new String("SMS[GetVolumeInfo] IOException Msg: " + e.getMessage());

			DisconnectToSMS();
			m_errStr = errMsg;
			getStackTrace(e);
			return SMS_FAILED;
		}

		catch(Exception e)
		{
			String errMsg = new String("SMS[GetVolumeInfo] Exception Msg: " + e.getMessage());

			DisconnectToSMS();
			m_errStr = errMsg;
			getStackTrace(e);
			return SMS_FAILED;
		}

		catch(Error e)
		{
			String errMsg = new String("SMS[GetVolumeInfo] Error Msg: " + e.getMessage());

			DisconnectToSMS();
			m_errStr = errMsg;
			getStackTrace(e);
			return SMS_FAILED;
		}

	}


	/**
	 * Like GetVolumeInfo with SMS_GET_COMPLETE_VOLUME_INFO, but after the volume record the reply
	 * adds a path as a 2-byte length and bytes, decoded into DiskVolBlockPath.value. Its messages
	 * carry the GetVolumeInfo prefix, so log text alone doesn't tell the two apart.
	 */
	public int GetCompleteVolumeInfo(SMSVolumeInfo volInfo,JPDBString DiskVolBlockPath)
	{
		InitStrings();

		//Either connect and then send the request to the server or send the request to server

		if (m_Socket == null)
		 {
			 int conStatus = ConnectToSMS();

			 if(conStatus != SMS_SUCCESS)
			 {
				m_errStr = new String("SMS[GetVolumeInfo - Reconnecting to SMS Failed] Err Msg: " + m_errStr);
				return conStatus;
			 }
		 }

		 //set no read timeout as read should get completed

		try
        {
            m_Socket.setSoTimeout(0);
        }
        catch(SocketException Excep)
        {
            writeToFile("SMS[CopyFileChunk] Err Msg : Socket Timeout not set : "+Excep.getMessage());
			getStackTrace(Excep);
        }

		try
		{
			//Send a get complete volume info request to the server

			m_sendStream.writeShort(SMS_GET_COMPLETE_VOLUME_INFO);

			//Send the volume label

			m_sendStream.writeShort(volInfo.label.getBytes(SMSEncoding).length);

			m_sendStream.write(volInfo.label.getBytes(SMSEncoding),0,(short)volInfo.label.getBytes(SMSEncoding).length);

			m_sendStream.flush();

			//Wait for server for reply

			int ReturnValue = m_recvStream.readInt();

			if (ReturnValue == SMS_SUCCESS)
			{
				volInfo.RecvVolInfo(m_recvStream,SMSEncoding);

				// PathSize is a signed short; a negative value makes the allocation throw and ends
				// in SMS_FAILED with a disconnect, while 0 gives an empty path string.
				short PathSize = m_recvStream.readShort();
	
				byte[] recvData = new byte[PathSize];

				m_recvStream.readFully(recvData,0,PathSize);
									
				DiskVolBlockPath.value = new String(recvData,SMSEncoding);
			}
			else
				m_errStr = new String ("SMS[GetVolumeInfo] Err Msg: " + getSMSLastErrMsg(ReturnValue));

			return ReturnValue;

		}


		//Handle I/O

		catch(IOException e)
		{
			String errMsg = new String("SMS[GetVolumeInfo] IOException Msg: " + e.getMessage());

			DisconnectToSMS();
			m_errStr = errMsg;
			getStackTrace(e);
			return SMS_FAILED;
		}

		catch(Exception e)
		{
			String errMsg = new String("SMS[GetVolumeInfo] Exception Msg: " + e.getMessage());

			DisconnectToSMS();
			m_errStr = errMsg;
			getStackTrace(e);
			return SMS_FAILED;
		}

		catch(Error e)
		{
			String errMsg = new String("SMS[GetVolumeInfo] Error Msg: " + e.getMessage());

			DisconnectToSMS();
			m_errStr = errMsg;
			getStackTrace(e);
			return SMS_FAILED;
		}

	}


	/**
	 * Sends only the request code; the reply is the status, a 2-byte count and that many volume
	 * records, each read into a new SMSVolumeInfo and appended to volumeList. The list is not
	 * cleared first, and noOfVol gets the count even when it is 0 or negative, in which case no
	 * record is read.
	 */
	public int GetVolumeList(JPDBShort noOfVol, Vector volumeList)
	{
		InitStrings();

		//Either connect and then send the request to the server or send the request to server

		if (m_Socket == null)
		 {
			 int conStatus = ConnectToSMS();

			 if(conStatus != SMS_SUCCESS)
			 {
				m_errStr = new String("SMS[GetVolumeList - Reconnecting to SMS Failed] Err Msg: " + m_errStr);
				return conStatus;
			 }
		 }

		 //set no read timeout as read should get completed

		try
        {
            m_Socket.setSoTimeout(0);
        }
        catch(SocketException Excep)
        {
            writeToFile("SMS[GetVolumeList] Err Msg : Socket Timeout not set : "+Excep.getMessage());
			getStackTrace(Excep);
        }

		try
		{
			//Send a get volume list request to the server

			m_sendStream.writeShort(SMS_GET_VOLUME_LIST);

			m_sendStream.flush();

			//Wait for server for reply

			int ReturnValue = m_recvStream.readInt();

			if (ReturnValue == SMS_SUCCESS)
			{
				short NoVolumes = m_recvStream.readShort();

				noOfVol.value = NoVolumes;

				if (NoVolumes > 0)
				{
					// The loop index is a short like the count, so it reaches every count a
					// positive short can hold.
					for (short i=0; i<NoVolumes; i++)
					{
					SMSVolumeInfo volInfo = new SMSVolumeInfo();
					volInfo.RecvVolInfo(m_recvStream,SMSEncoding);
					volumeList.addElement(volInfo);
					}
				}
			}

			else
			{
				m_errStr = new String ("SMS[GetVolumeList] Err Msg: " + getSMSLastErrMsg(ReturnValue));
			}

			return ReturnValue;

		}


		//Handle I/O

		catch(IOException e)
		{
			String errMsg = new String("SMS[GetVolumeList] IOException Msg: " + e.getMessage());

			DisconnectToSMS();
			m_errStr = errMsg;
			getStackTrace(e);
			return SMS_FAILED;
		}

		catch(Exception e)
		{
			String errMsg = new String("SMS[GetVolumeList] Exception Msg: " + e.getMessage());

			DisconnectToSMS();
			m_errStr = errMsg;
			getStackTrace(e);
			return SMS_FAILED;
		}

		catch(Error e)
		{
			String errMsg = new String("SMS[GetVolumeList] Error Msg: " + e.getMessage());

			DisconnectToSMS();
			m_errStr = errMsg;
			getStackTrace(e);
			return SMS_FAILED;
		}

	}


	/**
	 * Sends the number of entries in pnList as a short followed by each entry's SendFileInfo, then
	 * reads a count of records and stores each one's pnName to pnPath in vFileList. pnList must
	 * hold only SMSFileInfo objects; anything else throws ClassCastException mid-request, which
	 * drops the connection.
	 */
	public int GetPNList(Vector pnList, JPDBShort totalRecords, HashMap vFileList)
	{
		InitStrings();

		//Either connect and then send the request to the server or send the request to server

		if (m_Socket == null)
		 {
			 int conStatus = ConnectToSMS();

			 if(conStatus != SMS_SUCCESS)
			 {
				m_errStr = new String("SMS[GetPNList - Reconnecting to SMS Failed] Err Msg: " + m_errStr);
				return conStatus;
			 }
		 }

		 //set no read timeout as read should get completed

		try
        {
            m_Socket.setSoTimeout(0);
        }
        catch(SocketException Excep)
        {
            writeToFile("SMS[GetPNList] Err Msg : Socket Timeout not set : "+Excep.getMessage());
			getStackTrace(Excep);
        }

		try
		{
			//Send a get PN list request to the server

			m_sendStream.writeShort(SMS_GET_PN_LIST);

			//Send the file infos

			int NumFiles = pnList.size();

			m_sendStream.writeShort(NumFiles);

			for (short i=0; i < NumFiles; i++)
			{
				SMSFileInfo fileInfo = (SMSFileInfo) pnList.elementAt(i);

				fileInfo.SendFileInfo(m_sendStream, SMSEncoding);

			}

			m_sendStream.flush();

			//Wait for server for reply

			int ReturnValue = m_recvStream.readInt();

			if (ReturnValue == SMS_SUCCESS)
			{
				short NoRecords = m_recvStream.readShort();

				totalRecords.value = NoRecords;

				if (NoRecords > 0)
				{
					for (short i=0; i<NoRecords; i++)
					{
					SMSFileInfo fileInfo = new SMSFileInfo();
					fileInfo.RecvFileInfo(m_recvStream,SMSEncoding);
					
					// HashMap.put replaces the path for a name already present, so with two
					// records of the same name the later one wins and totalRecords can exceed the
					// map's size; entries already in vFileList are kept or overwritten, never
					// removed.
					vFileList.put(fileInfo.pnName,fileInfo.pnPath);
					}
				}
			}

			else
			{
				m_errStr = new String ("SMS[GetPNList] Err Msg: " + getSMSLastErrMsg(ReturnValue));
			}

			return ReturnValue;

		}


		//Handle I/O

		catch(IOException e)
		{
			String errMsg = new String("SMS[GetPNList] IOException Msg: " + e.getMessage());

			DisconnectToSMS();
			m_errStr = errMsg;
			getStackTrace(e);
			return SMS_FAILED;
		}

		catch(Exception e)
		{
			String errMsg = new String("SMS[GetPNList] Exception Msg: " + e.getMessage());

			DisconnectToSMS();
			m_errStr = errMsg;
			getStackTrace(e);
			return SMS_FAILED;
		}

		catch(Error e)
		{
			String errMsg = new String("SMS[GetPNList] Error Msg: " + e.getMessage());

			DisconnectToSMS();
			m_errStr = errMsg;
			getStackTrace(e);
			return SMS_FAILED;
		}

	}


	/**
	 * Sends SMS_SET_RECOVERY_INFO, the file name as a 2-byte length and encoded bytes, then the
	 * data as a 2-byte length and raw bytes, and reads one status.
	 */
	public int SetSiterecoveryInfo(String recFileName, byte[] outData)
	{
		InitStrings();

		if (m_Socket == null)
		{
			int conStatus =ConnectToSMS();

			if(conStatus != SMS_SUCCESS)
			{
				m_errStr = new String("SMS[SetSiterecoveryInfo - Reconnecting to SMS Failed] Err Msg: " + m_errStr);
				return conStatus;
			}
		}

       
		try
        {
            m_Socket.setSoTimeout(0);
        }
        catch(SocketException Excep)
        {
            writeToFile("SMS[SetSiterecoveryInfo] Err Msg : Socket Timeout not set : "+Excep.getMessage());
			getStackTrace(Excep);
        }


		//Socket should exist here

		try
		{
			//Send a set recovery info request to the server

			m_sendStream.writeShort(SMS_SET_RECOVERY_INFO);

			//Send the Name of the recovery file

			m_sendStream.writeShort(recFileName.getBytes(SMSEncoding).length);

			m_sendStream.write(recFileName.getBytes(SMSEncoding),0,(short)recFileName.getBytes(SMSEncoding).length);

			//Send the length of the recovery data

			m_sendStream.writeShort(outData.length);

			//Send the outData

			m_sendStream.write(outData,0,outData.length);

			// One flush sends the name and data together; the status is read only after both have
			// gone out.
			m_sendStream.flush();
			
			//Wait for server for reply

			int returnValue = m_recvStream.readInt();

			if(returnValue!=SMS_SUCCESS)
            	m_errStr = new String("SMS[SetSiterecoveryInfo] Err Msg: " + getSMSLastErrMsg(returnValue));

			return returnValue;

		} 


		//Handle I/O

		catch(IOException e)
		{
			String errMsg = new String("SMS[SetSiterecoveryInfo] IOException Msg: " + e.getMessage());

			DisconnectToSMS();
			m_errStr = errMsg;
			getStackTrace(e);
			return SMS_FAILED;
		}

		catch(Exception e)
		{
			String errMsg = new String("SMS[SetSiterecoveryInfo] Exception Msg: " + e.getMessage());

			DisconnectToSMS();
			m_errStr = errMsg;
			getStackTrace(e);
			return SMS_FAILED;
		}

		catch(Error e)
		{
			String errMsg = new String("SMS[SetSiterecoveryInfo] Error Msg: " + e.getMessage());

			DisconnectToSMS();
			m_errStr = errMsg;
			getStackTrace(e);
			return SMS_FAILED;
		}
	}


	/**
	 * Requests the named recovery data and, on success, reads a 2-byte length and that many bytes,
	 * decoding them with SMSEncoding into outData.value. The overload further down returns the
	 * same bytes undecoded.
	 */
	public int GetSiterecoveryInfo(String recFileName,JPDBString outData)
	{
		InitStrings();

		byte[] recvData;

		if (m_Socket == null)
		{
			 int conStatus = ConnectToSMS();

			 if(conStatus != SMS_SUCCESS)
			 {
				m_errStr = new String("SMS[GetSiterecoveryInfo - Reconnecting to SMS Failed] Err Msg: " + m_errStr);
				return conStatus;
			 }
		}

       
		try
        {
            m_Socket.setSoTimeout(0);
        }
        catch(SocketException Excep)
        {
            writeToFile("SMS[GetSiterecoveryInfo] Err Msg : Socket Timeout not set : "+Excep.getMessage());
			getStackTrace(Excep);
        }


		//Socket should exist here

		try
		{
			//Send a get recovery info request to the server

			m_sendStream.writeShort(SMS_GET_RECOVERY_INFO);

			//Send the Name of the recovery file

			m_sendStream.writeShort(recFileName.getBytes(SMSEncoding).length);

			m_sendStream.write(recFileName.getBytes(SMSEncoding),0,(short)recFileName.getBytes(SMSEncoding).length);

			m_sendStream.flush();

			//Wait for server for reply

			int ReturnValue = m_recvStream.readInt();

			if (ReturnValue == SMS_SUCCESS)
			{
				short len = m_recvStream.readShort();

				// A negative len throws on allocation and ends in SMS_FAILED with a disconnect; 0
				// gives an empty string.
				recvData = new byte[len];

				m_recvStream.readFully(recvData,0,len);

				outData.value = new String(recvData,SMSEncoding);

			}

			else
				m_errStr = new String ("SMS[GetSiterecoveryInfo] Err Msg: " + getSMSLastErrMsg(ReturnValue));

			return ReturnValue;


		} 
		

		//Handle I/O

		catch(IOException e)
		{
			String errMsg = new String("SMS[GetSiterecoveryInfo] IOException Msg: " + e.getMessage());

			DisconnectToSMS();
			m_errStr = errMsg;
			getStackTrace(e);
			return SMS_FAILED;
		}

		catch(Exception e)
		{
			String errMsg = new String("SMS[GetSiterecoveryInfo] Exception Msg: " + e.getMessage());

			DisconnectToSMS();
			m_errStr = errMsg;
			getStackTrace(e);
			return SMS_FAILED;
		}

		catch(Error e)
		{
			String errMsg = new String("SMS[GetSiterecoveryInfo] Error Msg: " + e.getMessage());

			DisconnectToSMS();
			m_errStr = errMsg;
			getStackTrace(e);
			return SMS_FAILED;
		}
	
	}


	//Method for saving the log for writing the error messages when any exception comes up
	public void writeToFile(String message)
	{
		
		// Prefixes the message with the current local time in the pattern dd/MMM/yyyy HH:mm:ss a
		// and ends it with CR LF, then hands it to CImageServer.writeSMSClientDebugLog under the
		// current cabinet name; nothing is written when GENERATE_LOG is false.
		if (GENERATE_LOG)
		{

			GregorianCalendar rightNow = new GregorianCalendar();
			SimpleDateFormat fmt = new SimpleDateFormat("dd/MMM/yyyy HH:mm:ss a");
			String dateString = fmt.format(rightNow.getTime());
			message = dateString +" "+ message+"\r\n";
			String cabinetName = JPISCabinetName.getCabinetName();
			CImageServer.writeSMSClientDebugLog(cabinetName,message);
			
		}	


	}
	

	/**
	 * Sends SMS_LABEL_ADD, then the label name and path, each as a 2-byte length and encoded
	 * bytes, and reads one status. The flush after each part sends them as separate writes, but
	 * the bytes and their order on the stream are the same as with a single flush.
	 */
	public int CreateLabel(String labelName, String labelPath)
	{
	   InitStrings();

	   if (m_Socket==null)
	   {

		   int conStatus = ConnectToSMS();
		   if(conStatus != SMS_SUCCESS)
		   {
			   m_errStr = new String("SMS[CreateLabel - Reconnecting to SMS Failed] Err Msg: " + m_errStr);
			   return conStatus;
		   }
	   }

	   try
	   {

		   // A failure to set the timeout here goes only to the stack-trace log, without the extra
		   // message other requests write.
		   m_Socket.setSoTimeout(0);
	   }
        catch(SocketException Excep)
        {
			getStackTrace(Excep);
        }

	   try
	   {
		   m_sendStream.writeShort(SMS_LABEL_ADD);
		   m_sendStream.flush();

		   m_sendStream.writeShort(labelName.getBytes(SMSEncoding).length);
		   m_sendStream.write(labelName.getBytes(SMSEncoding),0,(short)labelName.getBytes(SMSEncoding).length);
		   m_sendStream.flush();

		   m_sendStream.writeShort(labelPath.getBytes(SMSEncoding).length);
		   m_sendStream.write(labelPath.getBytes(SMSEncoding),0,(short)labelPath.getBytes(SMSEncoding).length);
		   m_sendStream.flush();

		   int ReturnValue = m_recvStream.readInt();

		   if(ReturnValue ==SMS_SUCCESS)
			   return ReturnValue;

		   m_errStr = new String("SMS[CreateLabel] Err Msg: " + getSMSLastErrMsg(ReturnValue));
		   return ReturnValue;

	   }

	   catch(IOException e)
	   {
		   String errMsg = new String("SMS[CreateLabel - IOException while marshalling] Err Msg: " + e.getMessage());

		   DisconnectToSMS();
		   m_errStr = errMsg;
		   getStackTrace(e);
		   return SMS_FAILED;
	   }
	   catch (Exception e)
	   {
		   String errMsg = new String("SMS[CreateLabel - Exception while marshalling] Err Msg: " + e.getMessage());

		   DisconnectToSMS();
		   m_errStr = errMsg;
		   getStackTrace(e);
		   return SMS_FAILED;
	   }
	   catch(Error e)
	   {
		   String errMsg = new String("SMS[CreateLabel - Error while marshalling] Err Msg: " + e.getMessage());

		   DisconnectToSMS();
		   m_errStr = errMsg;
		   getStackTrace(e);
		   return SMS_FAILED;
	   }

	}
	

	/**
	 * Same exchange as the string overload but returns the raw bytes and reports the status
	 * through OutStat.value. The result is null after a reconnect failure, a non-success status or
	 * an exception, so callers check OutStat or null before use.
	 */
	public byte[] GetSiterecoveryInfo(String recFileName,JPDBInteger OutStat)
	{
		InitStrings();

		byte[] recvData = null;

		if (m_Socket == null)
		{
			 int conStatus = ConnectToSMS();

			 if(conStatus != SMS_SUCCESS)
			 {
				m_errStr = new String("SMS[GetSiterecoveryInfo - Reconnecting to SMS Failed] Err Msg: " + m_errStr);
				OutStat.value = conStatus;
				return recvData;
			 }
		}

       
		try
        {
            m_Socket.setSoTimeout(0);
        }
        catch(SocketException Excep)
        {
			getStackTrace(Excep);
        }


		//Socket should exist here


		try
		{
			//Send a get recovery info request to the server

			m_sendStream.writeShort(SMS_GET_RECOVERY_INFO);

			//Send the Name of the recovery file

			m_sendStream.writeShort(recFileName.getBytes(SMSEncoding).length);

			m_sendStream.write(recFileName.getBytes(SMSEncoding),0,(short)recFileName.getBytes(SMSEncoding).length);

			m_sendStream.flush();

			//Wait for server for reply

			int ReturnValue = m_recvStream.readInt();

			if (ReturnValue == SMS_SUCCESS)
			{
				short len = m_recvStream.readShort();

				recvData = new byte[len];

				m_recvStream.readFully(recvData,0,len);

			}

			else
				m_errStr = new String ("SMS[GetSiterecoveryInfo] Err Msg: " + getSMSLastErrMsg(ReturnValue));

			// Set on both the success and the status-failure paths, just before returning the
			// bytes or null.
			OutStat.value = ReturnValue;

			return recvData;


		} 
		

		//Handle I/O

		catch(IOException e)
		{
			String errMsg = new String("SMS[GetSiterecoveryInfo] IOException Msg: " + e.getMessage());

			DisconnectToSMS();
			m_errStr = errMsg;
			getStackTrace(e);
			OutStat.value = SMS_FAILED;
			return recvData;
		}

		catch(Exception e)
		{
			String errMsg = new String("SMS[GetSiterecoveryInfo] Exception Msg: " + e.getMessage());

			DisconnectToSMS();
			m_errStr = errMsg;
			getStackTrace(e);
			OutStat.value = SMS_FAILED;
			return recvData;
		}

		catch(Error e)
		{
			String errMsg = new String("SMS[GetSiterecoveryInfo] Error Msg: " + e.getMessage());

			DisconnectToSMS();
			m_errStr = errMsg;
			getStackTrace(e);
			OutStat.value = SMS_FAILED;
			return recvData;
		}
	
	}



	/**
	 * Sends only SMS_GET_SERVER_INI; on success reads a 2-byte length and the text, decoded with
	 * SMSEncoding into iniDetails.value.
	 */
	public int GetServerIni(JPDBString iniDetails)
	{
	   InitStrings();

	   if (m_Socket==null)
	   {

		   int conStatus = ConnectToSMS();
		   if(conStatus != SMS_SUCCESS)
		   {
			   m_errStr = new String("SMS[GetServerIni - Reconnecting to SMS Failed] Err Msg: " + m_errStr);
			   return conStatus;
		   }
	   }

	   try
	   {

		   m_Socket.setSoTimeout(0);
	   }
        catch(SocketException Excep)
        {
            writeToFile("SMS[GetServerIni] Err Msg : Socket Timeout not set : "+Excep.getMessage());
			getStackTrace(Excep);
        }

	   try
	   {
		   m_sendStream.writeShort(SMS_GET_SERVER_INI);
		   m_sendStream.flush();
		   int ReturnValue = m_recvStream.readInt();

		   if(ReturnValue ==SMS_SUCCESS)
		   {
			   short IniLen = m_recvStream.readShort();

			   // A length of 0 or less leaves iniDetails.value unchanged while the method still
			   // returns SMS_SUCCESS.
			   if(IniLen >0)
			   {
				 byte[] temp = new byte[IniLen];

				 m_recvStream.readFully(temp,0,IniLen);

				 iniDetails.value = new String(temp,SMSEncoding);

			   }
		   }

		   else
		   {
			   m_errStr = new String("SMS[GetServerIni] Err Msg: " + getSMSLastErrMsg(ReturnValue));
		   }

		   return ReturnValue;

	   }

	   catch(IOException e)
	   {
		   String errMsg = new String("SMS[GetServerIni] IOException Msg: " + e.getMessage());

		   DisconnectToSMS();
		   m_errStr = errMsg;
		   getStackTrace(e);
		   return SMS_FAILED;
	   }
	   catch(Exception e)
	   {
		   String errMsg = new String("SMS[GetServerIni] Exception Msg: " + e.getMessage());

		   DisconnectToSMS();
		   m_errStr = errMsg;
		   getStackTrace(e);
		   return SMS_FAILED;
	   }
	   catch(Error e)
	   {
		   String errMsg = new String("SMS[GetServerIni] Error Msg: " + e.getMessage());

		   DisconnectToSMS();
		   m_errStr = errMsg;
		   getStackTrace(e);
		   return SMS_FAILED;
	   }

	}

	//Reads a block of the given length from the server, growing the buffer as the data arrives
	private byte[] readBlock(int size) throws IOException
	{
		// Rejecting a negative length turns a bad value from the server into an IOException, which
		// the callers' handlers treat like any stream failure.
		if (size < 0)
			throw new IOException("Invalid data length received: " + size);

		// The buffer starts at min(size, CHK_SIZE) and grows as pieces are added, so memory
		// follows the bytes actually received; e.g. size 2 * CHK_SIZE + 10 reads CHK_SIZE,
		// CHK_SIZE, then 10 bytes. Size 0 gives a chunk size of 0, skips the loop and returns an
		// empty array.
		int chunkSize = Math.min(size, CHK_SIZE);
		ByteArrayOutputStream data = new ByteArrayOutputStream(chunkSize);
		byte[] chunk = new byte[chunkSize];
		int remaining = size;

		while (remaining > 0)
		{
			int count = Math.min(remaining, chunk.length);
			// readFully waits for all count bytes; if the server closes early it throws
			// EOFException, so a partial block is never returned.
			m_recvStream.readFully(chunk, 0, count);
			data.write(chunk, 0, count);
			remaining -= count;
		}

		return data.toByteArray();
	}

	//Method used for obtaining the Stack Trace and printing it to the log

	public void getStackTrace(Throwable e)
	{
		// Renders the full trace, causes included, into a string and passes it to writeToFile, so
		// it is logged only when GENERATE_LOG is true.
		StringWriter sw =  new StringWriter();

		PrintWriter pw = new PrintWriter(sw,true);

		e.printStackTrace(pw);

		pw.flush();

		sw.flush();

		writeToFile("NSMS Exception : Stack Trace : " + sw.toString());
	}	


}
