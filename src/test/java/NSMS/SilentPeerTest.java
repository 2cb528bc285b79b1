package NSMS;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.io.DataOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * A loopback peer that takes requests and never answers them: each timed read gives up after
 * WAIT_TIME, and the call ends after its retries.
 */
class SilentPeerTest implements SMSfOpenMode
{
	static CSMSFileStruct fileStruct()
	{
		CSMSFileStruct file = new CSMSFileStruct();
		file.SetAllAttributes("a.bin", "VOL", SMS_FILE_CREATE_ALWAYS, 0, 4);
		return file;
	}

	@Test
	void readFileIntoByteArrayTimesOutAfterRetries() throws Exception
	{
		// The kernel completes each connection from the backlog; nothing ever accepts or answers
		try (ServerSocket peer = Loopback.listen())
		{
			CSMSRqstr rqstr = new CSMSRqstr();
			assertEquals(0, rqstr.Connect("127.0.0.1", (short) peer.getLocalPort(), "ISO8859_1", 200, 10, 2, true));

			assertEquals(-1, rqstr.ReadFile(fileStruct(), new byte[4]));
			assertEquals("SMS[ReadFile - Operation timed out]", rqstr.m_errStr);
		}
	}

	@Test
	void writeFileTimesOutOnSecondStatus() throws Exception
	{
		try (ServerSocket peer = Loopback.listen())
		{
			List<Socket> held = new ArrayList<>();
			Thread answerer = new Thread(() ->
			{
				try
				{
					while (true)
					{
						// Answers the first status once the request is in, then takes the data in silence
						Socket socket = peer.accept();
						held.add(socket);
						socket.getInputStream().read();
						DataOutputStream out = new DataOutputStream(socket.getOutputStream());
						out.writeInt(0);
						out.flush();
					}
				}
				catch(Exception e)
				{
					// the peer closed
				}
			});
			answerer.setDaemon(true);
			answerer.start();

			CSMSRqstr rqstr = new CSMSRqstr();
			assertEquals(0, rqstr.Connect("127.0.0.1", (short) peer.getLocalPort(), "ISO8859_1", 200, 10, 2, true));

			assertTimeoutPreemptively(Duration.ofSeconds(10), () -> assertEquals(-1, rqstr.WriteFile(fileStruct(), new byte[4])));
			assertEquals("SMS[WriteFile - Operation timed out]", rqstr.m_errStr);
		}
	}
}
