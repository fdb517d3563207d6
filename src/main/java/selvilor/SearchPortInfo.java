/*
 * Holds the IP address, MAC address, name and a free-form info string for one found port as plain
 * fields with getters and setters; it does no checking or conversion.
 */
package selvilor;

public class SearchPortInfo {
	private String IP_address;
	private String MAC_address;
	private String Allinfo;
	private String Prt_name;
	public String GetPrtName(){
		return Prt_name;
	}
	public void SetPrtName(String prtname){
		this.Prt_name = prtname;
	}
	public String GetAllinfo(){
		return Allinfo;
	}
	public void SetAllinfo(String info){
		this.Allinfo = info;
	}
	public String GetIPAddress(){
		return IP_address;
	}
	public void SetIPAddress(String ip){
		this.IP_address = ip;
	}
	public String GetMACAddress(){
		return MAC_address;
	}
	public void SetMACAddress(String mac){
		this.MAC_address = mac;
	}
	

}
