package NSMS;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.ThreadLocalRandom;

/**
 * Connect takes the port as a short, so the tests need a free loopback port below 32768.
 */
class Loopback
{
	static ServerSocket listen() throws IOException
	{
		for (int tries = 0; ; tries++)
		{
			int port = ThreadLocalRandom.current().nextInt(20000, 32767);
			try
			{
				return new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
			}
			catch(IOException e)
			{
				if (tries > 100)
					throw e;
			}
		}
	}

	static short freePort() throws IOException
	{
		try (ServerSocket socket = listen())
		{
			return (short) socket.getLocalPort();
		}
	}
}
