package NSMS;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ConnectTest
{
	@Test
	void refusedConnectionGivesMinusOneAndPrefixedText() throws Exception
	{
		CSMSRqstr rqstr = new CSMSRqstr();

		assertEquals(-1, rqstr.Connect("127.0.0.1", Loopback.freePort()));
		assertTrue(rqstr.m_errStr.startsWith("SMS[Connect] Err Msg: Connection refused"), rqstr.m_errStr);
	}
}
