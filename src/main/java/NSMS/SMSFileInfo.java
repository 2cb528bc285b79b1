/*
 * Writes and reads back two strings, pnName then pnPath, each as a 16-bit length followed by that
 * many bytes in the caller's encoding. RecvFileInfo reads exactly the layout SendFileInfo writes,
 * so both sides must use the same encoding.
 */
package NSMS;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class SMSFileInfo
{
  public String pnName = new String();
  public String pnPath = new String();
 
  
  public void SendFileInfo(DataOutputStream out,String Encoding) throws IOException
  {
        byte[] tempPnName = this.pnName.getBytes(Encoding);
        byte[] tempPnPath = this.pnPath.getBytes(Encoding);

        short lenName = (short)tempPnName.length;
        short lenPath = (short)tempPnPath.length;

        // send key size
        out.writeShort(lenName);
        // send key
        out.write( tempPnName, 0, lenName);
        // send value size 
        out.writeShort(lenPath);
        // send value
        out.write(tempPnPath, 0, lenPath);   
        
        // Flushing makes the pair go out at once rather than waiting in the stream's buffer.
        out.flush();
  }

  public void RecvFileInfo(DataInputStream in,String Encoding) throws IOException
  {
        // get key size
        short lenKey = in.readShort();
        byte[] tempKey = new byte[ lenKey ];
        // readFully blocks until all lenKey bytes arrive, or throws EOFException if the stream
        // ends first.
        in.readFully( tempKey, 0, lenKey);
        pnName = new String( tempKey,Encoding);
        // get value size
        short lenValue = in.readShort();
        byte[] tempValue = new byte[ lenValue ];
        in.readFully( tempValue, 0, lenValue );
        pnPath = new String( tempValue, Encoding );
        
  }
}
