/*
 * Keeps a static registry of NetClient instances keyed by the uid each one carries, so callers
 * holding only a string can drive a connection. createNewNetClient must run first to obtain that
 * uid. connect, login, send, send1, logout, disconnect, setBlueBox and ReceveObj then look the uid
 * up and forward to the client, returning false when no NetClient is stored under it. The
 * remaining helpers build empty SFS containers and integer collections, and check the INTERNET
 * permission and network availability through the IF instance.
 */
package org.dalvaria.IF;

import android.Manifest;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.smartfoxserver.v2.entities.data.ISFSArray;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSArray;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.dalvaria.util.AOEUtil;

public class NetClientManager
{
    /**
     * Raw map shared by every static method, so values are checked with instanceof before the
     * cast. Putting a second client with an equal uid replaces the first.
     */
    public static Map netClientCache = new HashMap();

    public static String createNewNetClient()
    {
        // The key is read from the client itself, so the caller learns the uid only from the
        // return value.
        NetClient nc = new NetClient();
        
        netClientCache.put(nc.uid, nc);
        return nc.uid;
    }
    
    public static void releaseNetClient(String uid)
    {   
        // Removes only the map entry and calls nothing on the client, so its connection state is
        // left as it was. An unknown uid is a no-op.
        netClientCache.remove(uid);
    }
    
    public static boolean connect( String uid, String ip, int port, String zone )
    {
    	Object obj = netClientCache.get( uid );
        // instanceof is already false for null, so a missing uid returns false without touching
        // any client. The same guard is repeated in each forwarding method.
        if( obj == null || !( obj instanceof NetClient ) )
        {
            return false;
        }
        
        NetClient client = (NetClient)obj;
        return client.connect( ip, port, zone);
    }
    
    public static boolean send( String uid, String cmd, ISFSObject ifsobj )
    {
    	Object obj = netClientCache.get( uid );
        if( obj == null || !( obj instanceof NetClient ) )
        {
            return false;
        }
        
        NetClient client = (NetClient)obj;
        return client.send( cmd, ifsobj);
    }
    
    public static boolean send1( String uid, String cmd, ISFSObject ifsobj )
    {
        Object obj = netClientCache.get( uid );
        if( obj == null || !( obj instanceof NetClient ) )
        {
            return false;
        }
        
        NetClient client = (NetClient)obj;
        return client.send1( cmd, ifsobj);
    }
    
    public static boolean isConnected( String uid )
    {
    	Object obj = netClientCache.get( uid );
        if( obj == null || !( obj instanceof NetClient ) )
        {
            return false;
        }
        
        NetClient client = (NetClient)obj;
        return client.isConnected();
    }
    
    public static boolean login( String uid, final ISFSObject sfso, final String username, final String passwd)
    {
    	// Logs before the lookup, so this line appears even when the uid is not registered.
    	Log.d("Net", "COK Net login uid:"+uid+" username:"+username);
    	Object obj = netClientCache.get( uid );
        if( obj == null || !( obj instanceof NetClient ) )
        {
            return false;
        }
        
        NetClient client = (NetClient)obj;
        return client.login(sfso, username, passwd );
    }
    
    public static boolean disconnect( String uid)
    {
    	Object obj = netClientCache.get( uid );
        if( obj == null || !( obj instanceof NetClient ) )
        {
            return false;
        }
        
        NetClient client = (NetClient)obj;
        return client.disconnect();
    }
    
    public static boolean logout( String uid )
    {
    	Object obj = netClientCache.get( uid );
        if( obj == null || !( obj instanceof NetClient ) )
        {
            return false;
        }
        
        NetClient client = (NetClient)obj;
        return client.logout();
    }
    
    public static boolean setBlueBox( String uid, boolean bBlueBox )
    {
    	Object obj = netClientCache.get( uid );
        if( obj == null || !( obj instanceof NetClient ) )
        {
            return false;
        }
        
        NetClient client = (NetClient)obj;
        return client.setBlueBox(bBlueBox);
    }
    
    public static boolean checkPermission()
    {
        boolean granted = false;
        
        // Uses the IF instance as the Context and returns true only when the check reports
        // PERMISSION_GRANTED.
        if( ActivityCompat.checkSelfPermission(IF.getInstance(),Manifest.permission.INTERNET) == PackageManager.PERMISSION_GRANTED )
            granted  = true;
        
        return granted;
    }
    
    public static ISFSObject getSFSObject()
    {
    	return new SFSObject();
    }
    
    public static ISFSArray getSFSArray()
    {
    	return new SFSArray();
    }
    
    public static Collection<Integer> getIntArray()
    {
    	// Hands out a Vector, which addToIntArray fills one boxed int at a time.
    	return new Vector<Integer>();
    }
    
    public static void addToIntArray( Collection<Integer> arr, int val )
    {
    	arr.add(val);
    }
    
    public static boolean isNetWorkOK()
    {
    	return AOEUtil.isNetworkAvailable(IF.getInstance());
    }
    
    /**
     * Returns true once the object has been passed to the client, and false when the uid has no
     * NetClient. The println lines trace which branch ran.
     */
    public static boolean ReceveObj(String uid, ISFSObject obj)
    {
        Object temp = netClientCache.get( uid );
        System.out.println("zym ReceveObj1");
        if( temp != null && temp instanceof NetClient )
        {
        	NetClient client = (NetClient)temp;
        	System.out.println("zym ReceveObj2");
        	client.ReceveObj(obj);
            return true;
        }
        System.out.println("zym ReceveObj4");
        return false;
    }
}
