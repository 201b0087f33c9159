import com.torrerio.smb.SMBCallback;
import com.torrerio.smb.SMBClient;
import com.torrerio.smb.SMBMessage;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * Example: a chat through one fanout exchange. Start it twice with the same server and two
 * names: each line typed in one copy is printed by the other.
 * Usage: Chat host:port name
 */
public class Chat {

	public static void main(String[] args) throws Exception {
		SMBClient client = new SMBClient();
		client.setExtServer(args[0]);
		client.setSender(args[1]);
		client.setInExchangeParam("chat", "fanout", false, "");
		client.setOutExchangeParam("chat", "fanout", false, "");
		client.setCallback(new SMBCallback() {
			public void onStatusChanged(int nStatus) {
				System.out.println("status: " + nStatus);
			}

			public void onMessageReceived(SMBMessage smbMsg) {
				System.out.println(smbMsg.strSender + ": " + smbMsg.strSms);
			}
		});
		client.Connect("guest", "guest");

		BufferedReader reader = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		String strLine;
		while ((strLine = reader.readLine()) != null) {
			client.PublishText(strLine);
		}
		client.Dispose();
	}
}
