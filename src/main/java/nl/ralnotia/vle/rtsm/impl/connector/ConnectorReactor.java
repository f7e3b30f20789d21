/*
 * Runs the selector loop that serves every module connection on one thread. The listening socket's
 * key carries an Acceptor, which wraps each new connection in a ConnectorHandler that registers
 * itself with the same selector. Each pass runs the Runnable attached to every ready key, so all
 * reads and writes happen on this thread.
 */
package nl.ralnotia.vle.rtsm.impl.connector;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.Iterator;
import java.util.Set;

import org.apache.log4j.Logger;

class ConnectorReactor implements Runnable {
    final Selector selector  = Selector.open();
    final ServerSocketChannel serverSocket = ServerSocketChannel.open();
    private static Logger mLogger = Logger.getLogger(ConnectorReactor.class.getName());
    
    ConnectorReactor(int port) throws IOException { 
    	serverSocket.socket().bind(new InetSocketAddress(port));
    	serverSocket.configureBlocking(false);
    	// Ranks low latency first, ahead of connection time and bandwidth.
    	serverSocket.socket().setPerformancePreferences (0, 1, 0);
        SelectionKey sk = serverSocket.register(selector, SelectionKey.OP_ACCEPT);    	
        sk.attach(new Acceptor());
    }
    
    public void run() { 
    	while(selector.isOpen()){
	        try {
	        	System.gc();   
	            selector.select();
	            Set<SelectionKey> selected = selector.selectedKeys();
	            Iterator<SelectionKey> it = selected.iterator();
	            while (it.hasNext())
	                dispatch(it.next());
	            // Clearing the selected set lets the same keys be reported again by the next
	            // select.
	            selected.clear();
	        } catch (IOException ex) { 
	        	// The error is logged and the loop goes on; it ends only once the selector is
	        	// closed.
	        	mLogger.error("exception in run() method", ex);
	        }
    	}
    	mLogger.debug("Exit from reactor");
    }
    
    void dispatch(SelectionKey k) {
        Runnable r = (Runnable)(k.attachment());
        if (r != null) 
            r.run();
    }

    class Acceptor implements Runnable { // inner
        public void run() { 
            try {
            	mLogger.debug("ACCEPT connection");
                SocketChannel c = serverSocket.accept();
                // A non-blocking accept returns null when no connection is pending.
                if (c != null){
                    new ConnectorHandler(selector, c);
                	mLogger.debug("Connection is accepted");                
                }
            }
            catch(IOException ex) { 
            	mLogger.error("exception in Acceptor", ex);
            }
        }
    }

    public static void main(String[] args) {
        try {
			ConnectorReactor cr = new ConnectorReactor(8080);
			cr.run();
		} catch (IOException e) {
			e.printStackTrace();
		}
    }
}
