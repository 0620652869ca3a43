import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.UIManager;

public class Client extends JFrame {
	private JTextField messageBar;
	private JTextField namn;
	private JTextArea chatWindow;
	private JScrollPane jScrollPane1;
	private JPanel contentPane;
	/**
	 * Static so that main can assign the handler after the frame is built; every Client instance
	 * sends through this same handler.
	 */
	private static ioHandler myHandler;
	
	public Client() {
		initializeComponent();
		this.setVisible(true);
	}
	
	
	private void initializeComponent(){
			//-------------------------------
			// Set up the controls.
			//-------------------------------
		messageBar = new JTextField();
		namn = new JTextField();
		chatWindow = new JTextArea();
		jScrollPane1 = new JScrollPane();
		contentPane = (JPanel)this.getContentPane();
			
		
		//
		// messageBar
		//
		messageBar.addActionListener(new ActionListener() { 
			public void actionPerformed(ActionEvent e) {
				messageBarAction(e);
			}
		});
		//
		// namn
		//
		namn.setText("namn");
		addComponent(contentPane, namn, 590,50,80,20);
		//
		// chatWindow
		//
		chatWindow.setEditable(false);
		jScrollPane1.setViewportView(chatWindow);
		//
		// contentPane
		//
		contentPane.setLayout(null);
		// The content pane now has a null layout, so each component keeps exactly the bounds
		// passed to addComponent.
		addComponent(contentPane, messageBar, 14,303,574,22);
		addComponent(contentPane, jScrollPane1, 14,14,574,276);
		//
		// frame
		//
		this.setTitle("Quick-e-chat");
		this.setLocation(new Point(0,0));
		// The frame is 700x376 and cannot be resized, so the fixed pixel bounds above stay in
		// view; namn ends at x=670.
		this.setSize(new Dimension(700,376));
		this.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		this.setResizable(false);
	}
	private void addComponent(Container container,Component c,int x,int y,int width,int height) {
		c.setBounds(x,y,width,height);
		container.add(c);
	} 

	
	private void messageBarAction(ActionEvent e){
		
		// The name field "namn" and the text "hej" give "<namn>: hej\n". The message is only
		// queued here and sent later by the handler thread.
		myHandler.sendMess("<" + namn.getText() + ">: " + messageBar.getText() +"\n");
		messageBar.setText("");
	}

	public void setHandler(ioHandler y){
		myHandler = y;
	}
	public void printMessage(String x){
		// readLine strips the line ending, so one is added back to keep each message on its own
		// line.
		chatWindow.append(x+"\n");
	}
	
	
	public static void main(String args[]) {
		// These decoration settings only affect frames and dialogs created after this call, so
		// they come before any Client is built.
		JFrame.setDefaultLookAndFeelDecorated(true);
		JDialog.setDefaultLookAndFeelDecorated(true);
		
		// Add the following code if you want the Look and Feel
		// to be set.
		//
		try{
			// If this fails, the message is printed and the default look and feel stays.
			UIManager.setLookAndFeel( 
				"com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
		} 
		catch (Exception ex) {
			System.out.println("Failed loading L&F: ");
			 System.out.println(ex);
		}

		if(null != args && args.length >= 1)
		{
			//Did the user only supply us with the ip to use, then let's use the standard port of 2000
			if(args[0] != null && args.length == 1)
			{
				// The frame is created before the handler, which needs it to show incoming lines.
				// The handler constructor connects before the thread starts.
				Client chat = new Client();
				myHandler = new ioHandler(args[0],2000,chat);
				Thread myThread = new Thread(myHandler);
				myThread.start();
			}
			//Did the user supply us with what ip to use and the port to use?
			else if((args[0] != null && args[1] != null) && args.length == 2)
			{
				Client chat = new Client();
				// A non-numeric port throws NumberFormatException here. The value is unboxed to an
				// int for the constructor.
				Integer myPort = new Integer(args[1]);
				myHandler =  new ioHandler(args[0],myPort,chat);
				Thread myThread = new Thread(myHandler);
				myThread.start();
			}//Any other combination of arguments is rejected
			else{
				System.out.println("Invalid arguments, exiting");
			}
		}
		else{//The user has not decided to give us a hint, just go default then - ip:127.0.0.1:2000
			Client chat = new Client();
			myHandler = new ioHandler("127.0.0.1",2000,chat);
			Thread myThread = new Thread(myHandler);
			myThread.start();
		}

	}
	
}
