package NSMS;

import java.io.DataInputStream;
import java.io.IOException;

public class SMSVolumeInfo
{
  	public String       label     =    new String();//contains the volume label
  	public short        volumeType =   0; //will either be IMMEDIATE or DELAYED type
  	public int          freeSpace  =  0;//represents the free space available on this volume in GWSU's

  	
    /**
     * Reads a 2-byte label length, the label bytes, a 2-byte type and a 4-byte free space, in that
     * order. A negative length throws.
     */
    public void RecvVolInfo(DataInputStream in,String Encoding) throws IOException
    {
         short len = in.readShort();
          byte[] temp = new byte[len];
          in.readFully(temp,0,len);
          label = new String(temp,Encoding);
          volumeType = in.readShort();
          freeSpace =  in.readInt();            
         
    }


}
