/*
 * Runs one accepted non-blocking socket to a module. The reactor thread calls run() whenever the
 * attached key is ready: Reader splits incoming bytes into messages ending with an empty line and
 * hands each to CommandDecoder. In send() the calling thread installs a buffer and a result
 * callback, enables write interest, waits on sendLock until Sender has written it all, then waits
 * until analyseResults or analyseFailure clears the callback. I/O errors go through reset(), which
 * closes the socket, wakes the waiting sender and tells the connector.
 */
package nl.ralnotia.vle.rtsm.impl.connector;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;

import org.apache.log4j.Logger;

public final class ConnectorHandler implements Runnable, CommandResultCallback {
	
    /**
     * Input buffer size in bytes; a message that does not fit makes inputIsComplete reset the
     * connection.
     */
    private int MAXIN = 4096;
    private String moduleId = null;
    private ConnectorImplIP connector = null;
    private final SocketChannel socket;    
    private final SelectionKey sk;
    
    private ByteBuffer input  = ByteBuffer.allocate(MAXIN);
    
    
    private volatile ByteBuffer output = null;
    /**
     * Last non-CR character scanned, kept across reads so a terminating "\n\n" split between two
     * reads is still found.
     */
    private char lastSymbolInInput = ' ';
    /** The index just after the empty line that inputIsComplete found last. */
    private int messageEnd;
    
    Runnable sender = new Sender();
    Runnable reader = new Reader();
    
    /**
     * sendLock guards output and the callback and is the monitor both waits in send use;
     * sendLockSend is held for a whole send, so a second caller waits until the first has its
     * reply.
     */
    Object sendLock = new Object();
    Object sendLockSend = new Object();
    
    volatile CommandResultCallback commandResultCallback = null;
    
	private static Logger mLogger = Logger.getLogger(ConnectorHandler.class.getName());
    
    public void kickSendLock(){
    	synchronized(sendLock){
    		sendLock.notify();
    	}
    }
    
    
    /**
     * Hands the reply to the callback installed by send, clears it and notifies, which ends send's
     * second wait.
     */
    public void analyseResults(CharBuffer result){
    	synchronized(sendLock){
    		commandResultCallback.analyseResults(result);   		
    		commandResultCallback = null;
    		sendLock.notify();
    	}
    }
    
    
    public void analyseFailure(CharBuffer result){
    	synchronized(sendLock){
    		commandResultCallback.analyseFailure(result);   		
    		commandResultCallback = null;
    		sendLock.notify();
    	}
    }    
    
    public void send(ByteBuffer output, CommandResultCallback resultCallback)throws Exception{
    	try{		    	    	
	    	synchronized(sendLockSend){
	    		synchronized(sendLock){
	    			this.output = output;
	    			commandResultCallback = resultCallback;
	    			// OP_WRITE (4) plus OP_READ (1) is 5, the same as OR-ing the bits; the wakeup
	    			// makes the selector pick up the new interest set.
	    			sk.interestOps(SelectionKey.OP_WRITE + SelectionKey.OP_READ);
	    			sk.selector().wakeup();
	    			while((getSocket().isOpen())&&(!outputIsComplete())){
	    		    	sendLock.wait();
	    		    }
	    			// Write interest is dropped once the buffer is drained; a writable socket
	    			// would otherwise keep the selector returning at once.
	    			sk.interestOps(SelectionKey.OP_READ);
	    			sk.selector().wakeup();
	    			while((getSocket().isOpen())&&(commandResultCallback != null)){
	    		    	sendLock.wait();
	    		    }
	 
	    		}
	    	}
    	}catch (Exception e) {
    		reset();
    		throw e;
		}
    	
    	// reset() notifies the waiting thread after closing the socket, so a send cut short by a
    	// network error ends here.
    	if(!socket.isOpen()){
    		throw new Exception("Network failure");
    	}
    }
    
    
    
    ConnectorHandler(Selector sel, SocketChannel c) throws IOException {    	
    	socket = c;
    	c.configureBlocking(false);

    	sk = socket.register(sel, 0);
    	sk.attach(this);
    	sk.interestOps(SelectionKey.OP_READ);
    	sel.wakeup();
    }

    
    
    
    public void run() {
        // isValid is checked before each ready test because Reader may have reset the connection
        // and cancelled the key.
        if (sk.isValid() && sk.isReadable()){
        	reader.run();
        }
        if (sk.isValid() && sk.isWritable()){
        	sender.run();
        }
    }
    

    
    
    public SocketChannel getSocket(){
    	return socket;
    }

    
    class Reader implements Runnable {
        public Reader(){
        }
                
        public void run() {
            try {
        		int currentInputPosition = input.position();
        		getSocket().read(input);
        		// One read may bring several messages: each is handled in turn, and the bytes after
        		// the last complete one stay in the buffer for the next read.
        		boolean complete = inputIsComplete(currentInputPosition);
                while (complete){ 
                	int count = 0;
                	int read = input.position();
                   	int position = messageEnd;
                   	// Walks back to the second '\n' from the message's end, which cuts off the ending
                   	// empty line. For example, "RESULT\nok\n\n" (11 bytes) stops at index 9, giving
                   	// limit 9 and the text "RESULT\nok".
                   	while(count != 2){
                   		char tmp = (char)input.get(--position);
                   		if(tmp == '\n')
                   			count++;
                   	}
                   	// A CR before that newline is dropped too, so "ok\r\n\r\n" also yields text
                   	// ending at "ok".
                   	if(input.get(position-1) == 0x0D){
                   		position--;
                   	}                         	
                   	                   	
                	// The message is exposed as 0..limit for CommandDecoder; afterwards the limit
                	// returns to the end of data and compact moves the bytes after messageEnd to
                	// the front.
                	input.rewind();
                	input.limit(position);
                	readComplete();
                	lastSymbolInInput = ' ';
                	input.limit(read);
                	input.position(messageEnd);
                	input.compact();
                	sk.selector().wakeup();
                	// Leftover bytes are rescanned from 0 only if there are any: with an empty
                	// buffer inputIsComplete would see no new bytes and reset.
                	complete = input.position() > 0 && inputIsComplete(0);
                }
            } catch (Exception ex) {
            	mLogger.error("Reader exception:", ex);
            	reset();
            }
                   
   
        }
    }
    private void readComplete(){
        
        // Decoding stays on the reactor thread, while processing is handed to
        // ThreadFactory.shedule so this thread stays free to run Reader and Sender for every
        // connection.
        final CommandHandler ch = CommandDecoder.getCommand(input);
        ThreadFactory.shedule(new Runnable(){
        	public void run(){
        		ch.process(ConnectorHandler.this);
        	}
        });
       	
    }

    

    class Sender implements Runnable {
        public Sender() {
        }
        public void run() {
        	synchronized(sendLock){
	            try {
	            	// A write may take only part of the buffer; write interest stays on, so the
	            	// selector calls Sender again for the rest.
	            	getSocket().write(output);
	            	if(outputIsComplete()){
	            		writeComplete();
	            		sk.selector().wakeup();
	            	}
	            } catch (Exception ex) {
	            	mLogger.error("Sender exception:", ex);
	            	reset();
	            }
        	}
        }
    }
    
    private void writeComplete(){
    	kickSendLock();
    	
    }
    
    private void reset(){
    	mLogger.debug("RESET");
    	synchronized(sendLock){
    		close();
    		// connector is null until setConnector is called, and then no one is told; otherwise
    		// exception(moduleId) runs through ThreadFactory.shedule.
    		if(connector != null){
    			final ConnectorImplIP connectorFinal = connector;
     			ThreadFactory.shedule(new Runnable(){
            		public void run(){
            			connectorFinal.exception(moduleId);
            		}
            	});	
    		}
    	    sendLock.notify();
    	}
    	
    }    

    public void close(){
    	try{
    		sk.cancel();    		
    		getSocket().close();    		    				
    		sk.selector().wakeup();    		
    	}catch (Exception ex) {			
			mLogger.error(ex);
    	}
    }
    
    // a message is complete once an empty line has been received
    protected boolean inputIsComplete(int position) {
        // No new bytes, as when the peer closed and read returned -1, ends the connection.
        if(position == input.position()){
        	reset();
        	return false;
        }
        for(;position != input.position(); position++){
        	if((lastSymbolInInput == '\n')&&(input.get(position) == '\n')){
        		messageEnd = position + 1;
        		return true;        		
        	}
            if(input.get(position) != 0x0D){
            	lastSymbolInInput = (char)input.get(position);
            }
        }
        // A full buffer without an empty line can take no more input, e.g. 4096 bytes with no
        // "\n\n", so the connection is reset.
        if(!input.hasRemaining()){
        	reset();        	
        }
    	return false;
    }
    
    protected boolean outputIsComplete() {
        return !output.hasRemaining();
    }

	public ConnectorImplIP getConnector() {
		return connector;
	}

	public void setConnector(ConnectorImplIP connector) {
		this.connector = connector;
	}	
	
	public void setModuleId(String moduleId) {
		this.moduleId = moduleId;
	}
	
	
	public String getModuleId() {
		return this.moduleId;
	}
	
	
	
	protected void finalize(){
		mLogger.debug("CONNECTOR HANDLER for moduleID '" + moduleId + "' is FINALIZED");
	}    
}
