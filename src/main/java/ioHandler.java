import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.Socket;
import java.util.concurrent.LinkedBlockingDeque;

/////////////////////////////////////////////////////////////////////////////////
//
//
// This is a class that more or less is the client. As you can see this class
// has a distinct purpose. When it is created it opens a connection with the
// specified port at the specified IP. Then the client can use this class
// to send their messages nicely. Seeing as this is in a thread-environment
// it will constantly check for incoming messages and handle them fine. 
//
//
/////////////////////////////////////////////////////////////////////////////////
public class ioHandler implements Runnable{
	private int port;
	InetAddress address;
	/**
	 * Filled by sendMess on the Swing thread and drained by run on the handler thread.
	 */
	private LinkedBlockingDeque messages;
	private Socket sock;
	private InputStream inputS;
	private BufferedReader reader;
	private PrintStream output;
	/**
	 * run loops while this is true. After disable, the loop ends and closeAll runs.
	 */
	private Boolean on;
	private Client myChat;
	
	//Takes three arguments, the IP-adress of who we want to talk to. The port it is connecting to
	//and most importantly the Client that we are using.
	public ioHandler(String theIp,int thePort,Client y)
	{
		port = thePort;
		messages = new LinkedBlockingDeque();
		on = true;
		myChat = y;
		System.out.println(port);
		try
		{
			address = InetAddress.getByName(theIp);
		}
		catch(java.net.UnknownHostException e)
		{
			System.out.println(e);
			// An early return leaves reader null, which makes run exit without looping.
			return;
		}
		
	
		try
		{
			sock = new Socket(address,port);
		} 
		catch(java.io.IOException e){e.printStackTrace(); System.out.println("Exception, creating socket failed."); return; }
		try
		{
			inputS = sock.getInputStream();
		} catch(java.io.IOException e){ System.out.println("Exception, InputStream creation failed."); return; }
	
	
		// reader is only set once the socket and its input stream exist.
		reader = new BufferedReader(new InputStreamReader(inputS));
		try
		{
		output = new PrintStream(sock.getOutputStream());
		}catch(java.io.IOException e)
		{
			System.out.println("Exception, creating PrintStream");
			System.out.println(e);
		}
		
	}
	
	// This is used to send to the other clients
	// Sets the message in the LinkedBlockingDeque, which the handler thread may use at the same time.
	public void sendMess(String x)
	{
		// Appending at the end keeps messages in the order they were sent.
		messages.addLast(x);
	}
	//Disable this Object(self explanatory)
	public void disable()
	{
		on = false;
	}
	
	//close all our connections if the user desires too.
	public void closeAll()
	{
		output.close();
		try
		{	inputS.close(); 	
		} catch(java.io.IOException e){}
		try
		{	reader.close();
		} catch(java.io.IOException e) {}
		try
		{	sock.close(); 
		}catch(java.io.IOException e){}
	}

	
	public void run(){
		//The constructor could not connect, so there is nothing to run
		if(reader == null) return;
		
		// Our driving force, it runs as long as the boolean above is true
		while(on){
			
		//If there are any messages, send them off!
			if(messages.size() > 0 )
			{
				System.out.println("ska skicka");
				System.out.println(messages.getFirst().toString());
				// print rather than println, because Client already ends each message with "\n".
				output.print((messages.getFirst()));
				// Only this thread removes items, so the head that was just sent is the one
				// removed.
				messages.removeFirst();
			}
			
			//Check if we received any messages, if there is one ready, send it to the
			//function Client.printMessage(string);
			String recievedData = "";
			
			
			try{
				// ready() avoids waiting on an idle connection, so queued messages still get sent.
				// readLine still waits for the end of a line.
				if(reader.ready()){
					recievedData = reader.readLine();
					myChat.printMessage(recievedData);
				}
			}catch(java.io.IOException e){e.printStackTrace();}
			
			//Sleep for a specified amount of miliseconds. If this is set to 0 it won't sleep at all.
			try{
				// Sets the delay of each pass, which bounds how fast messages are sent and
				// received.
				Thread.sleep(350);
			}catch(InterruptedException ioe){System.out.println("Thread InterruptedException");}
			}
			//Close all connections if it is true that the client wants to disconnect
			closeAll();
			
	}
	
}
