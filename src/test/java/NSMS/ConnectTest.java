/*
 * Checks CSMSRqstr.Connect and Disconnect: each Connect overload gives -1 with a prefixed m_errStr
 * on a refused port, and 0 against the SMSServer that StubServerTest runs.
 */
package NSMS;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ConnectTest extends StubServerTest
{
	@Test
	void refusedConnectionGivesMinusOneAndPrefixedText() throws Exception
	{
		CSMSRqstr rqstr = new CSMSRqstr();

		// The freePort port was bound and released, so nothing listens on it and the connect is
		// refused.
		assertEquals(-1, rqstr.Connect("127.0.0.1", Loopback.freePort()));
		assertTrue(rqstr.m_errStr.startsWith("SMS[Connect] Err Msg: Connection refused"), rqstr.m_errStr);
	}

	@Test
	void encodingOverloadPrefixesRefusalWithDebugLogOff() throws Exception
	{
		CSMSRqstr rqstr = new CSMSRqstr();

		assertEquals(-1, rqstr.Connect("127.0.0.1", Loopback.freePort(), "ISO8859_1"));
		assertTrue(rqstr.m_errStr.startsWith("SMS[Connect] Err Msg: Connection refused"), rqstr.m_errStr);
	}

	@Test
	void everyOverloadConnectsAndDisconnects()
	{
		// StubServerTest.connect has already opened rqstr, so this first Disconnect closes that
		// connection before the overloads reconnect.
		assertEquals(0, rqstr.Disconnect());
		assertEquals(0, rqstr.Connect("127.0.0.1", port, "ISO8859_1"));
		assertEquals(0, rqstr.Disconnect());
		assertEquals(0, rqstr.Connect("127.0.0.1", port, "ISO8859_1", 5000, 10, 2, true));
		assertEquals("", rqstr.m_errStr);
		assertEquals(0, rqstr.Disconnect());
	}
}
